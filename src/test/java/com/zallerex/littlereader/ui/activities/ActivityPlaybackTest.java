/*
 * Exercises ActivityPlayback, the screen with the Courses and Categories tabs, under Robolectric:
 * its options menu with the parent gate in front of each entry, the admin auto-forward of course
 * days, and opening products fetched from a stub store server. AppHost.pump and runUntil let
 * queued work run between steps, answerParentGate answers the gate raised by each guarded action,
 * and the started intent is then read off a shadow. The last test chains first-run content setup,
 * store requests through SARequestService and product imports before opening the imported products
 * from their notifications.
 */
package com.zallerex.littlereader.ui.activities;

import static com.zallerex.littlereader.presentation_module.PresentationHost.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.TextView;

import com.zallerex.littlereader.AppHost;
import com.zallerex.littlereader.AppTestRunner;
import com.zallerex.littlereader.StoreApi.GettingProductsHelper;
import com.zallerex.littlereader.StoreApi.SAProductMain;
import com.zallerex.littlereader.StoreApi.SARequestService;
import com.zallerex.littlereader.StoreApi.SAResponseProducts;
import com.zallerex.littlereader.StoreApi.StoreCommon;
import com.zallerex.littlereader.data_access_layer.ProviderProduct;
import com.zallerex.littlereader.data_access_layer.content.ContentManager;
import com.zallerex.littlereader.data_access_layer.content.IActionContext;
import com.zallerex.littlereader.entities.IEntity;
import com.zallerex.littlereader.entities.helpers.ChildProfileHelper;
import com.zallerex.littlereader.help_classes.Pathes;
import com.zallerex.littlereader.help_classes.SettingsHelper;
import com.zallerex.littlereader.help_classes.UrlHelper;
import com.zallerex.littlereader.intents.IntentCategoryDetails;
import com.zallerex.littlereader.intents.IntentPlayback;
import com.zallerex.littlereader.intents.IntentStore;
import com.zallerex.littlereader.intents.IntentWebBrowser;
import com.zallerex.littlereader.presentation_module.PresentationHost;
import com.zallerex.littlereader.ui.activities.Store.ActivityStore;
import com.zallerex.littlereader.ui.custom.ChildProfilesView;
import com.zallerex.littlereader.ui.custom.FragmentCourses;
import com.zallerex.littlereaderandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;


import stubserver.StubServer;

/** The lesson player's screen and menu; auto-forward days (admin). */
@RunWith(AppTestRunner.class)
public class ActivityPlaybackTest
{
	/**
	 * Ids of menu items the activity adds by number rather than by resource; they must match for
	 * findItem and performIdentifierAction.
	 */
	private static final int MENU_ABOUT = 101;
	private static final int MENU_FORUM = 102;
	private static final int MENU_AUTOFORWARD_DAYS = 103;

