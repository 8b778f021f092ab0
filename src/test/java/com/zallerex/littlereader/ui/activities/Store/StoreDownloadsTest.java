/*
 * Drives the store end to end under Robolectric against the stub server. setUp builds a StoreRun,
 * starts the app and opens the store, and tearDown stops that run. Each test taps product cells on
 * the store's pages and then polls shared app state until the asynchronous download, import or
 * removal has settled. That state is the GettingProductsHelper singleton, the installed-product
 * cache, the posted notifications and the broadcasts AppHost records. Tests reach other pages by
 * switching the action-bar list or the lessons pager, or by opening a second store from the same
 * run's home.
 */
package com.zallerex.littlereader.ui.activities.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallerex.littlereader.AppHost;
import com.zallerex.littlereader.AppTestRunner;
import com.zallerex.littlereader.StoreApi.GettingProductsHelper;
import com.zallerex.littlereader.ui.activities.ActivityPlayback;
import com.zallerex.littlereader.ui.activities.Store.Downloads.ActivityStoreDownloadsActive;
import com.zallerex.littlereader.ui.activities.Store.Downloads.ActivityStoreDownloadsAll;
import com.zallerex.littlereader.StoreApi.ProductProcessingItem;
import com.zallerex.littlereader.data_access_layer.ProviderProduct;
import com.zallerex.littlereader.entities.productEntities.ProductEntity;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.DownloadHelper;
import com.zallerex.littlereader.help_classes.RequestWorker;
import com.zallerex.littlereader.help_classes.SettingsHelper;
import com.zallerex.littlereader.data_access_layer.ProviderFolder;
import com.zallerex.littlereader.intents.IntentImport;
import com.zallerex.littlereader.intents.IntentWebBrowser;
import com.zallerex.littlereader.ui.activities.ActivityWebBrowser;
import com.zallerex.littlereader.ui.activities.Store.LessonTypes.FragmentStoreLessonOther;
import com.zallerex.littlereader.ui.activities.Store.LessonTypes.FragmentStoreLessonPhrases;
import com.zallerex.littlereader.ui.activities.Store.LessonTypes.FragmentStoreLessonWords;
import com.zallerex.littlereaderandroid.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Getting, cancelling and removing products from the store. */
@RunWith(AppTestRunner.class)
public class StoreDownloadsTest
{
	/**
	 * The product most tests get; its row is looked up on the store's words page.
	 */
	private static final String ANIMALS = "com.example.lrt.animals";
	/**
	 * Holds the stub server and the home activity the store was opened from; tests reach both
	 * through it.
	 */
	private StoreRun run;
	/**
	 * The store opened in setUp; tests act on it unless they open a new one through run.
	 */
	private ActivityStore store;

	@Before
	public void setUp() throws Exception
	{
		// The constructor starts the server, and startApp sets run.home, which openStore taps, so
		// these three calls must stay in this order.
		run = new StoreRun();
		run.startApp();
		store = run.openStore();
		// Leaves the store on position 2 of its action-bar list, the page whose rows the tests'
		// first taps look for.
		StoreRun.selectTab(store, 2);
	}

	@After
	public void tearDown()
	{
		// Clears the spinner property StoreRun set and stops this run's stub server, so the next
		// test starts its own run.
		run.stop();
	}

