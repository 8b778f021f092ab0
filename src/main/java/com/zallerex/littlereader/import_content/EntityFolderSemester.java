/*
 * Folder entity with a semester ID key. Its own LazyHolder map, built from all public fields, also
 * holds the folder and base keys.
 */
package com.zallerex.littlereader.import_content;

import java.util.Map;

public class EntityFolderSemester extends EntityFolder {

    @XmlElement(getKey = "SEMESTERID")
    public String semesterId;

    private static class LazyHolder {
        private static Map<String, FieldMapping> Fields;
        static {
            LazyHolder.Fields = creteMapping(EntityFolderSemester.class);
        }
    }

    @Override
    protected Map<String, FieldMapping> getFields() {
        return LazyHolder.Fields;
    }

}
