/*
 * A reader-flagged group item whose decoded content object lives in the Item member and whose
 * parent group type is kept as an enum ordinal. GroupItemProcessor turns the stored item text into
 * that object, keyed on the parent type. This happens both when the item is built from a base and
 * after its string parameters are loaded again. getParameters turns the object back into text
 * under the Item key.
 */
package com.zallerex.littlereader.entities;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.parameters.GroupItemProcessor;
import com.zallerex.littlereader.entities.parameters.INotifier;

import java.util.Map;

public class LRGroupItem extends GroupItem {
    public static final int ProtocolVersion = 1;
    private static final String TItem = "Item";

    protected LRGroupItem() {
        super(Common.EGlobalType.READER.flag);
    }

    public LRGroupItem(GroupItemBase groupItemBase) {
        super(groupItemBase);
        initialize(groupItemBase);
    }

    public Common.EGroupType getParentType() {
        return Common.EGroupType.values()[getParentTypeBase()];
    }

    public void setParentType(Common.EGroupType parentType) {
        setParentTypeBase(parentType.ordinal());
    }


    @Override
    public void notifyListeners(Object sender, INotifier.NotifierArgs args) {

    }

    protected void initialize(GroupItemBase groupItemBase) {
        // Decoding depends on getParentType, so the parent type the base carries decides how the
        // content is read.
        setP(EParameters.Item, GroupItemProcessor.getGroupItem(getItemContent(), getParentType()));
    }

    @Override
    public void initializeStringParameters(String value) {
        super.initializeStringParameters(value);
        // This runs after the superclass has reloaded the string, so the Item member is rebuilt
        // from the new content rather than left holding the old object.
        setP(EParameters.Item, GroupItemProcessor.getGroupItem(getItemContent(), getParentType()));
    }

    @Override
    protected void initializeByProtocolFirst(Map<String, String> parameters, MembersArray<EParameters> array) {
        super.initializeByProtocolFirst(parameters, array);
        // A missing Item key leaves the current content untouched.
        if (parameters.containsKey(TItem))
            setItemContent(parameters.get(TItem));
    }

    @Override
    protected Map<String, String> getParameters(int margin, Common.ECompatibility compatibility) {
        Map<String, String> result = super.getParameters(margin, compatibility);
        // Nested values are generated one margin level deeper than this entity's own keys.
        margin++;
        Object item = getItem();
        // A null item writes no Item key at all.
        if (item != null)
            result.put(TItem, GroupItemProcessor.getParameters(item, getParentType(), margin, compatibility));
        return result;
    }

    @Override
    protected GroupItem cloneGroupItem() {
        // The clone takes the same id as the source, then copyFrom brings across the remaining
        // state.
        LRGroupItem lrGroupItem = LRGroupItem.create();
        lrGroupItem.changeId(getId());
        lrGroupItem.copyFrom(this);
        return lrGroupItem;

    }

    public static LRGroupItem create() {
        return build(new LRGroupItem());
    }
}
