/*
 * Immutable holder for a product's detail-processing state, which its progress subclass extends.
 */
package com.zallerex.littlereader.help_classes;

import com.zallerex.littlereader.StoreApi.StoreCommon;

public class EntryProductState {
    private final StoreCommon.EProductDetailProcessState _state;
    public EntryProductState(StoreCommon.EProductDetailProcessState state) {
        _state = state;
    }
    
    public StoreCommon.EProductDetailProcessState getState() {
        return _state;
    }
}
