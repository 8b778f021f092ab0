/*
 * Static helpers for the presentation tests. install must run first in a test: it gets past the
 * app's first-run content prompt, starts the store download helper, zips a pack from the stub
 * server's data and imports it, asserting an OK result. After that, preset finds imported presets
 * by name and intent builds a play request. The view helpers find the current control and frame,
 * send touches and check players. waitFor advances the main looper and real time together, so
 * background timers make progress too.
 */
package com.zallerex.littlereader.presentation_module;

import static com.zallerex.littlereader.AppHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zallerex.littlereader.AppHost;
import com.zallerex.littlereader.StoreApi.GettingProductsHelper;
import com.zallerex.littlereader.data_access_layer.ProviderPreset;
import com.zallerex.littlereader.data_access_layer.content.ContentManager;
import com.zallerex.littlereader.data_access_layer.content.IActionContext;
import com.zallerex.littlereader.entities.Preset;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.import_content.ActionImport;
import com.zallerex.littlereader.intents.IntentImport;
import com.zallerex.littlereader.intents.IntentPlayForm;
import com.zallerex.littlereader.media_player.EPlayerState;
import com.zallerex.littlereader.presentation_module.common.PlayControl;
import com.zallerex.littlereader.presentation_module.playback_lr.FrameViewBase;
import com.zallerex.littlereader.presentation_module.playback_lr.IUIFrameViewListener;
import com.zallerex.littlereader.ui.activities.ActivityPlayForm;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * What the presentation tests share: content from the stub server's packs put on the device through
 * the app's own import, the presentation started with the intent the app sends, and time that passes
 * for the app's timers, animations and players.
 */
public final class PresentationHost
{
	/** Length of every sound and video, as the players report it. */
	public static final int MEDIA_MS = 400;

	private PresentationHost()
	{
	}

	/**
	 * Finishes the app's first run as a user who declines the start pack, then zips
	 * stubs/server/data/content/<id> and imports it with ActionImport as the store does after a download.
	 */
	public static void install(String id) throws Exception
	{
		// Set before any player exists, so every player created in the test reports MEDIA_MS as
		// its duration, whatever its source.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(MEDIA_MS, 0));
		// Waits up to 20 s for the prompt offering the start pack. Declining it with skip must
		// then leave the content manager idle before the import begins.
		assertTrue(AppHost.runUntil(() -> context() instanceof ContentManager.ContextConfirmDownloading, 20000));
		((ContentManager.ContextConfirmDownloading) context()).skip();
		assertTrue(AppHost.runUntil(() -> !ContentManager.isBusy(), 20000));
		// The store's download helper, which an import reports to, as when the home screen has started it.
		GettingProductsHelper.start();
		// Polled until the helper's instance exists, for up to 5 s.
		assertTrue(AppHost.runUntil(() -> GettingProductsHelper.getInstance() != null, 5000));

		// A relative path, resolved against the working directory, so the tests must run where
		// stubs/ lies.
		File folder = new File("stubs/server/data/content", id);
		File zip = new File(AppHost.app().getCacheDir(), id + ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
		{
			// Files.walk also yields folders, so only files get entries. Each is named by its path
			// relative to the pack folder, with '/' separators as zip entries use.
			for (File file : Files.walk(folder.toPath()).map(p -> p.toFile()).filter(File::isFile).toArray(File[]::new))
			{
				out.putNextEntry(new ZipEntry(folder.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/')));
				out.write(Files.readAllBytes(file.toPath()));
				out.closeEntry();
			}
		}
		// A one-element array lets the handler lambda store the result. MIN_VALUE stays there if
		// no IMPORT_RESULT arrives, and the assertion then fails.
		final int[] result = { Integer.MIN_VALUE };
		IntentImport intent = new IntentImport();
		intent.setFilePath(zip.getAbsolutePath());
		intent.setProductId(id);
		intent.setMessenger(new Messenger(new Handler(Looper.getMainLooper(), (Message msg) ->
		{
			// Only IMPORT_RESULT carries the outcome, in arg2; every other message is consumed and
			// ignored.
			if (msg.what == ActionImport.IMPORT_RESULT)
				result[0] = msg.arg2;
			return true;
		})));
		// Idling the main looper afterward delivers any result the import posted to the messenger
		// before the check.
		new ActionImport(intent).execute();
		ShadowLooper.idleMainLooper();
		assertEquals(ActionImport.IMPORT_RESULT_OK, result[0]);
	}

	/**
	 * Captures the content manager's current action context and releases it at once, so polling
	 * never keeps it held.
	 */
	private static IActionContext context()
	{
		IActionContext context = ContentManager.captureActionContext();
		ContentManager.releaseContext();
		return context;
	}

	/** The installed preset of that type and name. */
	public static Preset preset(Common.EPresetType type, String name)
	{
		// Returns the first match, so two presets with the same type and name would hide the later
		// one.
		for (Preset preset : new ProviderPreset().getByType(type, false))
			if (preset.getName().equals(name))
				return preset;
		throw new AssertionError("no preset " + name);
	}

	/** The intent a play panel sends for one preset. */
	public static IntentPlayForm intent(int presetId, int gameId, PresentationInfo.EPlayMode mode)
	{
		IntentPlayForm intent = new IntentPlayForm();
		intent.setGameId(gameId);
		intent.setPlayMode(mode);
		List<PresetInfo> presets = new ArrayList<>();
		presets.add(new PresetInfo(presetId, 0));
		intent.setPresetInfo(presets);
		// A fresh UUID on each call gives every presentation its own id.
		intent.setPresentationUUID(UUID.randomUUID().toString());
		return intent;
	}

	/** Lets time pass, for the main looper's clock and for the app's timer threads alike, until the condition holds. */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMillis)
	{
		// The deadline is in wall-clock time because each round also sleeps in real time.
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				return false;
			// Each round runs pending app work, advances the main looper by 20 ms of virtual time
			// and sleeps 20 ms of real time, so the looper's clock and the timer threads move
			// roughly in step.
			AppHost.pump();
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				// An interrupt ends the wait as a failure.
				return false;
			}
		}
		return true;
	}

