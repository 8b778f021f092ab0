/*
 * Typed reads for the lazily built member stores: subclasses drop their members in reset, and as
 * casts a stored value only when it already has the asked type.
 */
package com.zallerex.littlereader.entities;

/**
 * Base of the lazily built parameter stores of the entities (MembersHash, MembersArray).
 */
public abstract class Members {

    /**
     * Drops the stored members, so the next access builds them again.
     */
    public abstract void reset();

    /**
     * Reads a stored value as the given type, like C#'s "as": a value of another type gives null
     * instead of a ClassCastException.
     */
    protected <T> T as(Class<T> clazz, Object value) {
        // A null value is never an instance of any class, so null also comes back as null.
        if (clazz.isInstance(value))
            return clazz.cast(value);
        return null;
    }
}
