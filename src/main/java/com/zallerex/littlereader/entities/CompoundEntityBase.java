/*
 * Adds a parent id and a statistics string to the base entity. Both are copied in the copy
 * constructor and in copyFrom, and they default to -1 and an empty string. Names compare without
 * regard to case.
 */
package com.zallerex.littlereader.entities;

import com.zallerex.littlereader.entities.proxy.IProxyEntity;

public abstract class CompoundEntityBase extends EntityBase implements IProxyEntity {

    protected String _statistics;
    protected int _parentId;

    protected CompoundEntityBase(int id, int version, int parentId, int sortKey, int typeId, String name, String str, String statistics, String dateCreation, String dateLastModified, int state, String tagKey) {
        super(id, version, sortKey, typeId, name, str, dateCreation, dateLastModified, state, tagKey);
        _parentId = parentId;
        _statistics = statistics;
    }

    protected CompoundEntityBase(CompoundEntityBase e) {
        super(e);
        // initializeStatistics runs after the fields are copied; an override runs while the object
        // is still being constructed, before the subclass's own field initializers.
        Initialize(e);
    }

    protected CompoundEntityBase(int mask) {
        super(mask);
    }

    @Override
    public int getParentId() {
        return _parentId;
    }

    public void setParentId(int value) {
        _parentId = value;
    }

    public String getStatistics() {
        return _statistics;
    }

    public void setStatistics(String value) {
        _statistics = value;
    }

    private void Initialize(CompoundEntityBase e) {
        _parentId = e._parentId;
        _statistics = e._statistics;
        initializeStatistics();
    }

    protected void initializeStatistics() {
    }

    @Override
    protected void initializeDefault() {
        super.initializeDefault();
        _parentId = -1;
        _statistics = "";
    }

    @Override
    protected void copyFrom(EntityBase eSource) {
        // The cast requires a CompoundEntityBase source; any other EntityBase throws
        // ClassCastException.
        CompoundEntityBase ec = (CompoundEntityBase) eSource;
        setParentId(ec.getParentId());
        setStatistics(ec.getStatistics());
        super.copyFrom(eSource);
    }

    @Override
    public int compareTo(String other) {
        return getName().compareToIgnoreCase(other);
    }
}
