/*
 * Restores app content from an archive file: run closes both database connections and maps four
 * archive entry names to destination directories for the media library, fonts and the folder of
 * each database. It then extracts the source file with itself as progress listener, clears both
 * database journals, and writes a .nomedia marker into the media and font folders. Progress goes
 * to the context's publishProgress, and onCompleted gets false if any step throws.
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.apache.commons.io.FilenameUtils;

public class TaskExtractionContent extends LongTask<TaskExtractionContent.ITaskExtractionContext> implements IProgressListener, IContentAction
{
	private final static String FileNoMedia = ".nomedia";

	public TaskExtractionContent(ExecutorService service, ITaskExtractionContext context)
	{
		super(service, context);
	}


	@Override
	public void run()
	{
		ITaskExtractionContext context = getContext();
		boolean success = true;
		try
		{
			//Close connections
			DbHelper.closeConnection();
			// Both connections are closed before extraction writes into the databases directory.
			DbProductHelper.closeConnection();

			List<FileExtractor.EntryInfo> entries = new ArrayList<FileExtractor.EntryInfo>();
			//add Media Library
			entries.add(new FileExtractor.EntryInfo("Media Library", FilenameUtils.getFullPath(context.getLibraryPath())));
			//add Fonts 
			entries.add(new FileExtractor.EntryInfo("Fonts", FilenameUtils.getFullPath(context.getFontsPath())));
			//add main database
			entries.add(new FileExtractor.EntryInfo("lrdatabase", getDBPath(DbHelper.getDbName())));
			//add products database
			entries.add(new FileExtractor.EntryInfo("productsdatabase", getDBPath(DbProductHelper.getDbName())));

			new FileExtractor(ContextHelper.getApplicationContext()).extract(context.getSourceFile().getAbsolutePath(), entries, this);

			DbHelper.clearJournal();
			DbProductHelper.clearJournal();

			createNoMedia(context.getLibraryPath());
			createNoMedia(context.getFontsPath());
		}catch(Exception e)
		{
			Log.e("TaskExtractionContent", "run", e);
			success = false;
		}

		// Reached on both paths, so the context hears exactly one result.
		context.onCompleted(success);
	}

	@Override
	public void onProgressChanged(int fileCount, int percentage)
	{
		getContext().publishProgress(fileCount, percentage);
	}

	private String getDBPath(String dbName)
	{
		// Returns the directory holding the database file rather than the file itself, creating it
		// when missing; the result of mkdirs is not checked.
		File file = ContextHelper.getApplicationContext().getDatabasePath(dbName).getParentFile();
		if(!file.exists())
		{
			file.mkdirs();
		}
		return file.getPath();
	}

	private void createNoMedia(String directory)
	{
		//Hide from Media Content Provider
		File file = new File(directory, FileNoMedia);
		// An existing marker is left alone; a creation error is only logged and does not fail the
		// task.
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
		File getSourceFile();
		String getLibraryPath();
		String getFontsPath();
		void publishProgress(int fileCount, int progress);
	}
}
