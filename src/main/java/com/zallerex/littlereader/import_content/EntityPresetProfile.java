/*
 * Exported entity with no fields of its own; its key map is built once, when getFields first
 * touches the holder class.
 */
package com.zallerex.littlereader.import_content;

import java.util.Map;

public class EntityPresetProfile extends BaseExportEntity {
    @Override
    protected Map<String, FieldMapping> getFields() {
        return LazyHolder.Fields;
    }

    private static class LazyHolder {
        private static Map<String, FieldMapping> Fields = creteMapping(EntityPresetProfile.class);
    }
}
