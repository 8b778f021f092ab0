/*
 * Runs the store against a local test server, with a StoreRun per test that starts the app, opens
 * the store and finds lists and rows. Tests move between tabs and ViewPager pages and wait with
 * AppHost.runUntil for network-driven lists, downloads and broadcasts. The billing helper
 * IabHelper is given product details or owned purchases per test and cleared after each one, and
 * the request cache of SARequestService is watched to see refreshes. Some tests swap the network
 * state or the server to reach the store's message screens.
 */
package com.zallerex.littlereader.ui.activities.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallerex.littlereader.help_classes.Pathes;
import com.zallerex.littlereader.ui.activities.ActivityServerMessage;
import com.zallerex.littlereader.ui.custom.SlidingGalleryView;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;
import java.time.Duration;

import com.zallerex.littlereader.AppHost;
import com.zallerex.littlereader.ui.activities.ActivityWebBrowser;
import com.zallerex.littlereader.help_classes.OpenUDID_manager;
import com.zallerex.littlereader.AppTestRunner;
import com.zallerex.littlereader.StoreApi.SARequestService;
import com.zallerex.littlereader.ui.activities.Store.Featured.ActivityStoreFeaturedNews;
import com.zallerex.littlereader.ui.activities.Store.Featured.ActivityStoreFeaturedOffers;
import com.zallerex.littlereader.ui.activities.Store.Featured.ActivityStoreFeaturedPopular;
import com.zallerex.littlereader.ui.activities.Store.LessonTypes.FragmentStoreLessonOther;
import com.zallerex.littlereader.ui.activities.Store.LessonTypes.FragmentStoreLessonPhonics;
import com.zallerex.littlereader.ui.activities.Store.LessonTypes.FragmentStoreLessonPhrases;
import com.zallerex.littlereader.ui.activities.Store.LessonTypes.FragmentStoreLessonStories;
import com.zallerex.littlereader.ui.activities.Store.LessonTypes.FragmentStoreLessonWords;
import com.zallerex.littlereaderandroid.R;

import com.zallerex.littlereader.StoreApi.GettingProductsHelper;
import com.zallerex.littlereader.billing.procedures.google_play.BillingProduct;
import com.zallerex.littlereader.billing.procedures.google_play.IabHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** The store opened from home, against the stub server. */
@RunWith(AppTestRunner.class)
public class ActivityStoreTest
{
	/**
	 * Prefix of every product id the server lists.
	 */
	private static final String P = "com.example.lrt.";
	private StoreRun run;

	@Before
	public void setUp() throws Exception
	{
		// A fresh StoreRun per test keeps the server and app state from leaking between tests.
		run = new StoreRun();
	}

	@After
	public void tearDown()
	{
		// The billing test data is cleared before the server stops, so one test's price or
		// purchase cannot show in the next.
		IabHelper.clearForTest();
		run.stop();
	}