	/**
	 * FREE downloads and imports the product; meanwhile it is in Downloads/Active; the
	 * import notification opens the lesson through home; afterwards Downloads/All lists it.
	 */
	@Test
	public void getFreeProduct()
	{
		// For a free product that is not installed, the cell's button starts getting it; the
		// helper reports it as processing straight after the click, before anything is pumped.
		StoreRun.row(store, FragmentStoreLessonWords.class, ANIMALS).findViewById(R.id.product_cell_button).performClick();
		assertTrue(GettingProductsHelper.getInstance().isProductProcessing(ANIMALS));
		StoreRun.selectTab(store, ActivityStore.TAB_DOWNLOADS);
		// Page 1 of the downloads pager lists products still being processed; products polls until
		// that list has its answer.
		store.<ViewPager>findViewById(R.id.lessons_pager).setCurrentItem(1);
		assertEquals(Arrays.asList(ANIMALS), StoreRun.products(store, ActivityStoreDownloadsActive.class));

		// runUntil pumps the app until the product appears in the installed cache, failing after
		// 30 seconds. The processing flag clears a little later, so the second wait is not
		// asserted and only gives the import time to post its notification.
		assertTrue(AppHost.runUntil(() -> StoreRun.installed(ANIMALS), 30000));
		AppHost.runUntil(() -> !GettingProductsHelper.getInstance().isProductProcessing(ANIMALS), 5000);
		// The last notification posted is the import's result, with the product's title in its
		// ticker text.
		Notification done = latestNotification();
		assertEquals("Successfully imported \"Animals\"", String.valueOf(done.tickerText));

		// The notification goes through home (no gate) to the product's lesson in the player.
		Intent open = shadowOf(done.contentIntent).getSavedIntent();
		AppHost.start(open);
		ActivityPlayback player = (ActivityPlayback) AppHost.startNext(run.home);
		assertNotNull(player);

		// Page 0 of the downloads pager lists every installed product.
		store.<ViewPager>findViewById(R.id.lessons_pager).setCurrentItem(0);
		assertEquals(Arrays.asList(ANIMALS), StoreRun.products(store, ActivityStoreDownloadsAll.class));

		// An installed product's details: REMOVE beside OPEN.
		StoreRun.row(store, ActivityStoreDownloadsAll.class, ANIMALS).performClick();
		// The row tap starts the details activity from the store; the pump lets it lay out its
		// buttons so their edges can be compared.
		ActivityStoreProductDetails details = AppHost.startNext(store);
		AppHost.pump();
		TextView remove = details.findViewById(R.id.store_details_btndwnldproduct);
		TextView openButton = details.findViewById(R.id.store_details_btnopenproduct);
		assertEquals("REMOVE", remove.getText().toString());
		assertEquals("OPEN", openButton.getText().toString());
		// REMOVE must sit left of OPEN: its right edge is not past OPEN's left edge.
		assertTrue(remove.getRight() <= openButton.getLeft());
	}

	/** Two free products got one right after the other are imported once each, though both downloads end before the first import does. */
	@Test
	public void twoFreeProductsImportedOnceEach() throws Exception
	{
		// The phrases page's product, taken as the second download.
		String home = "com.example.lrt.home";
		View phrases = StoreRun.row(store, FragmentStoreLessonPhrases.class, home);
		StoreRun.row(store, FragmentStoreLessonWords.class, ANIMALS).findViewById(R.id.product_cell_button).performClick();
		phrases.findViewById(R.id.product_cell_button).performClick();
		// The app takes up both download links at once, and later both downloads' ends at once.
		AppHost.pump();
		awaitUnpumped(() -> AppHost.broadcasts("SARequestFinished_2").size() == 2);
		AppHost.pump();
		awaitUnpumped(() -> AppHost.broadcasts(DownloadHelper.DownloadFinishBroadcastName).size() == 2);

		// Only now is the main thread pumped, until neither product is processing.
		assertTrue(AppHost.runUntil(() -> !GettingProductsHelper.getInstance().isProductProcessing(ANIMALS)
				&& !GettingProductsHelper.getInstance().isProductProcessing(home), 30000));
		assertTrue(StoreRun.installed(ANIMALS) && StoreRun.installed(home));
		// Every started import service is read back for its product id. The exact list, in tap
		// order, shows each product was imported once.
		List<String> imported = new ArrayList<>();
		for (Intent intent : AppHost.startedServices(IntentImport.Action))
			imported.add(new IntentImport(intent).getProductId());
		assertEquals(Arrays.asList(ANIMALS, home), imported);
	}

