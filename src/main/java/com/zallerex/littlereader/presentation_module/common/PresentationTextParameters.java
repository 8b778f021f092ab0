/*
 * Bundles what is needed to render one presentation text: the string, three foreground colours, a
 * background colour, font name and size, letter case, direction, double spacing and a split-audio
 * flag. The display mode arrives as an EnumSet but is kept only as an int packed by
 * Common.EDisplayMode.toInt and unpacked by fromInt when read. Everything else is a plain field
 * stored as given.
 */
package com.zallerex.littlereader.presentation_module.common;

import com.zallerex.littlereader.entities.helpers.Common;

import java.util.EnumSet;

public class PresentationTextParameters {
    private String _text;
    private int _foreColor;
    /**
     * The three foreground colours are set only by the constructor; unlike most fields they have
     * no setters.
     */
    private int _foreColor1;
    private int _foreColor2;
    private String _fontName;
    private int _displayMode;
    private int _backgroundColor;
    private float _fontSize;
    private Common.ELetterCase _letterCase;
    private boolean _isRightToLeft;
    private boolean _isDoubleSpace;
    private boolean _isAudioSplited;

    /**
     * isAudioSplited is not among the arguments, so it stays false until setAudioSplited is
     * called.
     */
    public PresentationTextParameters(String text, int foreColor, int foreColor1, int foreColor2,  String fontName,
                                      EnumSet<Common.EDisplayMode> displayMode, int backgroundColor, float fontSize,
                                      Common.ELetterCase letterCase, boolean isRightToLeft, boolean isDoubleSpace) {
        _text = text;
        _foreColor = foreColor;
        _foreColor1 = foreColor1;
        _foreColor2 = foreColor2;
        _fontName = fontName;
        // The set is reduced to an int here, so later changes to the caller's EnumSet are not seen
        // by this object.
        _displayMode = Common.EDisplayMode.toInt(displayMode);
        _backgroundColor = backgroundColor;
        _fontSize = fontSize;
        _letterCase = letterCase;
        _isRightToLeft = isRightToLeft;
        _isDoubleSpace = isDoubleSpace;
    }

    public String getText() {
        return _text;
    }

    public void setText(String text) {
        this._text = text;
    }

    public int getForeColor() {
        return _foreColor;
    }

    public int getForeColor1() {
        return _foreColor1;
    }

    public int getForeColor2() {
        return _foreColor2;
    }

    public String getFontName() {
        return _fontName;
    }

    public void setFontName(String fontName) {
        this._fontName = fontName;
    }

    /**
     * Decodes the stored int on each call, so the result follows the latest value given to
     * setDisplayMode.
     */
    public EnumSet<Common.EDisplayMode> getDisplayMode() {
        return Common.EDisplayMode.fromInt(_displayMode);
    }

    /**
     * Takes the packed int, not a set, so the value must use the same encoding as
     * Common.EDisplayMode.toInt for getDisplayMode to decode it as intended.
     */
    public void setDisplayMode(int displayMode) {
        this._displayMode = displayMode;
    }

    public int getBackgroundColor() {
        return _backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this._backgroundColor = backgroundColor;
    }

    public float getFontSize() {
        return _fontSize;
    }

    public void setFontSize(float fontSize) {
        this._fontSize = fontSize;
    }

    public Common.ELetterCase getLetterCase() {
        return _letterCase;
    }

    public void setLetterCase(Common.ELetterCase letterCase) {
        this._letterCase = letterCase;
    }

    public boolean isRightToLeft() {
        return _isRightToLeft;
    }

    public void setRightToLeft(boolean isRightToLeft) {
        this._isRightToLeft = isRightToLeft;
    }

    public boolean isDoubleSpace() {
        return _isDoubleSpace;
    }

    public void setDoubleSpace(boolean isDoubleSpace) {
        this._isDoubleSpace = isDoubleSpace;
    }

    public boolean isAudioSplited() {
        return _isAudioSplited;
    }

    public void setAudioSplited(boolean isAudioSplited) {
        this._isAudioSplited = isAudioSplited;
    }
}
