/*
 * Content action for the error confirmation step, typed on a context that reports a Boolean
 * result; execute does no work itself.
 */
package com.zallerex.littlereader.data_access_layer.content;

import com.zallerex.littlereader.data_access_layer.tasks.ITaskContext;

public class ActionConfirmError extends ContentAction<ActionConfirmError.IContextConfirmError> {
    public interface IContextConfirmError extends ITaskContext<Boolean>, IActionContext {
    }

    public ActionConfirmError(IContextConfirmError context) {
        super(context);
    }

    @Override
    public void execute() {

    }
}
