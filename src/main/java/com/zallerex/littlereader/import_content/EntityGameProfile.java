/*
 * Game-profile preset entity that keeps its own field map in LazyHolder, like the other entities.
 */
package com.zallerex.littlereader.import_content;

import com.zallerex.littlereader.entities.helpers.ParametersParser;

import java.util.Map;

public class EntityGameProfile  extends EntityPreset {
    private static class LazyHolder {
        private static Map<String, FieldMapping> Fields;
        static {
            LazyHolder.Fields = creteMapping(EntityGameProfile.class);
        }
    }

    private static final String TGuid = "Guid";
    @Override
    protected Map<String, FieldMapping> getFields() {
        return LazyHolder.Fields;
    }

    public String getGuid() {
        // Parses the Parameters text again on each call and returns the value stored under Guid.
        return ParametersParser.Default.parseParameters(paremeters).get(EntityGameProfile.TGuid);
    }

}
