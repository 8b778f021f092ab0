/*
 * Exported entity adding no fields; getFields returns one map, built lazily from this class and
 * shared by all instances.
 */
package com.zallerex.littlereader.import_content;

import java.util.Map;

public class EntitySet extends BaseExportEntity {
    @Override
    protected Map<String, FieldMapping> getFields() {
        return LazyHolder.Fields;
    }

    private static class LazyHolder {
        private static Map<String, FieldMapping> Fields = creteMapping(EntitySet.class);
    }
}
