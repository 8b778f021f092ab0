/*
 * Checks that ActivitySplash starts ActivityHome, finishes itself and installs an ExceptionHelper
 * as the default uncaught exception handler.
 */
package com.zallerex.littlereader.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zallerex.littlereader.AppTestRunner;
import com.zallerex.littlereader.help_classes.ExceptionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The launcher hands on to the home screen and installs the error reporter. */
@RunWith(AppTestRunner.class)
public class ActivitySplashTest
{
	@Test
	public void launchOpensHomeAndBindsErrorReporter()
	{
		// The handler is process-wide, so the old one is kept and restored in finally, keeping the
		// splash's handler out of later tests.
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		try
		{
			ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();

			Intent next = shadowOf(splash).getNextStartedActivity();
			assertEquals(ActivityHome.class.getName(), next.getComponent().getClassName());
			assertTrue(splash.isFinishing());
			// The check is on the default handler itself, which the splash replaces while it is
			// built.
			assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHelper);
		}
		finally
		{
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}
}