	/**
	 * Store, Settings, child profiles, Forum and About each open behind the parent gate; search
	 * shows on the Categories tab and finds lessons as the query is typed.
	 */
	@Test
	public void menuBehindParentGate() throws Exception
	{
		install("com.example.lrt.animals");
		// setup runs the activity through create, start and resume, so its options menu exists.
		ActivityPlayback activity = Robolectric.buildActivity(ActivityPlayback.class).setup().get();
		AppHost.pump();
		Menu menu = shadowOf(activity).getOptionsMenu();
		// The profile item's title is the current child's name.
		assertEquals(ChildProfileHelper.getCurrent().getChildName(), menu.findItem(R.id.menu_childprofile).getTitle().toString());
		// Search is hidden on the first tab, the Courses tab.
		assertFalse(menu.findItem(R.id.menu_search).isVisible());

		// a wrong number closes the gate, and nothing opens
		menu.performIdentifierAction(R.id.menu_store, 0);
		// getNextStartedActivity takes intents off Robolectric's queue, so null here means nothing
		// started after the wrong answer.
		AppHost.answerParentGate(false);
		assertNull(shadowOf(activity).getNextStartedActivity());
		menu.performIdentifierAction(R.id.menu_store, 0);
		AppHost.answerParentGate(true);
		IntentStore store = new IntentStore(shadowOf(activity).getNextStartedActivity());
		// Opened from the Courses tab, the store shows its Courses tab.
		assertEquals(ActivityStore.EStoreTabs.Courses, store.getShowTab());
		assertEquals("activityMenuTop", store.getPrevActivity());

		// The hardware menu key opens Settings, also behind the gate.
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		AppHost.answerParentGate(true);
		assertEquals(ActivitySettings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		menu.performIdentifierAction(MENU_FORUM, 0);
		AppHost.answerParentGate(true);
		Intent forum = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, forum.getAction());
		// The forum opens outside the app as an ACTION_VIEW of the community address.
		assertEquals(UrlHelper.getSpecialUrl(UrlHelper.EHtmlSpecialUrl.Community), forum.getDataString());

		menu.performIdentifierAction(MENU_ABOUT, 0);
		AppHost.answerParentGate(true);
		IntentWebBrowser about = new IntentWebBrowser(shadowOf(activity).getNextStartedActivity());
		// About opens in the in-app browser by its special url rather than by an address.
		assertEquals(UrlHelper.EHtmlSpecialUrl.About, about.getUrlSpecial());

		menu.performIdentifierAction(R.id.menu_childprofile, 0);
		AppHost.answerParentGate(true);
		Dialog profiles = ShadowDialog.getLatestDialog();
		assertTrue(profiles.isShowing());
		ChildProfilesView children = AppHost.find(profiles.getWindow().getDecorView(), ChildProfilesView.class);
		// One row, for the single child profile.
		assertEquals(1, ((ViewGroup) children.findViewById(R.id.llChildProfiles)).getChildCount());
		profiles.cancel();

		// the Categories tab shows search, and its store button opens the popular lessons
		activity.getActionBar().setSelectedNavigationItem(1);
		// The pump lets the tab change and its menu update run.
		AppHost.pump();
		MenuItem search = menu.findItem(R.id.menu_search);
		assertTrue(search.isVisible());
		// The action view is expanded before the query is typed.
		search.expandActionView();
		((SearchView) search.getActionView()).setQuery("ANI", false);
		final GridView found = (GridView) activity.getFragmentManager().findFragmentByTag(ActivityPlayback.CATEGORIES_TAG)
				.getView().findViewById(R.id.grid_search);
		assertEquals(View.VISIBLE, found.getVisibility());
		// Results arrive later, so the count is polled; "ANI" must find "Animals".
		assertTrue(AppHost.runUntil(() -> found.getAdapter().getCount() == 1, 5000));
		assertEquals("Animals", ((IEntity) found.getAdapter().getItem(0)).getName());
		search.collapseActionView();
		// Collapsing the search hides the result grid again.
		assertEquals(View.GONE, found.getVisibility());
		menu.performIdentifierAction(R.id.menu_store, 0);
		AppHost.answerParentGate(true);
		// Opened from the Categories tab, the store shows the popular lessons instead of courses.
		assertEquals(ActivityStore.EStoreTabs.Featured_Popular, new IntentStore(shadowOf(activity).getNextStartedActivity()).getShowTab());
	}

	/** With admin settings on, the menu's auto-forward moves one day every 3 seconds until it is turned off. */
	@Test
	public void autoForwardDays() throws Exception
	{
		install("com.example.lrt.course");
		// The admin settings are what add the auto-forward days item.
		SettingsHelper.getSettingsExtended().setExtUseAdminSettings(true);
		SettingsHelper.getSettingsExtended().save();
		ActivityPlayback activity = Robolectric.buildActivity(ActivityPlayback.class).setup().get();
		AppHost.pump();
		Menu menu = shadowOf(activity).getOptionsMenu();
		// onPrepareOptionsMenu is called directly so the titles match the current state.
		activity.onPrepareOptionsMenu(menu);
		// The title names what a press will do: it reads ON while auto-forward is off and OFF once
		// it runs.
		assertEquals("(A) ON - Auto-Forward Days", menu.findItem(MENU_AUTOFORWARD_DAYS).getTitle().toString());
		final FragmentCourses courses = (FragmentCourses) activity.getFragmentManager().findFragmentByTag(ActivityPlayback.COURSES_TAG);
		final TextView day = (TextView) courses.getView().findViewById(R.id.txtDay);
		assertEquals("Day 1", day.getText().toString());

		menu.performIdentifierAction(MENU_AUTOFORWARD_DAYS, 0);
		assertEquals("(A) OFF - Auto-Forward Days", menu.findItem(MENU_AUTOFORWARD_DAYS).getTitle().toString());
		// Five seconds cover one 3 s step to Day 2.
		assertTrue(PresentationHost.waitFor(() -> "Day 2".equals(day.getText().toString()), 5000));
		menu.performIdentifierAction(MENU_AUTOFORWARD_DAYS, 0);
		// Four seconds after turning it off is more than one step, so Day 3 must not come.
		assertFalse(PresentationHost.waitFor(() -> "Day 3".equals(day.getText().toString()), 4000));
	}

