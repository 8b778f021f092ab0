/*
 * Deletes the library, fonts and optional web folders named by the context, then clears the stored
 * media path. File-by-file progress goes to the context through onProgressChanged. The result
 * reported through onCompleted is true when that sequence finishes without an exception.
 */
package com.zallerex.littlereader.data_access_layer.tasks;

import android.util.Log;

import com.zallerex.littlereader.data_access_layer.content.IActionContext;
import com.zallerex.littlereader.data_access_layer.content.IContentAction;
import com.zallerex.littlereader.help_classes.SettingsHelper;
import com.zallerex.littlereader.utils.FileRemover;
import com.zallerex.littlereader.utils.IProgressListener;

import java.util.concurrent.ExecutorService;

public class TaskRemoveContent extends LongTask<TaskRemoveContent.IContextRemoveContent>  implements IContentAction, IProgressListener {


    public  TaskRemoveContent(ExecutorService executorService, IContextRemoveContent context)
    {
        super(executorService, context);
    }

    @Override
    public void run() {
        IContextRemoveContent context = getContext();
        boolean result = false;

        try {
            // Each removal catches and logs its own exceptions, so a failed folder does not stop
            // the later removals and does not make the result false.
            removeMediaFolder(context.getLibraryPath(), this);
            removeMediaFolder(context.getFontsPath(), this);

            // The web folder is optional; a null path skips it.
            if(context.getWebPath() != null)
                removeMediaFolder(context.getWebPath(), this);
            // Reached even when a removal failed, because removeMediaFolder swallows its
            // exceptions.
            SettingsHelper.getSettingsUtils().setMediaPath("", true);
            result = true;
        } catch (Exception e) {
                Log.e("TaskRemoveContent","run",e);
        }
        context.onCompleted(result);
    }

     private void removeMediaFolder(String path, IProgressListener listener)
    {
        try {
            new FileRemover(path, listener).execute();
        } catch (Exception e) {
            Log.i("removeMediaLibrary",e.getMessage());
        }
    }

    /**
     * FileRemover reports here as the listener, and the values are passed to the context
     * unchanged.
     */
    @Override
    public void onProgressChanged(int max, int progress) {
        getContext().publishProgress(max, progress);
    }

    public interface IContextRemoveContent extends ITaskContext<Boolean>, IActionContext {

        String getLibraryPath();

        String getWebPath();

        String getFontsPath();

        void publishProgress(int progressMax, int progress);


	}
	
}
