/*
 * Adds a parent group type and a parent id to the entity base, so an item records which group
 * holds it and of what type. The parent id is kept here rather than passed to the base
 * constructor. Defaults are type 0 and id -1, the copy constructor copies both after the base
 * copy, and the protocol is 1.
 */
package com.zallerex.littlereader.entities;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.proxy.IProxyEntity;

/**
 * Базовый класс элемента группы
 */
public class GroupItemBase extends EntityBase
        implements IProxyEntity {

    private int _parentType;

    private int _parentId;


    protected GroupItemBase(int id) {
        super(id);
    }

    public GroupItemBase(
            int id,
            int version,
            int parentId,
            int state,
            int parentTypeBase,
            int sortKey,
            String tagKey,
            String name,
            String description,
            String statistics,
            int globalType,
            String stringParameters) {
        super(id, version, state, sortKey, tagKey, name, description, statistics, globalType, stringParameters);

        _parentType = parentTypeBase;
        _parentId = parentId;
    }

    public int getParentTypeBase() {
        return _parentType;
    }

    /**
     * Protected; GroupItem.copyFrom uses it to copy the parent type.
     */
    protected void setParentTypeBase(int parentTypeBase) {
        _parentType = parentTypeBase;
    }

    @Override
    public int getParentId() {
        return _parentId;
    }

    public void setParentId(int parentId) {
        _parentId = parentId;
    }

    @Override
    public Common.EType getBaseType() {
        return Common.EType.GROUP_ITEM;
    }

    @Override
    protected void initializeDefault() {
        super.initializeDefault();
        _parentType = 0;
        // -1 is the parent id until one is set.
        _parentId = -1;
    }

    protected GroupItemBase(GroupItemBase groupItemBase) {
        super(groupItemBase);

        this.Initialize(groupItemBase);
    }

    private void Initialize(GroupItemBase groupItemBase) {
        this._parentType = groupItemBase._parentType;
        this._parentId = groupItemBase._parentId;
    }

    @Override
    public String toString() {
        return getName();
    }

    // region override

    public int compareTo(String name) {
        // Orders by entity name using String.compareTo, which throws NullPointerException when
        // either name is null.
        return getName().compareTo(name);
    }

    @Override
    public int getProtocol() {
        return 1;
    }

    // endregion override
}
