/*
 * Link record whose sort key, key id, descendant id, type and subtype, parameters, tag key and
 * version are filled by key; its key map is built once, when getFields first loads the holder.
 */
package com.zallerex.littlereader.import_content;

import java.util.Map;

public class EntityLink extends AbstractEntity {
    @XmlElement(getKey="sortkey")
    public int sortKey;

    @XmlElement(getKey = "KeyId")
    public int keyId;

    @XmlElement(getKey = "DescendantId")
    public int descendantId;

    @XmlElement(getKey = "DescendantType")
    public int descendantType;

    /**
     * -1 here and the empty parameters string remain when these keys are never set.
     */
    @XmlElement(getKey = "DescendantSubType")
    public int descendantSubType = -1;

    @XmlElement(getKey = "Parameters")
    public String paremeters = "";

    @XmlElement(getKey = "TagKey")
    public String tagKey;

    @XmlElement(getKey = "version")
    public int version;

    @Override
    protected Map<String, FieldMapping> getFields() {
        return LazyHolder.Fields;
    }

    private static class LazyHolder {
        private static Map<String, FieldMapping> Fields = creteMapping(EntityLink.class);
    }
}
