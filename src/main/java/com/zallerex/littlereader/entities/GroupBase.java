/*
 * Adds a group-type integer to the compound entity base and reports the GROUP base type and
 * protocol 1. The full constructor sets the type directly and the copy constructor copies it after
 * the base copy. initializeDefault resets it to 0, and toString shows the entity name.
 */
package com.zallerex.littlereader.entities;

import com.zallerex.littlereader.entities.helpers.Common;

/**
 * Базовый класс группы
 */
public class GroupBase extends CompoundEntityBase {

    private int _groupTypeBase;

    public int getGroupTypeBase() {
        return _groupTypeBase;
    }
    
    /**
     * Protected, so only subclasses change the type after construction; Group.copyFrom uses it.
     */
    protected void setGroupTypeBase(int groupTypeBase) {
        _groupTypeBase = groupTypeBase;
    }

    @Override
    public Common.EType getBaseType() {
        return Common.EType.GROUP;
    }

    protected GroupBase(int globalType) {
        super(globalType);
    }

    public GroupBase(
            int id,
            int version,
            int parentId,
            int state,
            int groupTypeBase,
            int sortKey,
            String tagKey,
            String name,
            String description,
            String statistics,
            String stringParameters,
            int globalType,
            String notes) {
        super(id, version, parentId, state, sortKey, tagKey, name, description, statistics, stringParameters, globalType, notes);

        _groupTypeBase = groupTypeBase;
    }

    @Override
    protected void initializeDefault() {
        super.initializeDefault();
        _groupTypeBase = 0;
    }

    protected GroupBase(GroupBase groupBase) {
        super(groupBase);

        this.Initialize(groupBase);
    }

    private void Initialize(GroupBase groupBase) {
        // Reads the source's field directly, which works because both objects are GroupBase
        // instances.
        this._groupTypeBase = groupBase._groupTypeBase;
    }

    @Override
    public String toString() {
        return getName();
    }

    // region override

    @Override
    public int getProtocol() {
        return 1;
    }

    // endregion override
}
