/*
 * Folder entity with content-type, preview-image and folder-icon keys. The nested LazyHolder
 * builds its field map once, when getFields first touches it.
 */
package com.zallerex.littlereader.import_content;

import java.util.Map;

public class EntityFolder extends BaseExportEntity {

    private static class LazyHolder {
        private static Map<String, FieldMapping> Fields;
        static {
            Fields = creteMapping(EntityFolder.class);
        }
    }

    @XmlElement(getKey = "contentType")
    public int content;

    @XmlElement(getKey = "previewImage")
    public String previewImage;

    @XmlElement(getKey = "folderIcon")
    public String folderIcon;

    @Override
    protected Map<String, FieldMapping> getFields() {
        return LazyHolder.Fields;
    }
}
