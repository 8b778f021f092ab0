/*
 * Runs both curl directions in one activity. Each pass puts an old and a new frame into the
 * RelativeLayout that is the content view and starts the curl with a 100 ms duration. It then
 * advances the main looper until the end listener fires. Afterwards the new frame must be the
 * layout's only child.
 */
package com.zallerex.littlereader.help_classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The curl page transition between playback frames runs to its end: the new frame stays, the curl goes. */
@RunWith(RobolectricTestRunner.class)
public class AnimationHelperCurlTest
{
	@Test
	public void curlForwardAndBackEndWithTheNewView() throws Exception
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RelativeLayout root = new RelativeLayout(activity);
		activity.setContentView(root);

		for (boolean forward : new boolean[] { true, false })
		{
			View oldView = frame(activity, Color.RED);
			View newView = frame(activity, Color.BLUE);
			// Cleared so the second pass starts from its own two frames, not from whatever the
			// first curl left behind.
			root.removeAllViews();
			root.addView(oldView);
			root.addView(newView);
			// Runs the work posted by adding the views before the curl starts.
			shadowOf(Looper.getMainLooper()).idle();

			final boolean[] ended = { false };
			AnimationHelper.IAnimationListener listener = new AnimationHelper.IAnimationListener()
			{
				@Override
				public void onAnimationEnd()
				{
					ended[0] = true;
				}
			};
			if (forward)
				AnimationHelper.animateCurlNext(false, root, oldView, newView, listener, 100);
			else
				AnimationHelper.animateCurlPrev(false, root, oldView, newView, listener, 100);

			// The frames are timed by a wall-clock Timer that posts to the main looper.
			for (int i = 0; i < 500 && !ended[0]; i++)
			{
				// Real time must pass as well as looper time, since the Timer runs on the wall
				// clock. 500 rounds of 10 ms allow about 5 s for a 100 ms curl.
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			}
			assertTrue(ended[0]);
			assertEquals(1, root.getChildCount());
			assertSame(newView, root.getChildAt(0));
		}
	}

	private static View frame(Activity activity, int color)
	{
		View view = new View(activity);
		view.setBackgroundColor(color);
		// -1 is MATCH_PARENT, so each frame fills the root.
		view.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
		return view;
	}
}
