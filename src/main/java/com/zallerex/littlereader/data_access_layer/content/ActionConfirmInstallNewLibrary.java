/*
 * Content action for confirming installation of a new library, typed on a context that reports a
 * Boolean result; execute does no work itself.
 */
package com.zallerex.littlereader.data_access_layer.content;

import com.zallerex.littlereader.data_access_layer.tasks.ITaskContext;

public class ActionConfirmInstallNewLibrary extends ContentAction<ActionConfirmInstallNewLibrary.IContextConfirmInstallLibrary> {

    public interface IContextConfirmInstallLibrary extends ITaskContext<Boolean>, IActionContext {

    }

    public ActionConfirmInstallNewLibrary(IContextConfirmInstallLibrary context) {
        super(context);
    }

    @Override
    public void execute() {

    }
}
