/*
 * Keeps an action's fixed id and the set of ids of actions completed before it, which starts as
 * NONE and only grows; cancel always runs the onCanceled hook, empty by default.
 */
package com.zallerex.littlereader.data_access_layer.content;

import java.util.EnumSet;

public abstract class ActionContext implements IActionContext {
    private final EActionId _id;
    private EnumSet<EActionId> _completed;

    public ActionContext(EActionId id) {
        _id = id;
        _completed = EnumSet.of(EActionId.NONE);
    }

    @Override
    public EActionId getId() {
        return _id;
    }

    @Override
    public void addCompleted(EnumSet<EActionId> completed) {
        _completed.addAll(completed);
    }

    @Override
    public EnumSet<EActionId> getCompleted() {
        EnumSet<EActionId> res = EnumSet.copyOf(_completed);
        // The copy gains this context's own id, so passing it to the next context's addCompleted
        // extends the chain by one step.
        res.add(_id);
        return res;
    }

    @Override
    public EnumSet<EActionId> getCompletedWithoutSelf() {
        return EnumSet.copyOf(_completed);
    }

    @Override
    public boolean isCompleted(EActionId id) {
        return _completed.contains(id);
    }

    @Override
    public final void cancel() {
        onCanceled();
    }

    protected void onCanceled() {

    }
}
