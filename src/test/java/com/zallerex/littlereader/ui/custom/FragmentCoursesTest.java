/*
 * Exercises the lesson player's Courses fragment on the course pack PresentationHost installs. In
 * that pack, days hold sessions and sessions hold lessons. Tests build ActivityPlayback with
 * Robolectric, get the fragment by tag after a pump, and act on its views. Results are then read
 * back from ProviderFolder and ProviderPreset rather than from the UI. The static helpers at the
 * end are shared with ChildProfilesViewTest, which imports courses, settle and text.
 */
package com.zallerex.littlereader.ui.custom;

import static com.zallerex.littlereader.presentation_module.PresentationHost.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zallerex.littlereader.AppHost;
import com.zallerex.littlereader.AppTestRunner;
import com.zallerex.littlereader.data_access_layer.AdapterLessons;
import com.zallerex.littlereader.data_access_layer.DbHelper;
import com.zallerex.littlereader.data_access_layer.DbProductHelper;
import com.zallerex.littlereader.data_access_layer.ProviderFolder;
import com.zallerex.littlereader.data_access_layer.ProviderPreset;
import com.zallerex.littlereader.entities.Preset;
import com.zallerex.littlereader.entities.Word;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.intents.IntentPlayForm;
import com.zallerex.littlereader.intents.IntentStore;
import com.zallerex.littlereader.presentation_module.PresentationHost;
import com.zallerex.littlereader.presentation_module.PresentationInfo;
import com.zallerex.littlereader.ui.activities.ActivityPlayback;
import com.zallerex.littlereader.ui.activities.Store.ActivityStore;
import com.zallerex.littlereaderandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** The Courses tab of the lesson player, on the stub server's course pack. */
@RunWith(AppTestRunner.class)
public class FragmentCoursesTest
{
	/**
	 * The day's lessons, play from the selected one (button or double tap) and the session's
	 * statistics sent back; days by buttons and swipes, kept for the child when the player is left.
	 */
	@Test
	public void dayLessonsPlayAndMoveBetweenDays() throws Exception
	{
		install("com.example.lrt.course");
		Preset lesson1 = PresentationHost.preset(Common.EPresetType.COURSE, "Lesson 1");
		ActivityController<ActivityPlayback> controller = Robolectric.buildActivity(ActivityPlayback.class).setup();
		ActivityPlayback activity = controller.get();
		FragmentCourses fragment = courses(activity);
		assertEquals("First course", text(fragment, R.id.txtCourse));
		assertEquals("Day 1", text(fragment, R.id.txtDay));
		ListView lessons = (ListView) fragment.getView().findViewById(R.id.lbLessons);
		// Day 1 lists two items, its session first and then its lesson; btnPrev is disabled on the
		// first day.
		assertEquals(2, lessons.getCount());
		assertEquals("Session 1", ((AdapterLessons) lessons.getAdapter()).getItem(0).getName());
		assertEquals("Lesson 1", ((AdapterLessons) lessons.getAdapter()).getItem(1).getName());
		assertFalse(fragment.getView().findViewById(R.id.btnPrev).isEnabled());

		// Play starts the presentation for a result. The intent carries one preset, lesson 1,
		// marked as a course lesson, in DEFAULT mode, with a UUID and a Messenger for the
		// presentation to call back.
		fragment.getView().findViewById(R.id.btnPlay).performClick();
		ShadowActivity.IntentForResult play = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(10, play.requestCode);
		assertEquals("LRPresentataionAction", play.intent.getAction());
		IntentPlayForm form = new IntentPlayForm(play.intent);
		assertEquals(1, form.getPresetInfo().size());
		assertEquals(lesson1.getId(), form.getPresetInfo().get(0).getId());
		assertTrue(form.getPresetInfo().get(0).isCourse());
		assertEquals(PresentationInfo.EPlayMode.DEFAULT, form.getPlayMode());
		assertNotNull(form.getPresentationUUID());
		assertNotNull(form.getMessenger());
		// back from the presentation: it has marked the lesson and asks for the session's statistics
		lesson1.getPStatistics().setUsingState(Common.EUsingState.COMPLETE);
		new ProviderPreset().updateStatistic(Collections.singletonList(lesson1));
		Message statistics = Message.obtain(null, -10, lesson1.getParentId(), 0);
		form.getMessenger().send(statistics);
		AppHost.pump();
		assertEquals(Common.EUsingState.COMPLETE, state(lesson1.getParentId()));
		assertEquals(Common.EUsingState.COMPLETE, state(day(lesson1)));

		// next day by button, the one after by a swipe to the left; no day after the last
		fragment.getView().findViewById(R.id.btnNext).performClick();
		settle();
		assertEquals("Day 2", text(fragment, R.id.txtDay));
		swipe(fragment, -300);
		assertEquals("Day 3", text(fragment, R.id.txtDay));
		assertFalse(fragment.getView().findViewById(R.id.btnNext).isEnabled());
		assertEquals("Lesson 3", ((AdapterLessons) lessons.getAdapter()).getItem(1).getName());
		// a double tap on the selected lesson plays too
		lessons.performItemClick(lessons.getChildAt(1), 1, lessons.getItemIdAtPosition(1));
		lessons.performItemClick(lessons.getChildAt(1), 1, lessons.getItemIdAtPosition(1));
		play = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PresentationHost.preset(Common.EPresetType.COURSE, "Lesson 3").getId(), new IntentPlayForm(play.intent).getPresetInfo().get(0).getId());
		// A positive dx swipes right, back one day.
		swipe(fragment, 300);
		assertEquals("Day 2", text(fragment, R.id.txtDay));