	/**
	 * Swiping the progress notification away stops its updates; two taps on the cancel
	 * icon stop the download, and nothing is installed.
	 */
	@Test
	public void swipeNotificationAwayAndCancel() throws Exception
	{
		// The row is kept so both cancel taps go to the same cell.
		View row = StoreRun.row(store, FragmentStoreLessonWords.class, ANIMALS);
		row.findViewById(R.id.product_cell_button).performClick();
		// The processing item is read right after the click, while the download is still running.
		ProductProcessingItem item = GettingProductsHelper.getInstance().getProcessedProductById(ANIMALS);
		// The delete intent is what the system sends when a notification is swiped away; idling
		// the main looper lets the app's receiver handle it.
		latestNotification().deleteIntent.send();
		ShadowLooper.idleMainLooper();
		assertFalse(item.isNotificationEnabled());

		// The cancel icon takes two taps; after the second, the product stops processing at once,
		// with nothing pumped.
		row.findViewById(R.id.ivProductCell_cance).performClick();
		row.findViewById(R.id.ivProductCell_cance).performClick();
		assertFalse(GettingProductsHelper.getInstance().isProductProcessing(ANIMALS));
		// A condition that never holds makes runUntil simply pump for three seconds, giving any
		// late download work the chance to install the product, which must not happen.
		AppHost.runUntil(() -> false, 3000);
		assertFalse(StoreRun.installed(ANIMALS));
	}

	/** An installed product's REMOVE, tapped twice in Downloads/All, takes it off the device. */
	@Test
	public void removeProduct()
	{
		StoreRun.row(store, FragmentStoreLessonWords.class, ANIMALS).findViewById(R.id.product_cell_button).performClick();
		// Removal needs both the install and the end of processing, so the test waits for both.
		assertTrue(AppHost.runUntil(() -> StoreRun.installed(ANIMALS) && !GettingProductsHelper.getInstance().isProductProcessing(ANIMALS), 30000));
		// getProxyByParent(-10) is non-empty once the product is installed, and the test checks it
		// is empty again after removal.
		assertFalse(new ProviderFolder().getProxyByParent(-10).isEmpty());

		StoreRun.selectTab(store, ActivityStore.TAB_DOWNLOADS);
		// The installed list is sorted as chosen in the sort dialog.
		ActivityStoreTest.clickMenu(store, R.id.menu_store_sorting);
		ListView modes = AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		modes.performItemClick(modes.getChildAt(1), 1, 1);
		assertEquals(ActivityStore.EStoreSortMode.Alphabetical.value, SettingsHelper.getSettingsUtils().getStoreSortMode());
		// In Downloads/All an installed product's cell button reads REMOVE; like cancel, it acts
		// only on the second tap.
		View remove = StoreRun.row(store, ActivityStoreDownloadsAll.class, ANIMALS).findViewById(R.id.product_cell_button);
		assertEquals("REMOVE", ((TextView) remove).getText().toString());
		remove.performClick();
		remove.performClick();
		// Removal runs asynchronously, hence the wait of up to 20 seconds.
		assertTrue(AppHost.runUntil(() -> !StoreRun.installed(ANIMALS), 20000));
		assertTrue(new ProviderFolder().getProxyByParent(-10).isEmpty());
	}

	/** A disabled product's button shows its link title and opens the link in the in-app browser. */
	@Test
	public void disabledProductOpensItsLink()
	{
		// Page 4 of the lessons pager holds the other-lessons list with the disabled product.
		store.<ViewPager>findViewById(R.id.lessons_pager).setCurrentItem(4);
		TextView button = StoreRun.row(store, FragmentStoreLessonOther.class, "com.example.lrt.shapes").findViewById(R.id.product_cell_button);
		assertEquals("Coming soon", button.getText().toString());
		button.performClick();
		// The tap starts the in-app browser activity, whose intent carries the product's link, and
		// it starts no getting.
		Intent browser = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(ActivityWebBrowser.class.getName(), browser.getComponent().getClassName());
		assertEquals("http://www.vendor.example/coming-soon", new IntentWebBrowser(browser).getUrl());
		assertFalse(GettingProductsHelper.getInstance().isProductProcessing("com.example.lrt.shapes"));
	}

