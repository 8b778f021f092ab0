/*
 * Root of the entity hierarchy, holding the id, version, state bits, a separate deleted flag, the
 * global type and the tag key. State arrives as an int in which one bit, FlagDeleted, is split off
 * into the deleted flag; getStateValue merges it back. Ids encode status: -1 is new and any id at
 * or below -20 is a draft. Subclasses are built through build, which runs initializeDefault before
 * returning.
 */
package com.zallerex.littlereader.entities;

import com.zallerex.littlereader.entities.helpers.Common;

import java.util.EnumSet;

import org.apache.commons.lang3.StringUtils;

public abstract class ItemBase {

    protected static final int DefaultId = -1;
    protected static final int DefaultVersion = 1;
    protected static final int DefaultSortKey = 1;
    protected static final int EmptyId = -1;
    /**
     * -1 - 19 gives -20, so ids -19 through -2 count as neither new nor draft.
     */
    protected static final int DraftIdMax = DefaultId - 19;

    protected final int FlagDeleted = 0x100000;

    private int _id;
    protected int _state;

    private int _globalType;

    private boolean _isDeleted;
    public boolean isDeleted() { return _isDeleted; }
    public void setIsDeleted(boolean value) { _isDeleted = value; }

    private String _tagKey = StringUtils.EMPTY;

    /**
     * <b>Назначение:</b>
     * Для кого/куда предназначен этот объект
     */
    public EnumSet<Common.EGlobalType> getGlobalType() {
        return Common.EGlobalType.fromInt(_globalType);
    }

    protected ItemBase(int globalType) {
        _globalType = globalType;
    }

    protected ItemBase(int globalType, int id, int version, int state, String tagKey) {
        _globalType = globalType;
        this._id = id;
        this._version = version;
        // A null tag key is stored as an empty string, here and in setTagKey, so getTagKey never
        // returns null.
        _tagKey = tagKey == null ? StringUtils.EMPTY : tagKey;

        // Goes through setStateFlag so that a deleted bit in the stored value sets the deleted
        // flag instead of staying in the state.
        setStateFlag(state);
    }

    protected static <T extends ItemBase> T build(T entity) {
        entity.initializeDefault();
        return entity;
    }

    public int getId() {
        return _id;
    }

    protected void setId(int value) {
        _id = value;
    }

    //Version
    private int _version;

    public int getVersion() {
        return _version;
    }

    protected void setVersion(int version) {
        _version = version;
    }

    //TagKey

    public String getTagKey() {
        return _tagKey;
    }

    public void setTagKey(String tagKey) {
        _tagKey = tagKey == null ? StringUtils.EMPTY : tagKey;
    }

    //Is

    public boolean isNew() {
        return _id == EmptyId;
    }

    /**
     * Является ли сущность черновиком
     */
    public boolean isDraft() {
        return _id <= DraftIdMax;
    }

    /** Состояние в системе */
    public EnumSet<Common.EState> getState() {
        return Common.EState.fromInt(_state);
    }

    /** Вернуть состояния (Удален/Системный и т.д.) в интовом числовом представлении */
    public int getStateFlags() {
        return _state;
    }

    /** Устанавливает состояния Сущности */
    public void setState(EnumSet<Common.EState> value) {
        // Writes the state bits only; the deleted flag is left unchanged.
        _state = Common.EState.toInt(value);
    }

    /**
     * Является ли системным
     */
    public boolean isSystem() {
        return getState().contains(Common.EState.SYSTEM);
    }

    protected int getStateValue() {
        int stateValue = _state;
        if (isDeleted()) {
            // Example: state 3 on a deleted item gives 0x100003.
            stateValue |= FlagDeleted;
        }

        return stateValue;
    }

    /**
     * Установка состояния объекта из числового значения;
     * флаг удаления переносится в признак удаления
     *
     * @param state - int, состояний
     */
    public void setStateFlag(int state) {
        // Negative input is treated as no state.
        if (state < 0)
            state = 0;

        boolean isDeleted = (state & FlagDeleted) == FlagDeleted;
        if (isDeleted) {
            setIsDeleted(true);
            // Example: 0x100005 sets the deleted flag and stores 5. A value without the bit does
            // not clear a deleted flag that is already set.
            state &= ~FlagDeleted;
        }
        _state = state;
    }

    /**
     * <b>Назначение:</b>
     * Тип объекта.
     */
    public abstract Common.EType getBaseType();

    protected void initializeDefault() {
        // The tag key and global type are not reset here, so values set by a constructor survive
        // build.
        _id = DefaultId;
        _version = DefaultVersion;
        _state = 0;
        _isDeleted = false;
    }
}
