/*
 * A reader-flagged group whose group type is kept in the base as an enum ordinal and read back
 * through Common.EGroupType.values(). New instances come from create, which runs build on a fresh
 * object and then sets the type; cloneGroup uses create, then copies the id and the remaining
 * state.
 */
package com.zallerex.littlereader.entities;

import com.zallerex.littlereader.entities.helpers.Common;

public class LRGroup extends com.zallerex.littlereader.entities.Group implements IEntity {
    public static final int ProtocolVersion = 1;

    protected LRGroup() {
        super(Common.EGlobalType.READER.flag);
    }

    public LRGroup(GroupBase groupBase) {
        super(groupBase);
    }

    public Common.EGroupType getGroupType() {
        // The stored ordinal must lie within EGroupType's range, or the array lookup throws
        // ArrayIndexOutOfBoundsException.
        return Common.EGroupType.values()[getGroupTypeBase()];
    }

    public void setGroupType(Common.EGroupType groupType) {
        setGroupTypeBase(groupType.ordinal());
    }

    @Override
    protected Group cloneGroup() {
        LRGroup lrFileItem = LRGroup.create(getGroupType());
        lrFileItem.changeId(getId());
        lrFileItem.copyFrom(this);
        return lrFileItem;

    }

    public static LRGroup create(Common.EGroupType groupType) {
        LRGroup lrGroup = build(new LRGroup());
        lrGroup.setGroupType(groupType);
        return lrGroup;
    }
}
