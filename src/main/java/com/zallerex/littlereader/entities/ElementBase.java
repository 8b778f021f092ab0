/*
 * Adds parent type and category integers to the compound entity fields, with protocol 1 and base
 * type ELEMENT. Elements carry no tag key: setTagKey is a no-op, and both constructors clear the
 * key through the base setter. Defaults set both integers to 0.
 */
package com.zallerex.littlereader.entities;

import com.zallerex.littlereader.entities.helpers.Common;

public class ElementBase extends CompoundEntityBase {

    private int _categoryBase;
    private int _parentTypeBase;

    protected ElementBase(int mask) {
        super(mask);
    }

    public ElementBase(int id, int version, int parentId, int sortKey,
                       int categoryBase, int typeId, String name, String str,
                       String statistics, String dateCreation, String dateLastModified,
                       int state, int parentTypeBase, String tagKey) {
        super(id, version, parentId, sortKey, typeId, name, str, statistics, dateCreation, dateLastModified, state, tagKey);
        _parentTypeBase = parentTypeBase;
        _categoryBase = categoryBase;
        // Tag key arguments are dropped: the super constructor stored it, so it is cleared through
        // the base setter, since the setter below ignores changes.
        super.setTagKey("");
    }

    protected ElementBase(ElementBase e) {
        super(e);
        initialize(e);
    }

    public int getParentTypeBase() {
        return _parentTypeBase;
    }

    public void setParentTypeBase(int value) {
        _parentTypeBase = value;
    }

    @Override
    public int getProtocol() {
        return 1;
    }

    @Override
    public Common.EType getBaseType() {
        return Common.EType.ELEMENT;
    }

    @Override
    public void setTagKey(String value) {
    }

    public int getCategoryBase() {
        return _categoryBase;
    }

    protected void setCategoryBase(int value) {
        _categoryBase = value;
    }

    protected void initialize(ElementBase e) {
        _parentTypeBase = e._parentTypeBase;
        _categoryBase = e._categoryBase;
        // The copy chain's EntityBase initialize calls setTagKey, which is the no-op override
        // here, so whatever key base construction left is cleared explicitly.
        super.setTagKey("");
    }

    @Override
    protected void initializeDefault() {
        super.initializeDefault();
        _parentTypeBase = 0;
        _categoryBase = 0;
    }

    @Override
    public String toString() {
        return getName();
    }
}
