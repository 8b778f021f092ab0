/*
 * Common XML-mapped fields of exported entities; each public field is bound to the key in its
 * @XmlElement, which creteMapping reads. Parameters defaults to an empty string, not null.
 */
package com.zallerex.littlereader.import_content;

public abstract class BaseExportEntity extends AbstractEntity {

    @XmlElement(getKey = "ID")
    public int id;

    @XmlElement(getKey = "version")
    public int version;

    @XmlElement(getKey = "name")
    public String name;

    @XmlElement(getKey = "TagKey")
    public String tagKey;

    @XmlElement(getKey = "sortkey")
    public int sortKey;

    @XmlElement(getKey = "Parameters")
    public String paremeters = "";

    @XmlElement(getKey = "STATE")
    public int state;

    @XmlElement(getKey = "parentId")
    public int parentId;

    @XmlElement(getKey = "BaseType")
    public int baseType;
}