	/**
	 * The store asks about the account once, lists courses, the three featured
	 * lists and the five lesson lists (the "Other" one in pages of 12), and a refresh asks again.
	 */
	@Test
	public void browseTabs()
	{
		run.startApp();
		ActivityStore store = run.openStore();
		AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(question.isShowing());
		// The account question is answered with its negative button; the tabs are then listed by
		// the navigation spinner.
		question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(Arrays.asList("Courses", "Featured", "Lessons", "Downloads"), navigation(store));

		assertEquals(Arrays.asList(P + "course"), StoreRun.products(store, ActivityStoreCourse.class));

		StoreRun.selectTab(store, 1);
		assertEquals(Arrays.asList(P + "animals", P + "home"), StoreRun.products(store, ActivityStoreFeaturedNews.class));
		// The featured pager holds news, popular and offers in that order, each read after
		// switching its page.
		pager(store, R.id.pager).setCurrentItem(1);
		assertEquals(Arrays.asList(P + "animals", P + "abc"), StoreRun.products(store, ActivityStoreFeaturedPopular.class));
		pager(store, R.id.pager).setCurrentItem(2);
		assertEquals(Arrays.asList(P + "rhymes"), StoreRun.products(store, ActivityStoreFeaturedOffers.class));

		StoreRun.selectTab(store, 2);
		assertEquals(Arrays.asList(P + "animals"), StoreRun.products(store, FragmentStoreLessonWords.class));
		pager(store, R.id.lessons_pager).setCurrentItem(1);
		assertEquals(Arrays.asList(P + "home"), StoreRun.products(store, FragmentStoreLessonPhrases.class));
		pager(store, R.id.lessons_pager).setCurrentItem(2);
		assertEquals(Arrays.asList(P + "abc"), StoreRun.products(store, FragmentStoreLessonPhonics.class));
		pager(store, R.id.lessons_pager).setCurrentItem(3);
		assertEquals(Arrays.asList(P + "rhymes"), StoreRun.products(store, FragmentStoreLessonStories.class));
		pager(store, R.id.lessons_pager).setCurrentItem(4);
		// The "Other" list shows a first page of 12 rows.
		assertEquals(12, StoreRun.products(store, FragmentStoreLessonOther.class).size());
		// Scrolling to the end asks for the next page.
		ListView list = AppHost.find(store.getWindow().getDecorView(), FragmentStoreLessonOther.class).findViewById(R.id.store_fragmentlist_listView);
		// Building the view of the last row is what asks for the next page, standing in for a
		// scroll to the end.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		AppHost.runUntil(() -> StoreRun.products(store, FragmentStoreLessonOther.class).size() == 13, 20000);
		assertEquals(13, StoreRun.products(store, FragmentStoreLessonOther.class).size());

		// The refresh drops the cached pages and asks the server again.
		Object before = SARequestService.getInstance().getCachedResponse().get("SARequestStore_LessonOther");
		clickMenu(store, R.id.menu_store_refresh);
		// The wait needs a new cache object and the list back to one page of 12, which shows the
		// extra 13th row was dropped.
		assertTrue(AppHost.runUntil(() -> SARequestService.getInstance().getCachedResponse().get("SARequestStore_LessonOther") != null
				&& SARequestService.getInstance().getCachedResponse().get("SARequestStore_LessonOther") != before
				&& StoreRun.products(store, FragmentStoreLessonOther.class).size() == 12, 20000));
		// Going far from the page and back rebuilds it, and it lists the refreshed first page again.
		pager(store, R.id.lessons_pager).setCurrentItem(1, false);
		pager(store, R.id.lessons_pager).setCurrentItem(4, false);
		assertEquals(12, StoreRun.products(store, FragmentStoreLessonOther.class).size());
	}

	/**
	 * A product's row opens its details (phone layout): the server's words and
	 * screenshots, whose images the image service fetched; a screenshot opens the gallery.
	 */
	@Test
	public void productDetailsAndGallery()
	{
		run.startApp();
		ActivityStore store = run.openStore();
		StoreRun.selectTab(store, 2);
		StoreRun.row(store, FragmentStoreLessonWords.class, P + "animals").performClick();
		// startNext builds the activity the row started, so it can be read like a shown screen.
		ActivityStoreProductDetails details = AppHost.startNext(store);
		assertTrue(AppHost.runUntil(() -> words(details).size() == 2, 20000));
		assertEquals(Arrays.asList("cat", "dog"), words(details));
		assertEquals("Animals", ((TextView) details.findViewById(R.id.details_product_name)).getText().toString());

		// The product's link opens in the app's browser.
		details.findViewById(R.id.store_details_txtLink).performClick();
		Intent link = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(ActivityWebBrowser.class.getName(), link.getComponent().getClassName());
		// The link goes to the in-app browser, with the url carried in the "url" extra.
		assertEquals("http://www.vendor.example/animals", link.getStringExtra("url"));

		// The main looper is run 500 ms ahead so the delayed screenshot views are laid out before
		// they are counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		LinearLayout shots = details.findViewById(R.id.store_details_screenshots);
		assertEquals(2, shots.getChildCount());
		// The image service has put the screenshots in the store's image cache.
		assertTrue(AppHost.runUntil(() -> new File(Pathes.getCacheStoreImages()).list().length >= 3, 20000));

		// Tapping the second screenshot opens the gallery at position 1 of its 2 pictures.
		shots.getChildAt(1).performClick();
		SlidingGalleryView gallery = AppHost.startNext(details);
		android.widget.Gallery pictures = gallery.findViewById(R.id.thisgallery);
		assertEquals(2, pictures.getAdapter().getCount());
		assertEquals(1, pictures.getSelectedItemPosition());
	}

