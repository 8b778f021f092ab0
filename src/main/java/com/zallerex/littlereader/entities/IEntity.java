/*
 * Declares the common contract of stored entities: state, base and custom types, tag key, name,
 * ids, sort key, global type, version, the deletion and system flags, and a parameter string that
 * is read with a compatibility mode and filled from text. ItemBase supplies the state, tag key,
 * id, version, global type and flags.
 */
package com.zallerex.littlereader.entities;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.productEntities.IRecord;
import com.zallerex.littlereader.entities.proxy.IProxyEntity;

import java.util.EnumSet;

public interface IEntity extends IProxyEntity, IRecord {

    /**
     * <b>Назначение:</b>
     * Состояние в системе.
     */
    EnumSet<Common.EState> getState();
    void setState(EnumSet<Common.EState> state);

    /**
     * <b>Назначение:</b>
     * Базовый тип сущности.
     */
    Common.EType getBaseType();

    /**
     * <b>Назначение:</b>
     * Собственный тип сущности (например, для групп это тип группы)
     */
    int getCustomType();

    String getTagKey();
    void setTagKey(String tagKey);

    /**
     * <b>Назначение:</b>
     * Строка параметров сущности
     */
    String getParametersString(Common.ECompatibility compatibilityMode);

    void initializeStringParameters(String strFactorsParameters);

    @Override
    String getName();
    void setName(String name);

    @Override
    int getId();

    @Override
    int getParentId();
    void setParentId(int parentId);

    EnumSet<Common.EGlobalType> getGlobalType();

    int getVersion();

    @Override
    int getSortKey();
    void setSortKey(int sortKey);

    /**
     * In ItemBase this is a separate flag, not one of the state bits.
     */
    boolean isDeleted();
    boolean isSystem();
}
