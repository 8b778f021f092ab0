/*
 * Imports font groups and their items. An imported group reuses the default font group when its
 * name matches it; otherwise a new group is created. All database writes happen in prepare: new
 * groups are inserted first, then the items of each new group are inserted under its stored id,
 * while execute and commit do nothing. Source group ids map to either the default group or a new
 * group, and any unmapped id resolves to the default. rollback deletes what prepare inserted, and
 * fillNew lists only the new groups as product items.
 */
package com.zallerex.littlereader.import_content;

import com.zallerex.littlereader.StoreApi.StoreCommon;
import com.zallerex.littlereader.data_access_layer.ProviderGroup;
import com.zallerex.littlereader.data_access_layer.ProviderGroupItem;
import com.zallerex.littlereader.entities.Group;
import com.zallerex.littlereader.entities.GroupItem;
import com.zallerex.littlereader.entities.LRGroup;
import com.zallerex.littlereader.entities.LRGroupItem;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.productEntities.ProductItemEntity;
import com.zallerex.littlereader.entities.proxy.IProxyEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HandlerGroup extends HandlerBase {
    /**
     * Maps a source group id to the group used for it; filled only for font groups.
     */
    private Map<Integer, IProxyEntity> _groupsMapping;
    /**
     * Fallback returned for any source id without a mapping.
     */
    private IProxyEntity _defaultGroupFont;
    private final List<Group> _newGroups = new ArrayList<>();
    private final List<GroupItem> _newGroupItems = new ArrayList<>();

    private final ProviderGroup _providerGroup;
    private final ProviderGroupItem _providerGroupItem;

    public HandlerGroup(HandlersConnector connector) {
        super(connector);
        _providerGroup = new ProviderGroup();
        _providerGroupItem = new ProviderGroupItem();
    }

    @Override
    public void prepare(RootEntity root) {
        HolderEntity.HolderGroup groups = root.getGroups();

        _groupsMapping = new HashMap<>(Common.getHashMapCapacity(groups.size()));

        ProviderGroup provider = new ProviderGroup();
        _defaultGroupFont = provider.getDefaultFontGroup();

        if (groups.size() > 0) {
            Map<String, IProxyEntity> mapGroups = provider.getProxyMapNameAll();

            for (EntityGroup item : groups) {
                // Groups of other types are skipped here and later resolve to the default font
                // group.
                if (item.groupType != Common.EGroupType.FONT.ordinal())
                    continue;

                IProxyEntity existGroup = mapGroups.get(item.name);
                // A name match with the default font group reuses it. A match with any other
                // existing group creates a new group named by AutoNameEngine from the existing
                // names, and no match keeps the source name.
                if (existGroup != null) {
                    if (existGroup.getId() == _defaultGroupFont.getId()) {
                        _groupsMapping.put(item.id, existGroup);
                    } else {
                        AutoNameEngine engine = new AutoNameEngine();
                        engine.execute(mapGroups, item.name);
                        Group newItem = createGroup(item, engine.getName());
                        _newGroups.add(newItem);
                        _groupsMapping.put(item.id, newItem);
                    }
                } else {
                    Group newItem = createGroup(item);
                    _newGroups.add(newItem);
                    _groupsMapping.put(item.id, newItem);
                }
            }

            if (_newGroups.size() > 0) {
                // Groups are inserted before items are built, since each item needs its group's
                // stored id.
                _providerGroup.insert(_newGroups);

                HolderEntity.HolderGroupItem groupItems = root.getGroupsItems();
                // Sorting lets the loop reuse the resolved group for each run of equal parentId.
                groupItems.sort();

                IProxyEntity currentGroup = null;
                int currentParentId = 0;
                for (EntityGroupItem groupItem : groupItems) {
                    if (currentGroup == null || currentParentId != groupItem.parentId) {
                        currentGroup = getGroupByOLdId(groupItem.parentId);
                        currentParentId = groupItem.parentId;
                    }

                    // Items whose group resolves to the default font group are not copied, so only
                    // new groups receive items.
                    if (currentGroup == null || currentGroup.getId() == _defaultGroupFont.getId())
                        continue;

                    GroupItem newParentItem = createGroupItem(groupItem, currentGroup.getId());

                    _newGroupItems.add(newParentItem);
                }

                _providerGroupItem.insert(_newGroupItems);

                groupItems.clear();
            }

        }

        groups.clear();
    }

    @Override
    public void execute() {
    }

    @Override
    public void commit() {


    }

    @Override
    public void rollback() {
        // Items are only inserted when new groups exist, so one check covers both deletes.
        if (_newGroups.size() > 0) {
            _providerGroup.delete(_newGroups);
            _providerGroupItem.delete(_newGroupItems);
        }
    }

    /**
     * Returns the default font group for unknown or non-font source ids.
     */
    public IProxyEntity getGroupByOLdId(int oldId) {
        IProxyEntity group = _groupsMapping.get(oldId);
        return group == null ? _defaultGroupFont : group;
    }

    @Override
    public void fillNew(int productId, List<ProductItemEntity> items) {
        // Only new groups become product items; reused groups and group items do not.
        if (_newGroups.size() > 0) {
            for (Group group : _newGroups) {
                ProductItemEntity item = new ProductItemEntity();
                item.setProductId(productId);
                item.setValueId(group.getId());
                item.setType(StoreCommon.EProductsEntities.GROUP);
                item.setState(StoreCommon.EProductState.Normal);

                items.add(item);
            }
        }

    }

    private Group createGroup(EntityGroup source) {
        return createGroup(source, source.name);
    }

    /**
     * Every created group is a font group, and its parent id is copied unchanged from the source.
     */
    private Group createGroup(EntityGroup source, String name) {
        Group result = LRGroup.create(Common.EGroupType.FONT);

        result.setParentId(source.parentId);
        result.setName(name);
        result.setTagKey(source.tagKey);
        result.setStringParameters(source.paremeters);
        result.setStateFlag(source.state);
        return result;
    }

    private GroupItem createGroupItem(EntityGroupItem source, int idGroup) {
        LRGroupItem result = LRGroupItem.create();

        result.setParentType(Common.EGroupType.FONT);
        result.setParentId(idGroup);
        result.setSortKey(source.parentId);
        result.setName(source.name);
        result.setTagKey(source.tagKey);
        result.setStringParameters(source.paremeters);
        result.setStateFlag(source.state);

        return result;
    }
}