		// the day is the child's: a new player opens on it
		controller.pause().stop().destroy();
		activity = Robolectric.buildActivity(ActivityPlayback.class).setup().get();
		assertEquals("Day 2", text(courses(activity), R.id.txtDay));
	}

	/** In landscape the selected lesson's words show beside the lessons; the chooser lays its courses out in a column. */
	@Test
	@Config(qualifiers = "land")
	public void landscapeShowsWords() throws Exception
	{
		install("com.example.lrt.course");
		ActivityPlayback activity = Robolectric.buildActivity(ActivityPlayback.class).setup().get();
		FragmentCourses fragment = courses(activity);
		final ListView words = (ListView) fragment.getView().findViewById(R.id.lbWords);
		// The words list fills asynchronously, hence the polls; Day 1's lesson has one word,
		// "sun".
		assertTrue(AppHost.runUntil(() -> words.getCount() == 1, 5000));
		assertEquals("sun", ((Word) words.getItemAtPosition(0)).getTitle());

		// A tap on the day header opens the course/day chooser dialog.
		fragment.getView().findViewById(R.id.spnrDayCourses).performClick();
		AppHost.pump();
		CoursesDaysView chooser = AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), CoursesDaysView.class);
		assertEquals(LinearLayout.VERTICAL, ((LinearLayout) chooser.findViewById(R.id.llCourses)).getOrientation());
		final ListView days = (ListView) chooser.findViewById(R.id.listDays);
		// The days load asynchronously too; an item click on position 1 picks Day 2, and the words
		// change to "moon".
		assertTrue(AppHost.runUntil(() -> days.getCount() == 3, 5000));
		days.performItemClick(null, 1, days.getItemIdAtPosition(1));
		AppHost.pump();
		assertEquals("Day 2", text(fragment, R.id.txtDay));
		assertTrue(AppHost.runUntil(() -> words.getCount() == 1 && "moon".equals(((Word) words.getItemAtPosition(0)).getTitle()), 5000));
	}

	/**
	 * A lesson, the day and, in the course/day chooser, earlier days and the whole course are
	 * marked played or unplayed, down to their sessions and lessons and up to their day; a day picked
	 * there is shown; its "Download more" opens the store's courses behind the parent gate.
	 */
	@Test
	public void markPlayedAndChooseDay() throws Exception
	{
		install("com.example.lrt.course");
		Preset lesson1 = PresentationHost.preset(Common.EPresetType.COURSE, "Lesson 1");
		Preset lesson3 = PresentationHost.preset(Common.EPresetType.COURSE, "Lesson 3");
		ActivityPlayback activity = Robolectric.buildActivity(ActivityPlayback.class).setup().get();
		FragmentCourses fragment = courses(activity);
		ListView lessons = (ListView) fragment.getView().findViewById(R.id.lbLessons);

		// The long-click listener is called directly with lesson 1's id, which opens the
		// quick-action popup.
		lessons.getOnItemLongClickListener().onItemLongClick(lessons, lessons.getChildAt(1), 1, lesson1.getId());
		quickAction(activity.getString(R.string.mark_played));
		assertEquals(Common.EUsingState.COMPLETE, presetState(lesson1));
		assertEquals(Common.EUsingState.COMPLETE, state(lesson1.getParentId()));
		assertEquals(Common.EUsingState.COMPLETE, state(day(lesson1)));

		View header = fragment.getView().findViewById(R.id.spnrDayCourses);
		// A long click on the day header marks the whole day unplayed, carrying NEVER down to the
		// session and the lesson.
		header.performLongClick();
		quickAction(activity.getString(R.string.mark_unplayed));
		assertEquals(Common.EUsingState.NEVER, presetState(lesson1));
		assertEquals(Common.EUsingState.NEVER, state(lesson1.getParentId()));
		assertEquals(Common.EUsingState.NEVER, state(day(lesson1)));

		header.performClick();
		AppHost.pump();
		CoursesDaysView chooser = AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), CoursesDaysView.class);
		final ListView days = (ListView) chooser.findViewById(R.id.listDays);
		// The wait also covers the third row's view, which the long click needs.
		assertTrue(AppHost.runUntil(() -> days.getCount() == 3 && days.getChildAt(2) != null, 5000));
		days.getOnItemLongClickListener().onItemLongClick(days, days.getChildAt(2), 2, days.getItemIdAtPosition(2));
		// Marking day 3 "played before" completes the earlier days, lesson 2's day 2 and day 1,
		// but leaves day 3 unplayed.
		quickAction(activity.getString(R.string.mark_played_before));
		// the presets are written last
		final Preset lesson2 = PresentationHost.preset(Common.EPresetType.COURSE, "Lesson 2");
		assertTrue(AppHost.runUntil(() -> presetState(lesson2) == Common.EUsingState.COMPLETE, 5000));
		assertEquals(Common.EUsingState.COMPLETE, state(day(lesson1)));
		assertEquals(Common.EUsingState.COMPLETE, state(lesson2.getParentId()));
		assertEquals(Common.EUsingState.NEVER, presetState(lesson3));
		assertEquals(Common.EUsingState.NEVER, state(day(lesson3)));

		// The chooser shows two tiles: the course at index 0 and "Download more" at index 1.
		ViewGroup tiles = (ViewGroup) chooser.findViewById(R.id.llCourses);
		assertEquals(2, tiles.getChildCount());
		tiles.getChildAt(0).findViewById(R.id.rootLayout).performLongClick();
		// The main looper is advanced by 10 ms after the long click, before the popup is read.
		ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		quickAction(activity.getString(R.string.mark_unplayed));
		assertTrue(AppHost.runUntil(() -> presetState(lesson2) == Common.EUsingState.NEVER, 5000));
		assertEquals(Common.EUsingState.NEVER, state(day(lesson2)));

		// Picking day 3 in the chooser shows it, with lesson 3 at position 1.
		days.performItemClick(days.getChildAt(2), 2, days.getItemIdAtPosition(2));
		AppHost.pump();
		assertEquals("Day 3", text(fragment, R.id.txtDay));
		assertEquals(lesson3.getId(), lessons.getItemIdAtPosition(1));

		header.performClick();
		AppHost.pump();
		tiles = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.llCourses);
		// The "Download more" tile opens the store on its Courses tab once the gate is passed,
		// naming FragmentCourses as the previous activity.
		tiles.getChildAt(1).performClick();
		AppHost.answerParentGate(true);
		IntentStore store = new IntentStore(shadowOf(activity).getNextStartedActivity());
		assertEquals(ActivityStore.EStoreTabs.Courses, store.getShowTab());
		assertEquals("FragmentCourses", store.getPrevActivity());
	}

	/** No course installed: the notice's "Get courses" opens the store's courses behind the parent gate. */
	@Test
	public void noCourseGetCourses()
	{
		// the bundled empty library, as the first run's "Skip" leaves it
		DbHelper.resetDb();
		// Resetting both databases leaves no course, so the fragment shows its notice.
		DbProductHelper.resetDb();
		ActivityPlayback activity = Robolectric.buildActivity(ActivityPlayback.class).setup().get();
		FragmentCourses fragment = courses(activity);
		View notice = fragment.getView().findViewById(R.id.notifyRoot);
		assertEquals(View.VISIBLE, notice.getVisibility());

		notice.findViewById(R.id.btnGetCourses).performClick();
		// A refused gate starts nothing; the same button then passes the gate on a second try.
		AppHost.answerParentGate(false);
		assertNull(shadowOf(activity).getNextStartedActivity());
		notice.findViewById(R.id.btnGetCourses).performClick();
		AppHost.answerParentGate(true);
		IntentStore store = new IntentStore(shadowOf(activity).getNextStartedActivity());
		assertEquals(ActivityStore.EStoreTabs.Courses, store.getShowTab());
		assertEquals("FragmentCourses", store.getPrevActivity());
	}


	/** Taps the item of that title in the quick-action popup shown last. */
	static void quickAction(String title)
	{
		// Clicks every child whose text matches the title, then pumps. The popup's children must
		// all be TextViews, or the cast fails.
		PopupWindow popup = shadowOf(AppHost.app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ViewGroup items = (ViewGroup) popup.getContentView();
		for (int i = 0; i < items.getChildCount(); i++)
			if (title.equals(((TextView) items.getChildAt(i)).getText().toString()))
				items.getChildAt(i).performClick();
		AppHost.pump();
	}

	static Common.EUsingState state(int folderId)
	{
		// Reads the folder's state back from the database rather than from the fragment's objects.
		return new ProviderFolder().getById(folderId, false).getPStatistics().getUsingState();
	}

	static Common.EUsingState presetState(Preset preset)
	{
		return new ProviderPreset().getById(preset.getId(), false).getPStatistics().getUsingState();
	}

	/** The day of a course lesson (lesson, session, day). */
	static int day(Preset lesson)
	{
		// A lesson's parent is its session, and the session's parent is its day.
		return new ProviderFolder().getById(lesson.getParentId(), false).getParentId();
	}

	static FragmentCourses courses(ActivityPlayback activity)
	{
		// The pump lets the player add its fragments before the lookup by tag.
		AppHost.pump();
		return (FragmentCourses) activity.getFragmentManager().findFragmentByTag(ActivityPlayback.COURSES_TAG);
	}

	static String text(FragmentCourses fragment, int id)
	{
		return ((TextView) fragment.getView().findViewById(id)).getText().toString();
	}

	/** Lets the day's slide animation end. */
	static void settle()
	{
		// The condition never holds, so waitFor waits out its whole 600 ms limit.
		PresentationHost.waitFor(() -> false, 600);
	}

	/** A quick horizontal swipe by dx pixels over the lessons. */
	static void swipe(FragmentCourses fragment, int dx)
	{
		View panel = fragment.getView().findViewById(R.id.touchablePanel);
		// The swipe starts half of dx before the panel's centre, so it is centred. Down, move and
		// up come at 0, 50 and 100 ms. A negative dx swipes left, to the next day.
		float x = panel.getWidth() / 2f - dx / 2f, y = panel.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		panel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x + dx / 2f, y, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
		settle();
	}
}
