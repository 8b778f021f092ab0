/*
 * Drives a full cold start under Robolectric: it starts the stub server, launches the splash
 * activity with a launcher intent and follows it to the activity it starts next. It then waits for
 * the content manager to go idle, lists the visible text of that activity's window and renders the
 * window to a PNG. The server is stopped in a finally block, so a launch or wait that throws does
 * not leave it running.
 */
package com.zallerex.littlereader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallerex.littlereader.data_access_layer.content.ContentManager;
import com.zallerex.littlereader.ui.activities.ActivitySplash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The README's start command (left out of the test run): the app from its launcher on a fresh
 * device, against the stub server, until its home screen is ready; prints and pictures that screen.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test
	public void run() throws Exception
	{
		StubServer server = AppHost.startServer();
		try
		{
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			Activity splash = Robolectric.buildActivity(ActivitySplash.class, launcher).setup().get();
			Activity home = AppHost.startNext(splash);
			// The wait's result only chooses which message is printed. A timeout after 120000 ms
			// does not fail the run, so the screen is still listed and drawn as it stands.
			System.out.println("First run " + (AppHost.runUntil(() -> !ContentManager.isBusy(), 120000) ? "finished" : "still busy after 2 minutes"));
			// Runs the main-looper work still queued after the content work ends, so the screen
			// reflects it before it is read.
			ShadowLooper.idleMainLooper();

			View root = home.getWindow().getDecorView();
			System.out.println("Home screen shows:");
			print(root);
			// A window that was never laid out has a zero side, and createBitmap rejects zero, so
			// each side is at least 1.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/home.png");
			// FileOutputStream fails when the parent folder is missing, so the folder is created
			// first.
			png.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(png))
			{
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Picture saved to " + png.getAbsolutePath());
		}
		finally
		{
			server.stop();
		}
	}

	/**
	 * Walks depth-first; a view that is not VISIBLE is skipped along with its whole subtree, and
	 * empty texts are not printed.
	 */
	private static void print(View view)
	{
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
