/*
 * Wraps a stored group item record as an LRGroupItem, or creates a blank one through
 * LRGroupItem.create().
 */
package com.zallerex.littlereader.entities.builders;

import com.zallerex.littlereader.entities.GroupItemBase;
import com.zallerex.littlereader.entities.LRGroupItem;

public class BuilderGroupItem extends BuilderEntity<GroupItemBase, LRGroupItem> {
    @Override
    public LRGroupItem getUnit(GroupItemBase item) {
        return new LRGroupItem(item);
    }

    @Override
    public LRGroupItem getUnit(int id) {
        return LRGroupItem.create();
    }
}
