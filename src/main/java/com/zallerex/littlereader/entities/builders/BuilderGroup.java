/*
 * Wraps stored group records as LRGroup, or creates a blank group of a given type.
 */
package com.zallerex.littlereader.entities.builders;

import com.zallerex.littlereader.entities.GroupBase;
import com.zallerex.littlereader.entities.LRGroup;
import com.zallerex.littlereader.entities.helpers.Common;

public class BuilderGroup extends BuilderEntity<GroupBase, LRGroup> {

    @Override
    public LRGroup getUnit(GroupBase item) {
        return new LRGroup(item);
    }

    @Override
    public LRGroup getUnit(int type) {
        // The code is read as an ordinal of EGroupType, so a negative or too large code throws
        // ArrayIndexOutOfBoundsException.
        return LRGroup.create(Common.EGroupType.class.getEnumConstants()[type]);
    }
}