	/**
	 * Products got from the store (the server's free course and a lesson, downloaded and imported)
	 * open from their "imported" notifications: the course on the Courses tab, the single lesson on the
	 * Categories tab with its details.
	 */
	@Test
	public void openInstalledProducts() throws Exception
	{
		// the first run, as a user who declines the start pack
		assertTrue(AppHost.runUntil(() -> context() instanceof ContentManager.ContextConfirmDownloading, 20000));
		((ContentManager.ContextConfirmDownloading) context()).skip();
		// The run goes on only once the content manager is idle after the skip.
		assertTrue(AppHost.runUntil(() -> !ContentManager.isBusy(), 20000));
		GettingProductsHelper.start();
		// The server is stopped in finally so a failed download does not leave it running.
		StubServer server = AppHost.startServer();
		try
		{
			// a device with room for the downloads
			ShadowStatFs.registerStats(Pathes.getStoragePath(), 100000, 100000, 100000);
			get(StoreCommon.EStoreProductType.Course, "com.example.lrt.course");
			get(StoreCommon.EStoreProductType.Category, "com.example.lrt.animals");
		}
		finally
		{
			server.stop();
		}

		// The notification starts the playback screen from the application, so its intent is read
		// off the application's shadow.
		GettingProductsHelper.openProductFromNotification("com.example.lrt.course");
		Intent open = shadowOf(AppHost.app()).getNextStartedActivity();
		// A course opens on the Courses tab, whose index is 0.
		assertEquals(ActivityPlayback.COURSES_TAG, new IntentPlayback(open).getTabTag());
		ActivityPlayback activity = (ActivityPlayback) AppHost.start(open);
		assertEquals(0, activity.getActionBar().getSelectedNavigationIndex());
		FragmentCourses courses = (FragmentCourses) activity.getFragmentManager().findFragmentByTag(ActivityPlayback.COURSES_TAG);
		AppHost.pump();
		// The course name comes from the stub server's product data.
		assertEquals("First course", ((TextView) courses.getView().findViewById(R.id.txtCourse)).getText().toString());
		assertEquals("Day 1", ((TextView) courses.getView().findViewById(R.id.txtDay)).getText().toString());

		GettingProductsHelper.openProductFromNotification("com.example.lrt.animals");
		open = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(ActivityPlayback.CATEGORIES_TAG, new IntentPlayback(open).getTabTag());
		activity = (ActivityPlayback) AppHost.start(open);
		assertEquals(1, activity.getActionBar().getSelectedNavigationIndex());
		// A single lesson opens its details for a result on its own, with request code 10.
		ShadowActivity.IntentForResult details = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(10, details.requestCode);
		IntentCategoryDetails lesson = new IntentCategoryDetails(details.intent);
		assertEquals("Animals", lesson.getPresetName());
		// Both the lesson and its parent are named "Animals".
		assertEquals("Animals", lesson.getParentName());
	}

	/** The store's product list of that type, then its "Get" for one free product, to the end of its import. */
	private static void get(StoreCommon.EStoreProductType type, final String id)
	{
		// The cache key depends on the type, so the course and category lists are kept under
		// different names.
		final String name = "list" + type.value;
		Intent request = new Intent("SARequestSTART");
		request.putExtra("SARequestType", SARequestService.ESARequestType.Products.value);
		request.putExtra("SARequestProductType", type.value);
		request.putExtra("SARequestName", name);
		// The explicit class sends the request to SARequestService in the app.
		request.setClass(AppHost.app(), SARequestService.class);
		AppHost.app().startService(request);
		// The service stores its response under the given name; the wait ends once it is there.
		assertTrue(AppHost.runUntil(() -> SARequestService.getInstance().getCachedResponse().get(name) != null, 20000));
		SAProductMain product = null;
		// Keeps the last product in the list whose id matches.
		for (SAProductMain item : ((SAResponseProducts) SARequestService.getInstance().getCachedResponse().get(name)).getProducts())
			if (id.equals(item.getProductId()))
				product = item;
		// The three false flags are passed as they stand.
		GettingProductsHelper.processClickForProduct(product, false, false, false);
		// The import counts as done only when the product is cached and the helper is no longer
		// busy.
		assertTrue(AppHost.runUntil(() -> ProviderProduct.getCachedProducts().containsKey(id)
				&& !GettingProductsHelper.getInstance().isBusy(), 30000));
	}

	/**
	 * Captures the current action context and releases it at once, so each poll of context() ends
	 * without holding it; the caller gets the captured object.
	 */
	private static IActionContext context()
	{
		IActionContext context = ContentManager.captureActionContext();
		ContentManager.releaseContext();
		return context;
	}
}
