/*
 * Unpacks the bundled raw web archive into the directory from Pathes.getWebPath and reports true,
 * or false if extraction throws.
 */
package com.zallerex.littlereader.data_access_layer.tasks;

import android.util.Log;

import com.zallerex.littlereader.data_access_layer.content.IActionContext;
import com.zallerex.littlereader.data_access_layer.content.IContentAction;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.Pathes;
import com.zallerex.littlereader.utils.FileExtractor;
import com.zallerex.littlereader.utils.IProgressListener;
import com.zallerex.littlereaderandroid.R;

import java.util.concurrent.ExecutorService;

import org.apache.commons.io.FilenameUtils;

public class TaskExtractionWeb extends LongTask<TaskExtractionWeb.ITaskExtractionWeb> implements IProgressListener, IContentAction
{
	public TaskExtractionWeb(ExecutorService service, ITaskExtractionWeb context)
	{
		super(service, context);
	}


	@Override
	public void run()
	{
		ITaskExtractionWeb context = getContext();
		boolean success = true;
		try
		{
			// The task passes itself as listener, but its progress callback is empty.
			new FileExtractor(ContextHelper.getApplicationContext()).extractFromRaw(R.raw.web, FilenameUtils.getFullPath(Pathes.getWebPath()), this);
		}catch(Exception e)
		{
			Log.e("TaskFetchContent", "Web", e);
			success = false;
		}

		context.onCompleted(success);
	}

	/**
	 * Progress is ignored, so nothing about progress reaches the context.
	 */
	@Override
	public void onProgressChanged(int fileCount, int percentage)
	{
	}

	/**
	 * Needs only the completion callback and the IActionContext members.
	 */
	public static interface ITaskExtractionWeb extends ITaskContext<Boolean>, IActionContext
	{
	}
}
