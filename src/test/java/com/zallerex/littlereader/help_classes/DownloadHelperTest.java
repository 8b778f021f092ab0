/*
 * Tests DownloadHelper's persisted queue by building the service twice with Robolectric. The first
 * instance queues a download, and the second instance's create is checked for the start intent it
 * issues. The shadow application only records started services and does not run them. The tests
 * therefore drain or pop that record to tell which start came from which instance.
 */
package com.zallerex.littlereader.help_classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.zallerex.littlereader.AppHost;
import com.zallerex.littlereader.AppTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/** The download queue that the download service keeps on disk. */
@RunWith(AppTestRunner.class)
public class DownloadHelperTest
{
	@Rule
	public final AppHost.ServerRule stub = new AppHost.ServerRule();

	/** A queued download is started again by the next run of the service (after a restart), with external storage present. */
	@Test
	public void queueOutlivesRestart()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Checks that mounting external storage moved the storage path off internal storage before
		// anything is queued.
		assertNotEquals(Pathes.getInternalStoragePath(), Pathes.getStoragePath());

		DownloadHelper service = Robolectric.buildService(DownloadHelper.class).create().get();
		// Port 1 is never contacted: the start intent this queues is drained below without being
		// handled.
		service.addToDownload("com.example.lrt.animals", "http://127.0.0.1:1/dl/com.example.lrt.animals.zip",
				new File(Pathes.getCacheDir(), "com.example.lrt.animals.zip").getPath(), false);
		// Drains every recorded start, including the one addToDownload made, so the next
		// getNextStartedService can only come from the second create.
		while (shadowOf(AppHost.app()).getNextStartedService() != null)
		{
			// Not run: the process ends before the download starts.
		}

		// A new instance stands for the service after a restart; its create alone must issue the
		// DOWNLOAD start for the queued id.
		Robolectric.buildService(DownloadHelper.class).create();
		Intent resumed = shadowOf(AppHost.app()).getNextStartedService();
		assertNotNull(resumed);
		assertEquals("DOWNLOAD", resumed.getAction());
		assertEquals("com.example.lrt.animals", resumed.getStringExtra("id"));
	}

	/** A finished download is kept as complete, so the next run of the service does not download it again. */
	@Test
	public void finishedDownloadIsNotQueuedAgain()
	{
		// Gives the storage path recorded block counts, so StatFs queries on it return these
		// values.
		ShadowStatFs.registerStats(Pathes.getStoragePath(), 262144, 262144, 262144);
		DownloadHelper service = Robolectric.buildService(DownloadHelper.class).create().get();
		while (shadowOf(AppHost.app()).getNextStartedService() != null)
		{
			// The app's own start-up services, not under test here.
		}
		service.addToDownload("com.example.lrt.animals", "http://127.0.0.1:" + stub.server.getPort() + "/dl/com.example.lrt.animals.zip",
				new File(Pathes.getCacheDir(), "com.example.lrt.animals.zip").getPath(), false);
		// The start intent that addToDownload recorded is handled here on the test thread, so the
		// download from the stub server has finished before the asserts.
		service.onHandleIntent(shadowOf(AppHost.app()).getNextStartedService());
		assertEquals(1, AppHost.broadcasts(DownloadHelper.DownloadFinishBroadcastName).size());
		assertEquals(DownloadHelper.EDownloadItemState.Complete, service.getActiveItem("com.example.lrt.animals").getState());

		Robolectric.buildService(DownloadHelper.class).create();
		// With the item Complete, a fresh instance's create starts nothing.
		assertNull(shadowOf(AppHost.app()).getNextStartedService());
	}
}
