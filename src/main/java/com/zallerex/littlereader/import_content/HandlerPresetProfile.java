/*
 * Imports preset profiles as new overrider records, one per imported profile, without matching
 * them against existing data. prepare executes a normal operation for each profile, inserts all
 * targets in one batch and then releases them so each operation holds its new id. rollback deletes
 * those ids, and fillNew lists them as overrider product items. Font group ids are remapped
 * through HandlerGroup, which must be registered and prepared first.
 */
package com.zallerex.littlereader.import_content;

import com.zallerex.littlereader.StoreApi.StoreCommon;
import com.zallerex.littlereader.data_access_layer.ProviderOverrider;
import com.zallerex.littlereader.entities.Overrider;
import com.zallerex.littlereader.entities.OverriderPreset;
import com.zallerex.littlereader.entities.builders.BuilderOverrider;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.parameters.Groupable;
import com.zallerex.littlereader.entities.parameters.ParametersFont;
import com.zallerex.littlereader.entities.productEntities.ProductItemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HandlerPresetProfile extends HandlerBase {

    /**
     * Maps an old profile id to its operation; every prepare re-creates it, even with an empty
     * holder.
     */
    private Map<Integer, OperationProfile> _operations = new HashMap<>();
    private final BuilderOverrider _builder = new BuilderOverrider();
    private final HandlerGroup _handlerGroup;

    public HandlerPresetProfile(HandlersConnector connector) {
        super(connector);
        _handlerGroup = connector.get(HandlerGroup.class);
    }

    @Override
    public void prepare(RootEntity root) {
        HolderEntity.HolderProfile holder = root.getProfiles();
        // No early return: an empty holder gives an empty map and an empty insert.
        _operations = new HashMap<>(Common.getHashMapCapacity(holder.size()));
        List<Overrider> targetList = new ArrayList<>(holder.size());
        for (EntityPresetProfile entity : holder) {
            OperationProfile operation = new OperationProfileNormal();
            operation.execute(entity);
            _operations.put(entity.id, operation);
            targetList.add(operation.getTargetItem());
        }
        ProviderOverrider providerOverrider = new ProviderOverrider();
        providerOverrider.insert(targetList);
        // Release runs after the insert so each operation can take the id its target received.
        for (OperationProfile operation : _operations.values()) {
            operation.releaseTarget();
        }
        holder.clear();
    }

    @Override
    public void execute() {
    }

    @Override
    public void rollback() {
        // Deletes every inserted overrider; there is no skipped type to exclude because all
        // operations are normal.
        if (_operations != null) {
            List<Integer> operations = new ArrayList<>(_operations.size());
            for (OperationProfile o : _operations.values()) {
                operations.add(o.targetId);
            }
            ProviderOverrider providerOverrider = new ProviderOverrider();
            providerOverrider.deleteIds(operations, false);
        }
    }

    @Override
    public void commit() {
    }

    /**
     * Returns null for an unknown old id.
     */
    public OperationProfile getOperationByOldId(int id) {
        return _operations.get(id);
    }

    @Override
    public void fillNew(int productId, List<ProductItemEntity> items) {
        if (_operations.size() > 0) {
            for (OperationProfile o : _operations.values()) {
                ProductItemEntity item = new ProductItemEntity();
                item.setProductId(productId);
                item.setValueId(o.targetId);
                item.setType(StoreCommon.EProductsEntities.OVERRIDERS);
                item.setState(StoreCommon.EProductState.Normal);
                // The flag is the ordinal of the PRESET_PROFILE override type, the same type
                // execute asks the builder for.
                item.addFlags(Common.EOverrideType.PRESET_PROFILE.ordinal());
                items.add(item);
            }
        }
    }

    public abstract class OperationProfile extends OperationCompoundEntity<EntityPresetProfile, Overrider> {
        protected <T extends OverriderPreset> void initItem(EntityPresetProfile entity, T targetItem) {
            targetItem.setParentId(entity.parentId);
            targetItem.setSortKey(entity.sortKey);
            targetItem.setTagKey(entity.tagKey);
            targetItem.initializeStringParameters(entity.paremeters);
            targetItem.setName(entity.name);
            // The state flag is always the fixed value 2, whatever entity.state holds.
            targetItem.setStateFlag(2);
            // A grouped font still carries the old group id; HandlerGroup supplies the new id and
            // must know that old id.
            Groupable<ParametersFont> groupableFont = targetItem.getPWord().getFont();
            if (groupableFont.isGroup()) {
                groupableFont.setGroupId(_handlerGroup.getGroupByOLdId(groupableFont.getGroupId()).getId());
            }
        }
    }

    public class OperationProfileNormal extends OperationProfile {
        @Override
        public void execute(EntityPresetProfile entity) {
            OverriderPreset targetItem = _builder.getUnit(Common.EOverrideType.PRESET_PROFILE.ordinal());
            setTargetItem(targetItem);
            initItem(entity, targetItem);
        }

        @Override
        public EOperationType getType() {
            return EOperationType.NORMAL;
        }
    }
}
