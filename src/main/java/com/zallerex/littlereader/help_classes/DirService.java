/*
 * Empties a directory on a new thread, handing each direct child to FileRemover one at a time, and
 * returns at once.
 */
package com.zallerex.littlereader.help_classes;

import android.util.Log;

import com.zallerex.littlereader.utils.FileRemover;

import java.io.File;

/**
 * Directory housekeeping done off the calling thread.
 */
public class DirService
{
	/**
	 * Deletes everything inside the directory on a background thread; the directory itself stays,
	 * since Pathes hands out its path once and does not create it again.
	 */
	public static void clearDirectoryAsync(final String path)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				File[] children = new File(path).listFiles();
				// listFiles gives null when the path is not a directory or cannot be read, and
				// then nothing is done.
				if (children == null)
					return;

				for (File child : children)
				{
					try
					{
						new FileRemover(child.getPath(), null).execute();
					}
					catch (Exception e)
					{
						Log.e("DirService", "clearDirectoryAsync " + child.getPath(), e);
					}
				}
			}
		}).start();
	}
}
