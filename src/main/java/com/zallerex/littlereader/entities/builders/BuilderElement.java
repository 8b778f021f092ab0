/*
 * Wraps a stored element record as an LRElement, or creates a blank element from a numeric
 * category code.
 */
package com.zallerex.littlereader.entities.builders;

import com.zallerex.littlereader.entities.ElementBase;
import com.zallerex.littlereader.entities.LRElement;
import com.zallerex.littlereader.entities.helpers.Common;

public class BuilderElement extends BuilderEntity<ElementBase, LRElement> {
    private final static String GenerateElementException = "Element Builder can't generate element with more fresh protocol version (%d) then current (%d)";

    @Override
    public LRElement getUnit(ElementBase item) {
        // Only records of protocol version 1 or lower are wrapped; newer ones throw
        // UnsupportedOperationException.
        if (item.getVersion() > 1)
            throw new UnsupportedOperationException(String.format(GenerateElementException, 1, item.getVersion()));
        return new LRElement(item);
    }

    @Override
    public LRElement getUnit(int type) {
        return LRElement.create(Common.EElementCategory.fromInt(type));
    }
}
