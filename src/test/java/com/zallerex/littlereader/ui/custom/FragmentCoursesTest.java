package com.zallerex.littlereader.ui.custom;

import static com.zallerex.littlereader.presentation_module.PresentationHost.install;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallerex.littlereader.AppHost;
import com.zallerex.littlereader.AppTestRunner;
import com.zallerex.littlereader.data_access_layer.AdapterLessons;
import com.zallerex.littlereader.data_access_layer.ProviderFolder;
import com.zallerex.littlereader.data_access_layer.ProviderPreset;
import com.zallerex.littlereader.entities.Preset;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.intents.IntentPlayForm;
import com.zallerex.littlereader.presentation_module.PresentationHost;
import com.zallerex.littlereader.presentation_module.PresentationInfo;
import com.zallerex.littlereader.ui.activities.ActivityPlayForm;
import com.zallerex.littlereader.ui.activities.ActivityPlayback;
import com.zallerex.littlereaderandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 3.1-3.5: the Courses tab of the lesson player, on the stub server's course pack. */
@RunWith(AppTestRunner.class)
public class FragmentCoursesTest
{
	/**
	 * 3.1 the day's lessons and play from the selected one; 3.2 days by buttons and swipes, kept for the
	 * child when the player is left.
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
		assertEquals(2, lessons.getCount());
		assertEquals("Session 1", ((AdapterLessons) lessons.getAdapter()).getItem(0).getName());
		assertEquals("Lesson 1", ((AdapterLessons) lessons.getAdapter()).getItem(1).getName());
		assertFalse(fragment.getView().findViewById(R.id.btnPrev).isEnabled());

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

		// next day by button, the one after by a swipe to the left; no day after the last
		fragment.getView().findViewById(R.id.btnNext).performClick();
		settle();
		assertEquals("Day 2", text(fragment, R.id.txtDay));
		swipe(fragment, -300);
		assertEquals("Day 3", text(fragment, R.id.txtDay));
		assertFalse(fragment.getView().findViewById(R.id.btnNext).isEnabled());
		assertEquals("Lesson 3", ((AdapterLessons) lessons.getAdapter()).getItem(1).getName());
		swipe(fragment, 300);
		assertEquals("Day 2", text(fragment, R.id.txtDay));

		// the day is the child's: a new player opens on it
		controller.pause().stop().destroy();
		activity = Robolectric.buildActivity(ActivityPlayback.class).setup().get();
		assertEquals("Day 2", text(courses(activity), R.id.txtDay));
	}

	static FragmentCourses courses(ActivityPlayback activity)
	{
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
		PresentationHost.waitFor(() -> false, 600);
	}

	/** A quick horizontal swipe by dx pixels over the lessons. */
	static void swipe(FragmentCourses fragment, int dx)
	{
		View panel = fragment.getView().findViewById(R.id.touchablePanel);
		float x = panel.getWidth() / 2f - dx / 2f, y = panel.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		panel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x + dx / 2f, y, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
		settle();
	}
}
