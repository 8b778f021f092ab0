/*
 * Adds preset type and an author name, empty by default, to exported entities.
 */
package com.zallerex.littlereader.import_content;

public abstract class EntityPreset extends BaseExportEntity {
    @XmlElement(getKey = "presetType")
    public int presetType;

    @XmlElement(getKey = "author")
    public String authorName = "";
}
