/*
 * Registry that lets handlers find each other by class, keyed by simple class name.
 */
package com.zallerex.littlereader.import_content;

import java.util.HashMap;
import java.util.Map;

public class HandlersConnector {

    private final Map<String, IHandlerEntity> _items = new HashMap<>();

    public void add(IHandlerEntity item) {
        String className = item.getClass().getSimpleName();
        _items.put(className, item);
    }

    @SuppressWarnings("unchecked")
    public <T extends IHandlerEntity> T get(Class<T> type) {
        // A later add with the same simple name replaces the earlier handler; a missing name gives
        // null.
        IHandlerEntity item = _items.get(type.getSimpleName());
        return item == null ? null : (T) item;
    }
}
