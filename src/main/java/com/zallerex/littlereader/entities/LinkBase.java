/*
 * Base record that holds a key id, a descendant id, kind and type, a sort key and a raw parameter
 * string. Subclasses that parse that string hook in through replaceParameters,
 * initializeFromDictionary and removeParameters, which do nothing here. setStringParameters stores
 * the new text, calls replaceParameters, then parses the text into a map and passes it to
 * initializeFromDictionary. copyFrom moves every field through the setters and ends with the
 * parameter string, so a subclass reparses it from the source's current serialized form.
 */
package com.zallerex.littlereader.entities;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.helpers.ParametersParser;

import java.util.Map;

public class LinkBase extends ItemBase {
    /**
     * Marks a link with no descendant type; initializeDefault sets this value.
     */
    public final static int DefaultDescendantType = -1;
    protected String _stringParameters = "";
    private int _keyId;
    private int _descendantId;
    private Common.EDescendant _descendant;
    private int _sortKey;
    private int _descendantType;

    public LinkBase(int globalType) {
        super(globalType);
    }

    public LinkBase(int id, int flag, int keyId, int descendantId, Common.EDescendant descendant, int sortKey, String stringParameters, int parentId, String guid, int descendantType) {
        super(id, flag, 1, parentId, guid);
        _keyId = keyId;
        _descendantId = descendantId;
        _descendant = descendant;
        _sortKey = sortKey;
        _stringParameters = stringParameters;
        _descendantType = descendantType;
    }

    public LinkBase(LinkBase in) {
        // Only the global type goes through the superclass constructor; Initialize writes the rest
        // straight into the fields, so the copied string is not parsed here.
        super(Common.EGlobalType.toInt(in.getGlobalType()));
        Initialize(in);
    }

    @Override
    public Common.EType getBaseType() {
        return Common.EType.LINK;
    }

    @Override
    public void setId(int id) {
        super.setId(id);
    }

    public int getKeyId() {
        return _keyId;
    }

    public void setKeyId(int keyId) {
        _keyId = keyId;
    }

    public int getDescendantId() {
        return _descendantId;
    }

    public void setDescendantId(int descendantId) {
        _descendantId = descendantId;
    }


    public Common.EDescendant getDescendant() {
        return _descendant;
    }

    public void setDescendant(Common.EDescendant descendant) {
        _descendant = descendant;
    }

    public int getDescendantType() {
        return _descendantType;
    }

    public void setDescendantType(int descendantType) {
        _descendantType = descendantType;
    }

    public int getSortKey() {
        return _sortKey;
    }

    public void setSortKey(int sortKey) {
        _sortKey = sortKey;
    }

    protected String getStringParameters() {
        return _stringParameters;
    }

    public void setStringParameters(String stringParameters) {
        _stringParameters = stringParameters;
        // Members parsed from the old string are dropped, so the next access parses the new one.
        replaceParameters();
        // The parsed map goes to initializeFromDictionary, which is empty here and lets subclasses
        // read fields from it.
        Map<String, String> result = ParametersParser.Default.parseParameters(stringParameters);
        initializeFromDictionary(result);
    }

    @Override
    protected void initializeDefault() {
        super.initializeDefault();
        // -1 marks the key and descendant ids as unset, sort keys start at 1, and the descendant
        // kind starts as NONE.
        _descendantId = -1;
        _keyId = -1;
        _sortKey = 1;
        _descendant = Common.EDescendant.NONE;
        _descendantType = DefaultDescendantType;
    }

    protected void initializeFromDictionary(Map<String, String> dictionary) {

    }

    protected void replaceParameters() {
        // do nothing
    }

    private void Initialize(LinkBase in) {
        setId(in.getId());
        setVersion(in.getVersion());
        // A null tag key is stored as the empty string.
        setTagKey(in.getTagKey() == null ? "" : in.getTagKey());
        _keyId = in.getKeyId();
        _descendantId = in.getDescendantId();
        _descendant = in.getDescendant();
        _sortKey = in.getSortKey();
        _stringParameters = in.getStringParameters();
        _descendantType = in.getDescendantType();
    }

    public int getProtocol() {
        return 1;
    }

    public String getParametersString() {
        return getParametersString(Common.ECompatibility.NONE);
    }

    public String getParametersString(Common.ECompatibility compatibility) {
        // Here the compatibility argument is ignored and the stored string is returned as is;
        // LinkPreset overrides this to rebuild the text from its members.
        return getStringParameters();
    }

    public void initilizeStringParameters(String value) {
        setStringParameters(value);
    }

    protected void copyFrom(LinkBase from) {
        setKeyId(from.getKeyId());
        setDescendantId(from.getDescendantId());
        setDescendant(from.getDescendant());
        setSortKey(from.getSortKey());
        setVersion(from.getVersion());
        setTagKey(from.getTagKey() == null ? "" : from.getTagKey());
        setStateFlag(from._state);
        setDescendantType(from.getDescendantType());
        // Calling getParametersString on the source, instead of reading its field, hands over
        // rebuilt text when the source's members are loaded; setStringParameters then resets this
        // object's members so they parse that text on next access.
        setStringParameters(from.getParametersString());
    }

    protected void removeParameters() {
        // Clears only the raw text; LinkPreset calls this once its members have taken over the
        // data.
        _stringParameters = "";
    }


}
