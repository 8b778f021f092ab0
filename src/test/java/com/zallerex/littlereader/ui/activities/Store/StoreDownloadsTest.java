package com.zallerex.littlereader.ui.activities.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zallerex.littlereader.AppHost;
import com.zallerex.littlereader.AppTestRunner;
import com.zallerex.littlereader.StoreApi.GettingProductsHelper;
import com.zallerex.littlereader.ui.activities.ActivityPlayback;
import com.zallerex.littlereader.ui.activities.Store.Downloads.ActivityStoreDownloadsActive;
import com.zallerex.littlereader.ui.activities.Store.Downloads.ActivityStoreDownloadsAll;
import com.zallerex.littlereader.StoreApi.ProductProcessingItem;
import com.zallerex.littlereader.data_access_layer.ProviderFolder;
import com.zallerex.littlereader.intents.IntentWebBrowser;
import com.zallerex.littlereader.ui.activities.ActivityWebBrowser;
import com.zallerex.littlereader.ui.activities.Store.LessonTypes.FragmentStoreLessonOther;
import com.zallerex.littlereader.ui.activities.Store.LessonTypes.FragmentStoreLessonWords;
import com.zallerex.littlereaderandroid.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;

/** Jobs 2.1 to 2.5, 7.5 and 10.3: getting, cancelling and removing products from the store. */
@RunWith(AppTestRunner.class)
public class StoreDownloadsTest
{
	private static final String ANIMALS = "com.example.lrt.animals";
	private StoreRun run;
	private ActivityStore store;

	@Before
	public void setUp() throws Exception
	{
		run = new StoreRun();
		run.startApp();
		store = run.openStore();
		StoreRun.selectTab(store, 2);
	}

	@After
	public void tearDown()
	{
		run.stop();
	}

	/**
	 * 2.1, 7.5, 10.3: FREE downloads and imports the product; meanwhile it is in Downloads/Active; the
	 * import notification opens the lesson through home; afterwards Downloads/All lists it.
	 */
	@Test
	public void getFreeProduct()
	{
		StoreRun.row(store, FragmentStoreLessonWords.class, ANIMALS).findViewById(R.id.product_cell_button).performClick();
		assertTrue(GettingProductsHelper.getInstance().isProductProcessing(ANIMALS));
		StoreRun.selectTab(store, ActivityStore.TAB_DOWNLOADS);
		store.<ViewPager>findViewById(R.id.lessons_pager).setCurrentItem(1);
		assertEquals(Arrays.asList(ANIMALS), StoreRun.products(store, ActivityStoreDownloadsActive.class));

		assertTrue(AppHost.runUntil(() -> StoreRun.installed(ANIMALS), 30000));
		AppHost.runUntil(() -> !GettingProductsHelper.getInstance().isProductProcessing(ANIMALS), 5000);
		Notification done = latestNotification();
		assertEquals("Successfully imported \"Animals\"", String.valueOf(done.tickerText));

		// The notification goes through home (no gate) to the product's lesson in the player.
		Intent open = shadowOf(done.contentIntent).getSavedIntent();
		AppHost.start(open);
		ActivityPlayback player = (ActivityPlayback) AppHost.startNext(run.home);
		assertNotNull(player);

		store.<ViewPager>findViewById(R.id.lessons_pager).setCurrentItem(0);
		assertEquals(Arrays.asList(ANIMALS), StoreRun.products(store, ActivityStoreDownloadsAll.class));
	}

	/**
	 * 10.3 and 2.4: swiping the progress notification away stops its updates; two taps on the cancel
	 * icon stop the download, and nothing is installed.
	 */
	@Test
	public void swipeNotificationAwayAndCancel() throws Exception
	{
		View row = StoreRun.row(store, FragmentStoreLessonWords.class, ANIMALS);
		row.findViewById(R.id.product_cell_button).performClick();
		ProductProcessingItem item = GettingProductsHelper.getInstance().getProcessedProductById(ANIMALS);
		latestNotification().deleteIntent.send();
		ShadowLooper.idleMainLooper();
		assertFalse(item.isNotificationEnabled());

		row.findViewById(R.id.ivProductCell_cance).performClick();
		row.findViewById(R.id.ivProductCell_cance).performClick();
		assertFalse(GettingProductsHelper.getInstance().isProductProcessing(ANIMALS));
		AppHost.runUntil(() -> false, 3000);
		assertFalse(StoreRun.installed(ANIMALS));
	}

	/** 2.5: an installed product's REMOVE, tapped twice in Downloads/All, takes it off the device. */
	@Test
	public void removeProduct()
	{
		StoreRun.row(store, FragmentStoreLessonWords.class, ANIMALS).findViewById(R.id.product_cell_button).performClick();
		assertTrue(AppHost.runUntil(() -> StoreRun.installed(ANIMALS) && !GettingProductsHelper.getInstance().isProductProcessing(ANIMALS), 30000));
		assertFalse(new ProviderFolder().getProxyByParent(-10).isEmpty());

		StoreRun.selectTab(store, ActivityStore.TAB_DOWNLOADS);
		View remove = StoreRun.row(store, ActivityStoreDownloadsAll.class, ANIMALS).findViewById(R.id.product_cell_button);
		assertEquals("REMOVE", ((TextView) remove).getText().toString());
		remove.performClick();
		remove.performClick();
		assertTrue(AppHost.runUntil(() -> !StoreRun.installed(ANIMALS), 20000));
		assertTrue(new ProviderFolder().getProxyByParent(-10).isEmpty());
	}

	/** 2.2: a disabled product's button shows its link title and opens the link in the in-app browser. */
	@Test
	public void disabledProductOpensItsLink()
	{
		store.<ViewPager>findViewById(R.id.lessons_pager).setCurrentItem(4);
		TextView button = StoreRun.row(store, FragmentStoreLessonOther.class, "com.example.lrt.shapes").findViewById(R.id.product_cell_button);
		assertEquals("Coming soon", button.getText().toString());
		button.performClick();
		Intent browser = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(ActivityWebBrowser.class.getName(), browser.getComponent().getClassName());
		assertEquals("http://www.vendor.example/coming-soon", new IntentWebBrowser(browser).getUrl());
		assertFalse(GettingProductsHelper.getInstance().isProductProcessing("com.example.lrt.shapes"));
	}

	private static Notification latestNotification()
	{
		NotificationManager manager = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
		java.util.List<Notification> all = shadowOf(manager).getAllNotifications();
		assertFalse(all.isEmpty());
		return all.get(all.size() - 1);
	}
}
