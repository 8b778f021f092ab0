/*
 * An element with the READER global type whose category and parent set type are decoded from the
 * base integers. create sets the category on a default-initialised element. cloneElement makes a
 * new element of the same category and copies the source into it.
 */
package com.zallerex.littlereader.entities;

import com.zallerex.littlereader.entities.helpers.Common;

public class LRElement extends Element
        implements IEntity {

    public static final int ElementVersion = 1;

    protected LRElement() {
        super(Common.EGlobalType.READER.flag);
    }

    public LRElement(ElementBase elementBase) {
        super(elementBase);
    }

    public static LRElement create(Common.EElementCategory category) {
        LRElement element = build(new LRElement());
        element.setCategoryBase(category.value);

        return element;
    }

    // region override

    public Common.EElementCategory getCategory() {
        return Common.EElementCategory.fromInt(getCategoryBase());
    }

    public Common.ESetType getParentType() {
        return Common.ESetType.fromInt(getParentTypeBase());
    }

    protected Element cloneElement() {
        Element element = create(getCategory());
        element.copyFrom(this);

        return element;
    }

    // endregion override
}
