/*
 * Plain JUnit test of FileRemover, run on a temporary folder tree. It checks that the tree is
 * deleted, that every removed entry is reported as a max and value pair, that a single file can be
 * removed without a listener, and that a missing path still returns true without reporting
 * anything.
 */
package com.zallerex.littlereader.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The content reset and removal tasks delete the library, fonts and web folders through
 * FileRemover and show its progress.
 */
public class FileRemoverTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void removesTheTreeAndReportsEachEntry() throws Exception
	{
		// The folder name contains a space, so paths with spaces must work.
		File root = temp.newFolder("Media Library");
		File sub = new File(root, "Profile Images");
		assertTrue(sub.mkdir());
		assertTrue(new File(root, "cat.png").createNewFile());
		assertTrue(new File(sub, "child.png").createNewFile());

		final List<int[]> progress = new ArrayList<int[]>();
		IProgressListener listener = new IProgressListener()
		{
			@Override
			public void onProgressChanged(int max, int value)
			{
				progress.add(new int[] { max, value });
			}
		};

		assertTrue(new FileRemover(root.getPath(), listener).execute());
		assertFalse(root.exists());
		// Four entries are removed: cat.png, child.png, Profile Images and Media Library. Every
		// report therefore carries max 4, and the values run from 1 to 4 in order.
		assertEquals(4, progress.size());
		for (int i = 0; i < progress.size(); i++)
		{
			assertEquals(4, progress.get(i)[0]);
			assertEquals(i + 1, progress.get(i)[1]);
		}

		// A single file (the downloaded web.zip) and a path already gone.
		File zip = temp.newFile("web.zip");
		// A null listener is accepted here.
		assertTrue(new FileRemover(zip.getPath(), null).execute());
		assertFalse(zip.exists());
		progress.clear();
		assertTrue(new FileRemover(root.getPath(), listener).execute());
		// The root is already gone, so execute must still return true and report nothing.
		assertTrue(progress.isEmpty());
	}
}