	/**
	 * On a tablet in landscape: a course's row shows its details in the pane beside the
	 * list, and no details screen opens.
	 */
	@Test
	@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
	public void tabletShowsDetailsBesideList()
	{
		run.startApp();
		ActivityStore store = run.openStore();
		StoreRun.row(store, ActivityStoreCourse.class, P + "course").performClick();
		ViewGroup pane = store.findViewById(R.id.content_store_course_landscape_right);
		// On this layout the details fill the right pane of the store itself, and the wait ends
		// when the course name shows there.
		assertTrue(AppHost.runUntil(() -> "First course".equals(((TextView) pane.findViewById(R.id.details_product_name)).getText().toString()), 20000));
		Intent started;
		// Every started activity is drained and checked, so a details screen started at any point
		// fails the test.
		while ((started = shadowOf(AppHost.app()).getNextStartedActivity()) != null)
			assertNotEquals(ActivityStoreProductDetails.class.getName(), started.getComponent().getClassName());
	}

	/**
	 * Without internet the store closes on a "no internet" message, which opens the store
	 * (through the parent gate) when the network returns.
	 */
	@Test
	public void noInternetMessage()
	{
		run.startApp();
		ConnectivityManager connectivity = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// With no active network the store finishes at once; the old network is kept to put back
		// later.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		ActivityStore store = run.openStore();
		assertTrue(store.isFinishing());
		ActivityServerMessage message = AppHost.startNext(store);
		assertEquals("Cannot connect to the store", ((TextView) message.findViewById(R.id.txtTitle)).getText().toString());

		shadowOf(connectivity).setActiveNetworkInfo(online);
		// Putting the network back and sending the connectivity broadcast is what the message
		// screen reacts to.
		AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
		AppHost.pump();
		// The message stays open under the gate until the gate is answered.
		assertFalse(message.isFinishing());
		AppHost.answerParentGate(true);
		assertTrue(message.isFinishing());
		assertEquals(ActivityStore.class.getName(), shadowOf(message).getNextStartedActivity().getComponent().getClassName());
	}

	/** A server in maintenance closes the store on the server's own message. */
	@Test
	public void maintenanceMessage() throws Exception
	{
		run.startApp();
		// The server answers every product list with its maintenance block.
		File data = Files.createTempDirectory("maintenance").toFile();
		// Every product list answer from this server carries the status block whose title, details
		// and header the message screen must show.
		Files.write(new File(data, "update.json").toPath(), ("{\"stat\":1,\"stat_message\":\"The store is closed for maintenance\","
				+ "\"stat_header\":\"Maintenance\",\"stat_details\":\"Back soon\",\"stat_but_txt\":\"OK\",\"stat_butt\":3,\"stat_url\":\"\"}").getBytes());
		// The first server is stopped and a second one serves the maintenance data; finally stops
		// it even when a check fails.
		run.server.stop();
		StubServer closed = AppHost.startServer(data);
		try
		{
			ActivityStore again = run.openStore();
			assertTrue(AppHost.runUntil(again::isFinishing, 20000));
			ActivityServerMessage maintenance = AppHost.startNext(again);
			assertEquals("The store is closed for maintenance", ((TextView) maintenance.findViewById(R.id.txtTitle)).getText().toString());
			assertEquals("Back soon", ((TextView) maintenance.findViewById(R.id.txtSummary)).getText().toString());
			assertEquals("Maintenance", maintenance.getTitle().toString());
		}
		finally
		{
			closed.stop();
		}
	}

