/*
 * Preset record that also carries two id lists packed into strings. addValue gives the base parser
 * a custom setter, which sends values of mappings marked getData 0 to wordsIds and 1 to presetsIds
 * through fillList. The key map and setter live in a holder class that is loaded on first use and
 * shared by all instances.
 */
package com.zallerex.littlereader.import_content;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EntityLRPreset extends EntityPreset {
    @XmlElement(getKey = "presetGame")
    public int presetGame;

    @XmlElement(getKey = "presetProfile")
    public int presetProfile;

    @XmlElement(getKey = "previewImage")
    public String previewImage;

    @XmlElement(getData = 0, getKey = "entryWords")
    public final List<EntryId> wordsIds = new ArrayList<>();

    @XmlElement(getData = 1, getKey = "entryPresets")
    public final List<EntryId> presetsIds = new ArrayList<>();

    @Override
    protected Map<String, FieldMapping> getFields() {
        return LazyHolder.Fields;
    }

    @Override
    public void addValue(String name, String value) {
        super.addValue(name, value, LazyHolder.customSetter);
    }

    private static class LazyHolder {
        private static final String Delimiter = ";";
        private static final String DelimiterOneItem = "-";
        private static ICustomSetter customSetter = new ICustomSetter() {
            @Override
            public void setValue(IXmlSerializable instance, FieldMapping mapping, String value) {
                EntityLRPreset preset = (EntityLRPreset) instance;
                // Any getData value other than 0 or 1 leaves both lists untouched.
                if (mapping.info.getData() == 0) {
                    fillList(preset.wordsIds, value);
                } else if (mapping.info.getData() == 1) {
                    fillList(preset.presetsIds, value);
                }
            }
        };
        private static Map<String, FieldMapping> Fields = creteMapping(EntityLRPreset.class);

        private static void fillList(List<EntryId> list, String data) {
            // Each call replaces the list's contents. For example, "5-3;7-2-4" gives (5,3) and
            // (7,-4), because an item with more than two parts takes its last part negated. "8"
            // alone has one part and is dropped, and an empty string leaves the list empty. A
            // non-numeric part throws NumberFormatException.
            list.clear();
            String[] items = data.split(Delimiter);
            for (String item : items) {
                String[] info = item.split(DelimiterOneItem);
                if (info.length >= 2) {
                    int sortKey = info.length == 2 ? Integer.parseInt(info[1]) : Integer.parseInt(info[info.length - 1]) * -1;
                    list.add(new EntryId(Integer.parseInt(info[0]), sortKey));
                }
            }
        }
    }
}
