/*
 * Fixed-size store of values indexed by the ordinal of an enum key, created lazily. The slot array
 * is sized to the enum's constant count, allocated on first access by any getter or put, and
 * filled by the init callback; reset drops it so the next access builds it again.
 */
package com.zallerex.littlereader.entities;

public class MembersArray<T extends Enum> extends Members {

    private final int _size;
    private final IActionInit<T> _init;
    private Object[] _items;

    public MembersArray(Class<T> clazz, IActionInit<T> init) {
        _size = clazz.getEnumConstants().length;
        _init = init;
    }

    public <V> V getCast(T key) {
        check();
        // Unchecked cast: a wrong target type fails only where the caller uses the result.
        return (V) _items[key.ordinal()];
    }

    public <V> V getAs(Class<V> clazz, T key) {
        check();
        Object object = _items[key.ordinal()];
        return as(clazz, object);
    }

    public void put(T key, Object value) {
        check();
        _items[key.ordinal()] = value;
    }

    @Override
    public synchronized void reset() {
        _items = null;
    }

    /**
     * The array is assigned before the callback runs, so a put made from inside the callback finds
     * it already set and does not start initialization again.
     */
    private void check() {
        if (_items == null) //fast check
            synchronized (this) {
                if (_items == null) //safe step
                {
                    _items = new Object[_size];
                    this._init.execute(this);
                }
            }
    }

    public synchronized Boolean isCreated() {
        return _items != null;
    }

    public interface IActionInit<T extends Enum> {
        void execute(MembersArray<T> array);
    }
}