	/**
	 * A paid product shows its Play price; buying asks first and ends unpaid at the billing
	 * stand-in, so nothing is downloaded. A product the Play account owns (set by the test) offers
	 * RESTORE, which asks the server for it without a purchase.
	 */
	@Test
	public void paidProduct()
	{
		String rhymes = P + "rhymes";
		// The billing helper reports this Play price for the product, and it becomes the button's
		// text.
		IabHelper.setProductDetailsForTest(new BillingProduct("$1.99", rhymes, "Rhymes", "Nursery rhymes", "USD"));
		TextView price = storiesButton(rhymes);
		assertEquals("$1.99", price.getText().toString());
		price.performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The purchase is over once the product leaves the processing list, and it has not been
		// installed.
		assertTrue(AppHost.runUntil(() -> !GettingProductsHelper.getInstance().isProductProcessing(rhymes), 10000));
		assertFalse(StoreRun.installed(rhymes));
	}

	/**
	 * An owned product (set by the test) is offered for RESTORE, which asks the server for its
	 * content without a purchase flow; the server grants it only to a device that bought it before.
	 */
	@Test
	public void ownedProductRestores()
	{
		String rhymes = P + "rhymes";
		// Marks the product as owned by the Play account with this token, so its button offers
		// RESTORE.
		IabHelper.setOwnedPurchaseForTest(rhymes, "token-1");
		TextView restore = storiesButton(rhymes);
		assertEquals("RESTORE", restore.getText().toString());
		restore.performClick();
		assertTrue(GettingProductsHelper.getInstance().isProductProcessing(rhymes));
		// The refused answer is seen as a "SARequestFinished_2" broadcast naming the product.
		assertTrue(AppHost.runUntil(() -> AppHost.broadcasts("SARequestFinished_2").stream()
				.anyMatch(answer -> rhymes.equals(answer.getStringExtra("SARequestName"))), 20000));
		// The server knows of no purchase by this device: the restore is refused.
		assertFalse(StoreRun.installed(rhymes));

		// Bought earlier on this device: the restore downloads and installs it.
		run.server.addOwner(rhymes, OpenUDID_manager.getOpenUDID());
		// The refused request leaves the request service on its own thread, after the product
		// leaves the process list; a tap before that would start no new request.
		assertTrue(AppHost.runUntil(() -> !GettingProductsHelper.getInstance().isProductProcessing(rhymes)
				&& SARequestService.getInstance().getRequest(rhymes) == null, 20000));
		restore.performClick();
		assertTrue(AppHost.runUntil(() -> StoreRun.installed(rhymes), 30000));
	}

	/** Starts the app, opens the store's stories page and returns the product's price or restore button. */
	private TextView storiesButton(String productId)
	{
		// Each caller starts its own app run, and the stories page is item 3 of the lessons pager.
		run.startApp();
		ActivityStore store = run.openStore();
		StoreRun.selectTab(store, 2);
		pager(store, R.id.lessons_pager).setCurrentItem(3);
		return StoreRun.row(store, FragmentStoreLessonStories.class, productId).findViewById(R.id.product_cell_button);
	}

	/**
	 * Collects the word texts of the details word list, skipping children that have no word text
	 * view.
	 */
	private static List<String> words(ActivityStoreProductDetails details)
	{
		List<String> words = new java.util.ArrayList<>();
		LinearLayout list = details.findViewById(R.id.store_details_words_list);
		for (int i = 0; i < list.getChildCount(); i++)
		{
			TextView word = list.getChildAt(i).findViewById(R.id.store_cell_word_text);
			if (word != null)
				words.add(word.getText().toString());
		}
		return words;
	}

	/**
	 * Taps a menu item of the store through its shadow, then pumps so the result is ready.
	 */
	static void clickMenu(ActivityStore store, int id)
	{
		shadowOf(store).clickMenuItem(id);
		AppHost.pump();
	}

	private static ViewPager pager(ActivityStore store, int id)
	{
		return store.findViewById(id);
	}

	private static List<String> navigation(ActivityStore store)
	{
		// The tab names come from the first Spinner in the store's view tree, read as strings.
		android.widget.SpinnerAdapter adapter = AppHost.find(store.getWindow().getDecorView(), android.widget.Spinner.class).getAdapter();
		String[] items = new String[adapter.getCount()];
		for (int i = 0; i < items.length; i++)
			items[i] = String.valueOf(adapter.getItem(i));
		return Arrays.asList(items);
	}
}
