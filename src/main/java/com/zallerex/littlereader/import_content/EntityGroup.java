/*
 * Group entity that adds a group-type key; LazyHolder builds its field map once, and all instances
 * share it.
 */
package com.zallerex.littlereader.import_content;

import java.util.Map;

public class EntityGroup extends BaseExportEntity {
    private static class LazyHolder {
        private static Map<String, FieldMapping> Fields;
        static {
            LazyHolder.Fields = creteMapping(EntityGroup.class);
        }
    }

    @XmlElement(getKey = "grouptype")
    public int groupType;

    @Override
    protected Map<String, FieldMapping> getFields() {
        return LazyHolder.Fields;
    }
}
