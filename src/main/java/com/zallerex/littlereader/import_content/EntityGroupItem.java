/*
 * Group item entity with no keys of its own, so its LazyHolder map holds only the keys inherited
 * from BaseExportEntity.
 */
package com.zallerex.littlereader.import_content;

import java.util.Map;

public class EntityGroupItem extends BaseExportEntity {

    private static class LazyHolder {
        private static Map<String, FieldMapping> Fields;
        static {
            LazyHolder.Fields = creteMapping(EntityGroupItem.class);
        }
    }

    @Override
    protected Map<String, FieldMapping> getFields() {
        return EntityGroupItem.LazyHolder.Fields;
    }
}
