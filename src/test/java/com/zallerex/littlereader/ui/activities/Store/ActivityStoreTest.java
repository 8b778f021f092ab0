package com.zallerex.littlereader.ui.activities.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.zallerex.littlereader.AppHost;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** Jobs 7.1 to 7.11: the store opened from home, against the stub server. */
@RunWith(AppTestRunner.class)
public class ActivityStoreTest
{
	private static final String P = "com.example.lrt.";
	private StoreRun run;

	@Before
	public void setUp() throws Exception
	{
		run = new StoreRun();
		run.startApp();
	}

	@After
	public void tearDown()
	{
		run.stop();
	}

	/**
	 * 7.1 to 7.4 and 7.9: the store asks about the account once, lists courses, the three featured
	 * lists and the five lesson lists (the "Other" one in pages of 12), and a refresh asks again.
	 */
	@Test
	public void browseTabs()
	{
		ActivityStore store = run.openStore();
		AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(question.isShowing());
		question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(Arrays.asList("Courses", "Featured", "Lessons", "Downloads"), navigation(store));

		assertEquals(Arrays.asList(P + "course"), StoreRun.products(store, ActivityStoreCourse.class));

		StoreRun.selectTab(store, 1);
		assertEquals(Arrays.asList(P + "animals", P + "home"), StoreRun.products(store, ActivityStoreFeaturedNews.class));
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
		List<String> other = StoreRun.products(store, FragmentStoreLessonOther.class);
		assertEquals(12, other.size());
		// Scrolling to the end asks for the next page.
		ListView list = StoreRun.find(store.getWindow().getDecorView(), FragmentStoreLessonOther.class).findViewById(R.id.store_fragmentlist_listView);
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		AppHost.runUntil(() -> StoreRun.products(store, FragmentStoreLessonOther.class).size() == 13, 20000);
		assertEquals(13, StoreRun.products(store, FragmentStoreLessonOther.class).size());

		// 7.9: the refresh drops the cached pages and asks the server again.
		Object before = SARequestService.getInstance().getCachedResponse().get("SARequestStore_LessonOther");
		shadowMenu(store, R.id.menu_store_refresh);
		AppHost.runUntil(() -> SARequestService.getInstance().getCachedResponse().get("SARequestStore_LessonOther") != null
				&& SARequestService.getInstance().getCachedResponse().get("SARequestStore_LessonOther") != before, 20000);
		System.out.println(SARequestService.getInstance().getCachedResponse().keySet());
		assertEquals(12, StoreRun.products(store, FragmentStoreLessonOther.class).size());
	}

	private static void shadowMenu(ActivityStore store, int id)
	{
		org.robolectric.Shadows.shadowOf(store).clickMenuItem(id);
		AppHost.pump();
	}

	private static ViewPager pager(ActivityStore store, int id)
	{
		return store.findViewById(id);
	}

	private static List<String> navigation(ActivityStore store)
	{
		android.widget.SpinnerAdapter adapter = StoreRun.find(store.getWindow().getDecorView(), android.widget.Spinner.class).getAdapter();
		String[] items = new String[adapter.getCount()];
		for (int i = 0; i < items.length; i++)
			items[i] = String.valueOf(adapter.getItem(i));
		return Arrays.asList(items);
	}
}
