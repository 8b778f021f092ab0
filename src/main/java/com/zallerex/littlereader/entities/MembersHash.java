/*
 * Enum-keyed map of fields built lazily: the first get, getAs or set creates an empty HashMap and
 * hands it to the init callback to fill, and reset drops it so the next access rebuilds it.
 * Creation holds a lock and checks for null a second time, so two threads reaching prepare
 * together build the map once.
 */
package com.zallerex.littlereader.entities;

import java.util.HashMap;
import java.util.Map;

public class MembersHash extends Members {

    private final Object _padLock = new Object();
    private final IActionInit _init;
    private Map<Enum, Object> _fields;

    public MembersHash(IActionInit init) {
        _init = init;
        _fields = null;
    }

    public boolean isCreated() {
        synchronized (_padLock) {
            return _fields != null;
        }
    }

    public <T> T get(Enum key) {
        if (_fields == null)
            this.prepare();

        // A key the callback never stored yields null.
        return (T) _fields.get(key);
    }

    public <T> T getAs(Class<T> clazz, Enum key) {
        if (_fields == null)
            this.prepare();

        return as(clazz, _fields.get(key));
    }

    public <T> void set(Enum key, T value) {
        if (_fields == null)
            this.prepare();

        _fields.put(key, value);
    }

    @Override
    public void reset() {
        _fields = null;
    }

    private void prepare() {
        synchronized (_padLock) {
            if (_fields == null) {
                this._fields = new HashMap<>();
                // The callback receives the map itself rather than this object, and the field is
                // already assigned when it runs.
                this._init.execute(_fields);
            }
        }
    }

    public interface IActionInit {
        void execute(Map<Enum, Object> fields);
    }
}
