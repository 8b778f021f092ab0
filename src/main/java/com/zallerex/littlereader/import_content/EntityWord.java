/*
 * Exported entity that adds a title key; its field map is created on the first getFields call and
 * then shared by every instance.
 */
package com.zallerex.littlereader.import_content;

import java.util.Map;

public class EntityWord extends BaseExportEntity {
    @XmlElement(getKey = "title")
    public String title;

    @Override
    protected Map<String, FieldMapping> getFields() {
        return LazyHolder.Fields;
    }

    private static class LazyHolder {
        private static Map<String, FieldMapping> Fields = creteMapping(EntityWord.class);
    }
}
