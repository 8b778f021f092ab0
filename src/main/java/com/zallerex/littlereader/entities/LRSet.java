/*
 * Abstract reader-flagged set whose subclasses report their own set type; it adds nothing else to
 * Set.
 */
package com.zallerex.littlereader.entities;

import com.zallerex.littlereader.entities.helpers.Common;

public abstract class LRSet extends Set {

    protected LRSet() {
        super(Common.EGlobalType.READER.flag);
    }

    protected LRSet(SetBase in) {
        super(in);
    }


    public abstract Common.ESetType getSetType();


}