	/**
	 * A product installed in an older version than the store's is counted by the
	 * background update check; the store then opens on Updates, whose UPDATE replaces it.
	 */
	@Test
	public void updateInstalledProduct()
	{
		String home = "com.example.lrt.home";
		// Version 1 of "At home" was installed earlier; the store has version 2.
		ProductEntity old = new ProductEntity();
		old.setProductIdString(home);
		old.setTitle("At home");
		old.setProductVersion(1);
		old.setInstallingDate(new Date());
		new ProviderProduct().insert(Collections.singletonList(old));
		// The background check, ten minutes after the last one.
		RequestWorker worker = ContextHelper.getApplication().getRequestWorker();
		worker.detachReceiver();
		SettingsHelper.getSettingsUtils().setRequestDownloadDate(new Date(0));
		worker.attachReceiver();
		assertTrue(AppHost.runUntil(() -> SettingsHelper.getSettingsUtils().getRequestDownloadValue() == 1, 20000));

		// A fresh store is opened, since the one from setUp was opened before the update count
		// existed; the new store lists the product on its Updates page.
		store.finish();
		ActivityStore updates = run.openStore();
		assertEquals(Arrays.asList(home), StoreRun.products(updates, ActivityStoreUpdates.class));
		TextView update = StoreRun.row(updates, ActivityStoreUpdates.class, home).findViewById(R.id.product_cell_button);
		assertEquals("UPDATE", update.getText().toString());
		// UPDATE gets version 2 over the installed one. When processing ends, the cached product
		// has version 2.0 and the update count is back to 0.
		update.performClick();
		assertTrue(AppHost.runUntil(() -> !GettingProductsHelper.getInstance().isProductProcessing(home), 30000));
		assertEquals(2.0f, ProviderProduct.getCachedProducts().get(home).getProductVersion(), 0f);
		assertEquals(0, SettingsHelper.getSettingsUtils().getRequestDownloadValue());
	}

	/** A download cut off by a lost network is paused, and goes on when the network returns. */
	@Test
	public void downloadResumesWhenNetworkReturns() throws Exception
	{
		// Kept so a new server can listen on the same port once this one is stopped.
		int port = run.server.getPort();
		// The network goes down as soon as the server has given the download link.
		AppHost.app().registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				run.server.stop();
			}
		}, new IntentFilter("SARequestFinished_2"));
		StoreRun.row(store, FragmentStoreLessonWords.class, ANIMALS).findViewById(R.id.product_cell_button).performClick();
		assertTrue(AppHost.runUntil(() -> !AppHost.broadcasts(DownloadHelper.DownloadFailedBroadcastName).isEmpty(), 20000));
		// The failure broadcast's "error" extra is ERROR_NOT_AVAILABLE_NETWORK, and the product
		// stays processing, that is paused, and not installed.
		assertEquals(DownloadHelper.ERROR_NOT_AVAILABLE_NETWORK, AppHost.broadcasts(DownloadHelper.DownloadFailedBroadcastName).get(0).getIntExtra("error", 0));
		assertTrue(GettingProductsHelper.getInstance().isProductProcessing(ANIMALS));
		assertFalse(StoreRun.installed(ANIMALS));

		// Serves the same data and raw resource folders as the first server did.
		StubServer back = new StubServer(port, new File("stubs/server/data"), new File("src/main/res/raw"));
		try
		{
			// A connectivity broadcast saying the network is back is what resumes the paused
			// download.
			AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
			assertTrue(AppHost.runUntil(() -> StoreRun.installed(ANIMALS), 30000));
		}
		finally
		{
			// run.server is the stopped one, so tearDown does not stop this server; finally stops
			// it even when the wait fails.
			back.stop();
		}
	}

	/** Waits for the services' threads, leaving what they send to the main thread unhandled. */
	private static void awaitUnpumped(BooleanSupplier condition) throws InterruptedException
	{
		// Unlike runUntil, this never pumps the main looper. It polls every 20 ms on the test
		// thread and fails the test once 20 seconds have passed.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean())
		{
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/**
	 * Returns the last notification the shadow manager recorded, failing the test if none was
	 * posted.
	 */
	private static Notification latestNotification()
	{
		NotificationManager manager = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
		java.util.List<Notification> all = shadowOf(manager).getAllNotifications();
		assertFalse(all.isEmpty());
		return all.get(all.size() - 1);
	}
}
