/*
 * Converts group items between their string form and objects for two group types, fonts and font
 * ids. It also builds ParametersFont instances with the default size and style filled in.
 * getGroupItem and getParameters are inverses by type: for FONT_ID, "12" becomes Integer 12 and
 * converts back to "12".
 */
package com.zallerex.littlereader.entities.parameters;

import com.zallerex.littlereader.entities.helpers.Common;

public class GroupItemProcessor {
    public static Object getGroupItem(String source, Common.EGroupType groupType) {
        Object result = null;
        switch (groupType) {
            case FONT:
                // Fonts built here have a null parent notifier.
                result = ParametersFont.create(null, source);
                break;
            case FONT_ID:
                // Non-numeric text throws NumberFormatException. Group types other than FONT and
                // FONT_ID return null.
                result = Integer.parseInt(source);
        }
        return result;
    }

    public static String getParameters(Object groupItem, Common.EGroupType groupType, int currentProtocol, Common.ECompatibility compatibility) {
        String result = "";
        switch (groupType) {
            case FONT:
                // For FONT the item must be a ParametersBase, or the cast throws
                // ClassCastException. Other group types give an empty string.
                result = ((ParametersBase)groupItem).getParameters(currentProtocol, compatibility);
                break;
            case FONT_ID:
                result = String.valueOf(groupItem);
        }
        return result;
    }

    public static ParametersFont getFontItem(String fontName) {
        // Overloads that omit the size or style take them from ParametersFont.Default. An omitted
        // postfix becomes an empty string.
        return getFontItem(fontName, "", ParametersFont.Default.getSizeF(), ParametersFont.Default.getStyle());
    }

    public static ParametersFont getFontItem(String fontName, String postfix) {
        return getFontItem(fontName, postfix, ParametersFont.Default.getSizeF(), ParametersFont.Default.getStyle());
    }

    public static ParametersFont getFontItem(String fontName, float size) {
        return getFontItem(fontName, "", size, ParametersFont.Default.getStyle());
    }

    public static ParametersFont getFontItem(String fontName, String postfix, float size) {
        return getFontItem(fontName, postfix, size, ParametersFont.Default.getStyle());
    }

    public static ParametersFont getFontItem(String fontName, float size, int fontStyles) {
        return ParametersFont.create(null, fontName, "", size, fontStyles);
    }

    public static ParametersFont getFontItem(String fontName, String postfix, float size, int fontStyles) {
        return ParametersFont.create(null, fontName, postfix, size, fontStyles);
    }
}