	/** The play control the presentation shows now (lesson, game or "tap to continue" panel). */
	public static PlayControl control(ActivityPlayForm form)
	{
		return find(form.getWindow().getDecorView(), PlayControl.class);
	}

	/** The frame view that is on top of the play control, or null. */
	public static FrameViewBase frame(ActivityPlayForm form)
	{
		PlayControl control = control(form);
		if (control == null)
			return null;
		// Frames sit under the control's first child. Later children are drawn over earlier ones,
		// so the scan runs from the last child back.
		ViewGroup root = (ViewGroup) control.getChildAt(0);
		for (int i = root.getChildCount() - 1; i >= 0; i--)
			if (root.getChildAt(i) instanceof FrameViewBase)
				return (FrameViewBase) root.getChildAt(i);
		return null;
	}

	/** A one-finger tap in the middle of the screen, through the presentation's gesture filter. */
	public static void tap(ActivityPlayForm form)
	{
		touch(form, 0, 0);
	}

	/** A one-finger swipe by dx, dy pixels in 100 ms from the middle of the screen. */
	public static void swipe(ActivityPlayForm form, int dx, int dy)
	{
		touch(form, dx, dy);
	}

	private static void touch(ActivityPlayForm form, int dx, int dy)
	{
		View root = form.getWindow().getDecorView();
		// Starts at the centre of the window; a tap is the same gesture with zero offset.
		float x = root.getWidth() / 2f, y = root.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		form.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		// One move at half the offset after 50 ms, then the up at the full offset after 100 ms, so
		// the gesture filter sees one 100 ms stroke.
		form.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x + dx / 2f, y + dy / 2f, 0));
		form.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		// Idled so work the gesture posts to the main looper is done before the caller checks.
		ShadowLooper.idleMainLooper();
	}

	/** Whether the control's player of that file has been started. */
	public static boolean started(PlayControl control, String file)
	{
		// True only while the player's state is exactly Started; a player in any other state
		// counts as not started.
		return ((IUIFrameViewListener) control).getPlayer(file, false).getState() == EPlayerState.Started;
	}

}
