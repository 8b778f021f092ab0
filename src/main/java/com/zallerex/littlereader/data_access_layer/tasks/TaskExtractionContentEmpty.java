/*
 * Sets up empty content: run resets both databases, unpacks the bundled raw archives for the media
 * library and fonts into their directories, then deletes the temporary content path and reports
 * true. Any exception before that logs, reports false and returns. Only the media library gets a
 * .nomedia marker, written before its archive is extracted. Extraction progress is forwarded to
 * the context.
 */
package com.zallerex.littlereader.data_access_layer.tasks;

import android.util.Log;

import com.zallerex.littlereader.data_access_layer.DbHelper;
import com.zallerex.littlereader.data_access_layer.DbProductHelper;
import com.zallerex.littlereader.data_access_layer.content.IActionContext;
import com.zallerex.littlereader.data_access_layer.content.IContentAction;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.utils.FileExtractor;
import com.zallerex.littlereader.utils.IProgressListener;
import com.zallerex.littlereaderandroid.R;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;

import org.apache.commons.io.FilenameUtils;

public class TaskExtractionContentEmpty extends LongTask<TaskExtractionContentEmpty.ITaskExtractionContext> implements IProgressListener, IContentAction
{
	private final static String FileNoMedia = ".nomedia";

	public TaskExtractionContentEmpty(ExecutorService service, ITaskExtractionContext context)
	{
		super(service, context);
	}


	@Override
	public void run()
	{
		ITaskExtractionContext context = getContext();
		// Starts false so the early-return path in the catch reports failure.
		boolean success = false;
		try
		{
			DbHelper.resetDb();
			DbProductHelper.resetDb();
			extractMediaResource(R.raw.medialibrary, context.getLibraryPath(), true, this);
			extractMediaResource(R.raw.fonts, context.getFontsPath(), false, this);
		}catch(Exception e)
		{
			Log.e("TaskExtractionContentEmpty", "run", e);
			context.onCompleted(success);
			return;
		}

		// Errors deleting the temporary content path are ignored and do not change the result.
		try{
			context.getTemporaryContentPath().delete();
		}catch(Exception e){}
		success = true;
		context.onCompleted(success);
	}

	@Override
	public void onProgressChanged(int fileCount, int percentage)
	{
		getContext().publishProgress(fileCount, percentage);
	}

	private boolean extractMediaResource(int mediaId, String destination, boolean useNoMedia, IProgressListener listener)
	{
		if(useNoMedia)
		{
			createNoMedia(destination);
		}
		// getFullPath keeps the path up to its last separator, so "a/lib/" stays as is while
		// "a/lib" becomes "a/".
		return new FileExtractor(ContextHelper.getApplicationContext()).extractFromRaw(mediaId, FilenameUtils.getFullPath(destination), listener);
	}

	private void createNoMedia(String directory)
	{
		//Hide from Media Content Provider
		File file = new File(directory, FileNoMedia);
		// Leaves an existing marker; an IOException is logged and not rethrown.
		if(!file.exists())
		{
			try
			{
				file.createNewFile();
			}catch(IOException e)
			{
				Log.e("Media Manager - Create .nomedia file", e.getMessage());
			}
		}
	}

	public static interface ITaskExtractionContext extends ITaskContext<Boolean>, IActionContext
	{
		File getTemporaryContentPath();
		String getLibraryPath();
		String getFontsPath();
		void publishProgress(int fileCount, int progress);
	}
}
