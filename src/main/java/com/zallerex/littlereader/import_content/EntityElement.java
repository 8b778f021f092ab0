/*
 * Element entity that adds category and file-name keys; LazyHolder builds its key-to-field map on
 * first access, and all instances share it.
 */
package com.zallerex.littlereader.import_content;

import java.util.Map;

public class EntityElement extends BaseExportEntity {
    private static class LazyHolder {
        private static Map<String, FieldMapping> Fields;
        static {
            LazyHolder.Fields = creteMapping(EntityElement.class);
        }
    }

    @XmlElement(getKey = "category")
    public int category;

    @XmlElement(getKey = "fileName")
    public String fileName;

    @Override
    protected Map<String, FieldMapping> getFields() {
        return LazyHolder.Fields;
    }
}
