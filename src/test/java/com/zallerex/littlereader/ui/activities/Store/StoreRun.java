package com.zallerex.littlereader.ui.activities.Store;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.zallerex.littlereader.AppHost;
import com.zallerex.littlereader.StoreApi.GettingProductsHelper;
import com.zallerex.littlereader.data_access_layer.content.ContentManager;
import com.zallerex.littlereader.ui.activities.ActivityHome;
import com.zallerex.littlereader.ui.activities.ActivitySplash;
import com.zallerex.littlereaderandroid.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubserver.StubServer;

/**
 * The app as the store's jobs find it: the stub server running, the app started from its launcher
 * with the first run done, and the store opened from home through the parent gate.
 */
final class StoreRun
{
	final StubServer server;
	ActivityHome home;

	StoreRun() throws Exception
	{
		server = new StubServer(0, new File("stubs/server/data"), new File("src/main/res/raw"));
		AppHost.pointAtServer("http://127.0.0.1:" + server.getPort());
	}

	/** Launcher, home, the first run's start pack, the store's download helper. */
	ActivityHome startApp()
	{
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		home = AppHost.startNext(Robolectric.buildActivity(ActivitySplash.class, launcher).setup().get());
		assertTrue(AppHost.runUntil(() -> !ContentManager.isBusy() && GettingProductsHelper.getInstance() != null, 60000));
		return home;
	}

	/** Home's "Download Lessons", through the parent gate. */
	ActivityStore openStore()
	{
		home.findViewById(R.id.btnDownload).findViewById(R.id.btn).performClick();
		passParentGate();
		ActivityStore store = AppHost.startNext(home);
		assertNotNull(store);
		return store;
	}

	void stop()
	{
		server.stop();
	}

	/** Taps the number that divides by 3 on the gate shown last. */
	static void passParentGate()
	{
		Dialog gate = ShadowDialog.getLatestDialog();
		ViewGroup numbers = gate.findViewById(R.id.pnlNumeric);
		for (int i = 0; i < numbers.getChildCount(); i++)
		{
			View number = numbers.getChildAt(i);
			if (Boolean.TRUE.equals(number.getTag()))
			{
				number.performClick();
				return;
			}
		}
		throw new AssertionError("no number divides by 3");
	}
}
