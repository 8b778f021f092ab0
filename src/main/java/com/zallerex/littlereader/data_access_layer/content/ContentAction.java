/*
 * Base content action that keeps the typed context passed at construction and returns it from
 * getContext.
 */
package com.zallerex.littlereader.data_access_layer.content;

abstract public class ContentAction<T extends IActionContext> implements IContentAction {
    private T _context;

    protected ContentAction(T context) {
        _context = context;
    }

    public T getContext() {
        return _context;
    }
}
