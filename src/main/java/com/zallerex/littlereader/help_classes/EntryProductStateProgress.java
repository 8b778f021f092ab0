/*
 * A product state that also carries progress: a total, a current amount and how the progress is
 * shown. Instances come only from create, which accepts only the downloading and import states.
 */
package com.zallerex.littlereader.help_classes;

import com.zallerex.littlereader.StoreApi.StoreCommon;

public class EntryProductStateProgress extends EntryProductState {
    public enum EProgress {
        NONE,
        INDETERMINATE,
        PERCENTAGE,
        DATA,
        PAUSE
    }
    
    private final int _total;
    private final int _current;
    private final EProgress _type;
    
    private EntryProductStateProgress(StoreCommon.EProductDetailProcessState state, int total, int current, EProgress type) {
        super(state);

        _total = total;
        _current = current;
        _type = type;
    }
    
    public int getTotal() {
        return _total;
    }
    
    public int getCurrent() {
        return _current;
    }
    
    public EProgress getType() {
        return _type;
    }
    
    /**
     * Any other state throws IllegalArgumentException naming that state. Total and current are
     * stored without range checks.
     */
    public static EntryProductStateProgress create(StoreCommon.EProductDetailProcessState state, int total, int current, EProgress type) {
        if (state != StoreCommon.EProductDetailProcessState.PROGRESS_DOWNLOADING && state != StoreCommon.EProductDetailProcessState.PROGRESS_IMPORT) {
            throw new IllegalArgumentException(String.format("%s - %s", "EntryProductStateProgress.crete", state.name()));
        }
        return new EntryProductStateProgress(state, total, current, type);
    }
}
