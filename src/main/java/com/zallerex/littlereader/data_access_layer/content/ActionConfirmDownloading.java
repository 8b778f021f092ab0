/*
 * Content action for the download confirmation step; its context is both a Boolean task context
 * and an action context, and execute does no work itself.
 */
package com.zallerex.littlereader.data_access_layer.content;

import com.zallerex.littlereader.data_access_layer.tasks.ITaskContext;

public class ActionConfirmDownloading extends ContentAction<ActionConfirmDownloading.IContextConfirmDownloading> {
    public interface IContextConfirmDownloading extends ITaskContext<Boolean>, IActionContext{

    }

    public ActionConfirmDownloading(IContextConfirmDownloading context) {
        super(context);
    }

    @Override
    public void execute() {

    }
}
