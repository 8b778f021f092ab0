/*
 * Sets up the common start of the store tests and reads the store's pages for them. A StoreRun is
 * used in a fixed order: the constructor starts the stub server, startApp launches the app from
 * its launcher and keeps home, openStore taps home's download button through the parent gate, and
 * stop undoes the constructor. The static helpers poll a page's ListView until its adapter has an
 * answer, read product ids from adapter items and row tags, and check the installed-product cache.
 */
package com.zallerex.littlereader.ui.activities.Store;

import static com.zallerex.littlereader.AppHost.find;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.zallerex.littlereader.AppHost;
import com.zallerex.littlereader.StoreApi.GettingProductsHelper;
import com.zallerex.littlereader.data_access_layer.content.ContentManager;
import com.zallerex.littlereader.help_classes.Pathes;
import com.zallerex.littlereader.ui.activities.ActivityHome;
import com.zallerex.littlereader.ui.activities.ActivitySplash;
import com.zallerex.littlereaderandroid.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;

import android.widget.ListView;

import com.zallerex.littlereader.StoreApi.SAProductMain;
import com.zallerex.littlereader.data_access_layer.ProviderProduct;
import com.zallerex.littlereader.ui.custom.Store.BaseStoreCell;
import com.zallerex.littlereader.ui.custom.Store.ListEndItem;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The app as the store's jobs find it: the stub server running, the app started from its launcher
 * with the first run done, and the store opened from home through the parent gate.
 */
final class StoreRun
{
	/**
	 * Started in the constructor and stopped only by stop.
	 */
	final StubServer server;
	/**
	 * Set by startApp; openStore taps its download button, so startApp must run first.
	 */
	ActivityHome home;

	StoreRun() throws Exception
	{
		// As on a device, a spinner reports a selection once, from its layout pass (Robolectric's own
		// spinner also reports it at once from setSelection).
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		server = AppHost.startServer();
	}

	/** Launcher, home, the first run's start pack, the store's download helper. */
	ActivityHome startApp()
	{
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// startNext returns the activity the splash starts, which here is home.
		home = AppHost.startNext(Robolectric.buildActivity(ActivitySplash.class, launcher).setup().get());
		// Waits up to a minute until the content manager is idle and the download helper singleton
		// exists, the first run's start pack having been handled.
		assertTrue(AppHost.runUntil(() -> !ContentManager.isBusy() && GettingProductsHelper.getInstance() != null, 60000));
		// A device has free space (Robolectric's file systems report none).
		ShadowStatFs.registerStats(Pathes.getStoragePath(), 262144, 262144, 262144);
		return home;
	}

	/** Home's "Download Lessons", through the parent gate. */
	ActivityStore openStore()
	{
		home.findViewById(R.id.btnDownload).findViewById(R.id.btn).performClick();
		// A true answer passes the gate; startNext then returns what home started, asserted
		// non-null.
		AppHost.answerParentGate(true);
		ActivityStore store = AppHost.startNext(home);
		assertNotNull(store);
		return store;
	}

	/** Picks an entry of the store's action-bar list (0 courses to 4 updates). */
	static void selectTab(ActivityStore store, int position)
	{
		store.getActionBar().setSelectedNavigationItem(position);
		// The pump lets the chosen page build before tests look for its views.
		AppHost.pump();
	}


	/** The store's page of that class, once its list has its answer (products, or the end of an empty list); the ids of its product rows. */
	static List<String> products(ActivityStore store, Class<? extends View> page)
	{
		final List<String> ids = new ArrayList<>();
		// The lambda is rerun at each poll, so ids is cleared first, and the final poll's ids are
		// returned. A page counts as answered when it holds product items or a ListEndItem, so an
		// empty page ends the wait too. The assertion message is the page's class name.
		assertTrue(page.getSimpleName(), AppHost.runUntil(() -> {
			ids.clear();
			View view = find(store.getWindow().getDecorView(), page);
			ListView list = view == null ? null : (ListView) view.findViewById(R.id.store_fragmentlist_listView);
			if (list == null || list.getAdapter() == null)
				return false;
			boolean ended = false;
			for (int i = 0; i < list.getAdapter().getCount(); i++)
			{
				Object item = list.getAdapter().getItem(i);
				if (item instanceof SAProductMain)
					ids.add(((SAProductMain) item).getProductId());
				ended |= item instanceof ListEndItem;
			}
			return ended || !ids.isEmpty();
		}, 20000));
		return ids;
	}

	/** The shown row of that product in the page's list. */
	static View row(ActivityStore store, Class<? extends View> page, String productId)
	{
		// products is called first so the list has its answer. Only rows that currently exist as
		// child views are searched, so a product scrolled out of view fails with "no row".
		products(store, page);
		ListView list = find(store.getWindow().getDecorView(), page).findViewById(R.id.store_fragmentlist_listView);
		for (int i = 0; i < list.getChildCount(); i++)
		{
			Object cell = list.getChildAt(i).getTag();
			if (cell instanceof BaseStoreCell && ((BaseStoreCell) cell).getItem() instanceof SAProductMain
					&& ((SAProductMain) ((BaseStoreCell) cell).getItem()).getProductId().equals(productId))
				return list.getChildAt(i);
		}
		throw new AssertionError("no row " + productId);
	}

	/** Whether the app has that product installed. */
	static boolean installed(String productId)
	{
		// Only the provider's cache is read; nothing is queried from the database.
		return ProviderProduct.getCachedProducts().containsKey(productId);
	}

	void stop()
	{
		// Clears the property so later tests get Robolectric's own spinner selection again.
		System.clearProperty("robolectric.useRealSpinnerSelection");
		server.stop();
	}

}
