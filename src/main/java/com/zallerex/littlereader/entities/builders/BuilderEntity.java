/*
 * Contract for builders: wrap a stored record T as its richer subtype V, or create a blank V from
 * an int code.
 */
package com.zallerex.littlereader.entities.builders;

import com.zallerex.littlereader.entities.ItemBase;

public abstract class BuilderEntity<T extends ItemBase, V extends T> {
    public abstract V getUnit(T item);
    public abstract V getUnit(int type);
}
