/*
 * Drives the app from the launcher through ActivitySplash to home under Robolectric, with the stub
 * server standing in for the content server. ContentManager runs first-run setup in the
 * background, so most tests poll its busy flag or the latest dialog with runUntil and press dialog
 * buttons to retry, skip or reset. Tests after the first run call skipFirstRun to get an empty
 * library quickly. They then set SettingsHelper values before launch to steer home into What's
 * New, the rate prompt, skip home or the background checks. The helpers at the end launch, wait
 * for dialogs, drain started intents and build touch events.
 */
package com.zallerex.littlereader.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zallerex.littlereader.AppHost;
import com.zallerex.littlereader.AppTestRunner;
import com.zallerex.littlereader.data_access_layer.DbHelper;
import com.zallerex.littlereader.data_access_layer.DbTemporary;
import com.zallerex.littlereader.data_access_layer.app_state.AppState;
import com.zallerex.littlereader.data_access_layer.app_state.MigrationVersion;
import com.zallerex.littlereader.data_access_layer.content.ContentManager;
import com.zallerex.littlereader.data_access_layer.content.IActionContext;
import com.zallerex.littlereader.help_classes.SettingsHelper;
import com.zallerex.littlereader.help_classes.UrlHelper;
import com.zallerex.littlereader.intents.IntentWebBrowser;
import com.zallerex.littlereader.ui.activities.Store.ActivityStore;
import com.zallerex.littlereaderandroid.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubserver.StubServer;

/** The app's start and its home screen: first run, later starts, quick tour, What's New, the buttons. */
@RunWith(AppTestRunner.class)
public class ActivityHomeTest
{
	@Rule
	public final AppHost.ServerRule stub = new AppHost.ServerRule();

	/** The launcher hands on to home, which fetches the start pack from the server and installs it. */
	@Test
	public void firstRunFetchesAndInstallsStartPack()
	{
		// The first launch starts the download by itself; the test only waits, for up to 60000 ms,
		// for ContentManager to go idle.
		ActivityHome home = launch();
		assertTrue(AppHost.runUntil(() -> !ContentManager.isBusy(), 60000));

		// The download path (not the skip path) remembered the pack's length and removed the zip once unpacked.
		assertTrue(AppState.getContentLength() > 0);
		// The pack is downloaded to content.zip in the cache dir; afterwards the zip must be gone
		// and the initialization state back to NONE.
		assertFalse(new File(AppHost.app().getCacheDir(), "content.zip").exists());
		assertEquals(AppState.EInitializationState.NONE, AppState.getInitializationState());
		assertTrue(DbHelper.isExists());
		// The media library gets a .nomedia file, and the quick tour pages are extracted to the
		// path UrlHelper gives.
		assertTrue(new File(ContentManager.getMediaLibraryPath(), ".nomedia").exists());
		assertTrue(new File(UrlHelper.getQuickTourFile(0).replace("file://", "")).exists());
		// The quick tour opened once, during the first run.
		assertTrue(started(home, ActivityQuickTour.class));
		assertFalse(SettingsHelper.getSettingsUtils().isFirstStart());
		// The window must not keep the screen on once setup is done.
		assertFalse(home.getWindow().getDecorView().getKeepScreenOn());
	}

	/** Offline and on a failed download: Retry asks again, Skip installs the bundled empty library. */
	@Test
	public void offlineAndFailedDownloadOfferRetryAndSkip()
	{
		// The active network is kept so it can be restored; setting it to null makes the app see
		// no connection.
		ConnectivityManager connectivity = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		launch();
		AlertDialog dialog = waitForDialog(R.string.lrt_requires_an_internet);
		// With no network, Retry brings the same offline dialog back, and ContentManager stays
		// busy waiting for an answer.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		dialog = waitForDialog(R.string.lrt_requires_an_internet);
		assertTrue(ContentManager.isBusy());

		// Back online, but the server has no start pack there: the download fails and the error dialog offers
		// the same choices.
		shadowOf(connectivity).setActiveNetworkInfo(online);
		// Pointing at a path with no pack makes the download fail and show the problem dialog
		// instead.
		AppHost.pointAtServer("http://127.0.0.1:" + stub.server.getPort() + "/missing");
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		dialog = waitForDialog(R.string.lrt_experienced_problem);
		// The neutral button is Skip, which installs the empty library; the checks after it match
		// a finished download except for the content length.
		click(dialog, DialogInterface.BUTTON_NEUTRAL);

		assertTrue(AppHost.runUntil(() -> !ContentManager.isBusy(), 30000));
		assertTrue(DbHelper.isExists());
		assertTrue(new File(ContentManager.getMediaLibraryPath(), ".nomedia").exists());
		assertEquals(AppState.EInitializationState.NONE, AppState.getInitializationState());
	}

	/** The start pack's progress notification opens home, and once swiped away it is not posted again. */
	@Test
	public void startPackNotificationCanBeSwipedAway() throws Exception
	{
		// ContentManager's static Instance is private, so reflection reaches it to build a
		// ContextDownloading and drive its progress without a real download.
		java.lang.reflect.Field instance = ContentManager.class.getDeclaredField("Instance");
		instance.setAccessible(true);
		com.zallerex.littlereader.data_access_layer.content.ContextDownloading download =
				new com.zallerex.littlereader.data_access_layer.content.ContextDownloading((ContentManager) instance.get(null));
		android.app.NotificationManager manager = (android.app.NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The first progress report must post notification 101, whose content intent opens home.
		download.publishProgress(1000, 100);
		android.app.Notification shown = shadowOf(manager).getNotification(101);
		assertEquals(ActivityHome.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

		// Cancelling and then sending the deleteIntent is what a swipe does; pump lets the app
		// handle that intent, after which further progress must post nothing.
		manager.cancel(101);
		shown.deleteIntent.send();
		AppHost.pump();
		download.publishProgress(1000, 500);
		assertNull(shadowOf(manager).getNotification(101));
	}

	/** Later starts migrate old settings, recover after a broken import, and report missing data files. */
	@Test
	public void laterStartsMigrateRecoverAndReportMissingFiles()
	{
		skipFirstRun();

		// Settings of version 1.1 keep the old transition speed default of 50; the migration raises it.
		AppState.setMigrationVersion(new MigrationVersion(1, 1));
		// Marking settings as version 1.1 with speed 50 makes restart run the migration, which
		// turns 50 into 350 and brings the stored version up to CURRENT.
		SettingsHelper.getSettingsUser().setTransitionSpeedMultiplier(50);
		SettingsHelper.getSettingsUser().save();
		restart();
		assertEquals(350, SettingsHelper.getSettingsUser().getTransitionSpeedMultiplier());
		assertFalse(AppState.getMigrationVersion().less(MigrationVersion.CURRENT));

		// An import that never finished leaves its backups behind; the next start restores them.
		new DbTemporary().save();
		restart();
		assertEquals(0, AppState.getDbState());
		assertFalse(new DbTemporary().exists());

		// A lost database file: home shows "Missing data files", whose reset downloads the start pack again.
		DbHelper.closeConnection();
		assertTrue(AppHost.app().getDatabasePath(DbHelper.getDbName()).delete());
		ContentManager.initialize();
		ActivityHome home = launch();
		AlertDialog dialog = waitForDialog(R.string.important_data_files_are_missing);
		// The positive button resets, which downloads the pack again from the stub server; home
		// must stay open.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(AppHost.runUntil(() -> !ContentManager.isBusy(), 60000));
		assertTrue(DbHelper.isExists());
		assertTrue(AppState.getContentLength() > 0);
		assertFalse(home.isFinishing());
	}

	/** The quick tour shows the extracted pages and follows their forward, back and close links. */
	@Test
	public void quickTourFollowsPageLinks()
	{
		skipFirstRun();
		ActivityQuickTour tour = Robolectric.buildActivity(ActivityQuickTour.class).setup().get();
		WebView web = tour.findViewById(R.id.webView);
		// The tour loads page 0 from the extracted file.
		assertEquals(UrlHelper.getQuickTourFile(0), shadowOf(web).getLastLoadedUrl());
		assertTrue(new File(UrlHelper.getQuickTourFile(0).replace("file://", "")).exists());

		// Page links arrive through onPageStarted: two forward steps and one back step leave the
		// tour on page 1, which the configuration change reloads.
		shadowOf(web).getWebViewClient().onPageStarted(web, UrlHelper.getQuickTourFile(1) + "?forward", null);
		shadowOf(web).getWebViewClient().onPageStarted(web, UrlHelper.getQuickTourFile(2) + "?forward", null);
		shadowOf(web).getWebViewClient().onPageStarted(web, UrlHelper.getQuickTourFile(1) + "?back", null);
		tour.onConfigurationChanged(tour.getResources().getConfiguration());
		assertEquals(UrlHelper.getQuickTourFile(1), shadowOf(web).getLastLoadedUrl());

		// This URL is the close link, which finishes the tour.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://lrt.local.close", null);
		assertTrue(tour.isFinishing());
	}

	/** After an update home shows What's New once; skip home then opens the player at the next return. */
	@Test
	public void whatsNewAfterUpdateThenSkipHome()
	{
		skipFirstRun();
		SettingsHelper.getSettingsUtils().setFirstStart(false);
		// A stored version older than the app's makes home open What's New once and store the
		// current version, "1.4"; nothing else starts on that first resume.
		SettingsHelper.getSettingsUtils().setVersion("1.0");
		SettingsHelper.getSettingsUser().setSkipHome(true);
		SettingsHelper.getSettingsUser().save();

		org.robolectric.android.controller.ActivityController<ActivityHome> controller = Robolectric.buildActivity(ActivityHome.class).setup();
		ActivityHome home = controller.get();
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(ActivityWebBrowser.class.getName(), web.getComponent().getClassName());
		assertEquals(UrlHelper.EHtmlSpecialUrl.WhatsNew, new IntentWebBrowser(web).getUrlSpecial());
		assertEquals("1.4", SettingsHelper.getSettingsUtils().getVersion());
		assertNull(shadowOf(home).getNextStartedActivity());

		// Skip home acts on the next resume and opens the player once; a second pause and resume
		// starts nothing.
		controller.pause().resume();
		assertTrue(started(home, ActivityPlayback.class));
		controller.pause().resume();
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	/** After enough launches home asks for a rating instead of skipping home; Rate it opens the store page. */
	@Test
	public void ratePromptAfterEnoughLaunches()
	{
		skipFirstRun();
		SettingsHelper.getSettingsUtils().setFirstStart(false);
		// Seven launches, with the first one four days back, are the values this test uses to
		// bring up the rate prompt.
		SettingsHelper.getSettingsUtils().setRateLaunchCount(7);
		SettingsHelper.getSettingsUtils().setRateDateFirstLaunch(new java.util.Date(System.currentTimeMillis() - 4 * 86400000L));
		SettingsHelper.getSettingsUser().setSkipHome(true);
		SettingsHelper.getSettingsUser().save();
		// A resolve info for the market link lets the intent find a store activity, so Rate it can
		// start it.
		Intent market = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=" + AppHost.app().getPackageName()));
		android.content.pm.ResolveInfo store = new android.content.pm.ResolveInfo();
		store.activityInfo = new android.content.pm.ActivityInfo();
		store.activityInfo.packageName = "store.example";
		store.activityInfo.name = "Store";
		shadowOf(AppHost.app().getPackageManager()).addResolveInfoForIntent(market, store);

		ActivityHome home = launch();
		AlertDialog rate = waitForDialog(R.string.rate_app_message);
		// The prompt takes the place of skip home, so the player does not start.
		assertFalse(started(home, ActivityPlayback.class));
		click(rate, DialogInterface.BUTTON_POSITIVE);
		assertEquals(market.getData(), shadowOf(home).getNextStartedActivity().getData());
		// Rate it starts the market link and marks the prompt as not to be shown again.
		assertTrue(SettingsHelper.getSettingsUtils().isRateDontShow());
	}

	/** The home buttons, behind the parent gate where the code has one, and the hidden admin entry. */
	@Test
	public void homeButtonsOpenTheirScreens()
	{
		skipFirstRun();
		SettingsHelper.getSettingsUtils().setFirstStart(false);
		ActivityHome home = launch();

		// The lesson library has no gate.
		clickButton(home, R.id.btnLessonLibrary);
		assertTrue(started(home, ActivityPlayback.class));

		// A wrong number closes the gate and opens nothing; the multiple of 3 opens settings.
		clickButton(home, R.id.btnSettings);
		AppHost.answerParentGate(false);
		// A wrong gate answer starts nothing.
		assertNull(shadowOf(home).getNextStartedActivity());
		clickButton(home, R.id.btnSettings);
		AppHost.answerParentGate(true);
		assertTrue(started(home, ActivitySettings.class));

		clickButton(home, R.id.btnAboutLr);
		AppHost.answerParentGate(true);
		Intent about = shadowOf(home).getNextStartedActivity();
		assertEquals(ActivityWebBrowser.class.getName(), about.getComponent().getClassName());
		assertEquals(UrlHelper.EHtmlSpecialUrl.About, new IntentWebBrowser(about).getUrlSpecial());

		// A pending news count of 3 must be cleared to 0 once news is opened through the gate.
		SettingsHelper.getSettingsUtils().setRequestNewsValue(3);
		clickButton(home, R.id.btnNews);
		AppHost.answerParentGate(true);
		assertTrue(started(home, ActivityWebBrowserNews.class));
		assertEquals(0, SettingsHelper.getSettingsUtils().getRequestNewsValue());

		clickButton(home, R.id.btnDownload);
		AppHost.answerParentGate(true);
		assertTrue(started(home, ActivityStore.class));

		// Three fingers swiped up open the password dialog: 1609 gives the extended settings.
		swipeThreeFingersUp(home.findViewById(R.id.touchablePanel));
		AlertDialog password = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText input = AppHost.find(password.getWindow().getDecorView(), EditText.class);
		input.setText("1609");
		click(password, DialogInterface.BUTTON_POSITIVE);
		assertTrue(started(home, ActivityExtendedSettings.class));
	}

	/** Home's background checks raise the news badge, and a forced update notice blocks the library. */
	@Test
	public void backgroundChecksShowNewsAndForcedUpdate() throws Exception
	{
		// A second stub server serves a temp dir holding news.json, with one item dated a day
		// ahead, and update.json, with u_frc set; the finally block stops it and deletes the
		// files.
		File data = java.nio.file.Files.createTempDirectory("stubdata").toFile();
		String tomorrow = new java.text.SimpleDateFormat("dd.MM.yyyy HH:mm").format(new java.util.Date(System.currentTimeMillis() + 86400000L));
		java.nio.file.Files.write(new File(data, "news.json").toPath(),
				("{\"news\":[{\"id\":1,\"title\":\"Hello\",\"date\":\"" + tomorrow + "\"}]}").getBytes());
		java.nio.file.Files.write(new File(data, "update.json").toPath(), ("{\"u_frc\":true,\"u_bt\":1,\"u_hdr\":\"New version\","
				+ "\"u_msg\":\"Please update\",\"u_btn_txt\":\"Update\",\"u_url\":\"http://127.0.0.1/update\",\"u_dtls\":\"\"}").getBytes());
		StubServer checks = AppHost.startServer(data);
		try
		{
			skipFirstRun();
			SettingsHelper.getSettingsUtils().setFirstStart(false);
			// Without this, news opens by itself and the badge is cleared at once.
			SettingsHelper.getSettingsUtils().setDoNotShowNews(true);
			ActivityHome home = launch();
			TextView newsBadge = home.findViewById(R.id.btnNews).findViewById(R.id.txtBadge);
			// The badge must show 1, and the stored request news value must match.
			assertTrue(AppHost.runUntil(() -> newsBadge.getVisibility() == View.VISIBLE, 20000));
			assertEquals("1", newsBadge.getText().toString());
			assertEquals(1, SettingsHelper.getSettingsUtils().getRequestNewsValue());

			// Waits for a showing dialog that has a txtTitle view, which tells the update notice
			// apart from other dialogs.
			assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
					&& ShadowDialog.getLatestDialog().findViewById(R.id.txtTitle) != null, 20000));
			Dialog notice = ShadowDialog.getLatestDialog();
			assertEquals("Please update", ((TextView) notice.findViewById(R.id.txtTitle)).getText().toString());
			// On this notice button1 is hidden, and the library button starts nothing while the
			// notice is up.
			assertEquals(View.GONE, notice.findViewById(R.id.button1).getVisibility());
			clickButton(home, R.id.btnLessonLibrary);
			assertFalse(started(home, ActivityPlayback.class));
		}
		finally
		{
			checks.stop();
			for (File file : data.listFiles())
				file.delete();
			data.delete();
		}
	}

	private static ActivityHome launch()
	{
		// The launcher intent opens ActivitySplash, and startNext builds the activity the splash
		// started.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, launcher).setup().get();
		return AppHost.startNext(splash);
	}

	/** Runs what the next process start runs, as ProgramController.onCreate does, and waits for it. */
	private static void restart()
	{
		ContentManager.initialize();
		assertTrue(AppHost.runUntil(() -> !ContentManager.isBusy(), 30000));
	}

	/** Finishes the first run as a user who declines the start pack. */
	static void skipFirstRun()
	{
		// Waits until ContentManager is in its confirm-download context, then calls skip on it
		// instead of downloading.
		assertTrue(AppHost.runUntil(() -> context() instanceof ContentManager.ContextConfirmDownloading, 30000));
		((ContentManager.ContextConfirmDownloading) context()).skip();
		assertTrue(AppHost.runUntil(() -> !ContentManager.isBusy(), 30000));
	}

	private static IActionContext context()
	{
		try
		{
			// Every captureActionContext is paired with releaseContext, and the finally releases
			// even though the caller uses the returned object afterwards.
			return ContentManager.captureActionContext();
		}
		finally
		{
			ContentManager.releaseContext();
		}
	}

	private static AlertDialog waitForDialog(int messageId)
	{
		final String message = AppHost.app().getString(messageId);
		// The one-element array lets the lambda store the dialog it finds; the message also serves
		// as the assert message if none appears within 30000 ms.
		final AlertDialog[] found = new AlertDialog[1];
		assertTrue(message, AppHost.runUntil(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// getMessage returns a CharSequence, so String.valueOf turns it into a string for the
			// equals check.
			if (dialog instanceof AlertDialog && dialog.isShowing()
					&& message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())))
				found[0] = (AlertDialog) dialog;
			return found[0] != null;
		}, 30000));
		return found[0];
	}

	private static void click(AlertDialog dialog, int button)
	{
		dialog.getButton(button).performClick();
		// Pump runs what the button posts before the next check.
		AppHost.pump();
	}

	private static boolean started(ActivityHome home, Class<?> activity)
	{
		Intent intent;
		// Drains started intents up to the first one of the given class. Those before it are
		// consumed, and on false the queue is left empty, so false right after a click means
		// nothing of that class started.
		while ((intent = shadowOf(home).getNextStartedActivity()) != null)
		{
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName()))
				return true;
		}
		return false;
	}

	/** Home's buttons get their clicks through the inner view with id btn, where it has one. */
	private static void clickButton(ActivityHome home, int id)
	{
		View button = home.findViewById(id);
		// Where the view has an inner btn child, the click goes to it.
		View inner = button.findViewById(R.id.btn);
		(inner != null ? inner : button).performClick();
		AppHost.pump();
	}


	private static void swipeThreeFingersUp(View panel)
	{
		// All events share one time: three fingers go down at x 100, 200 and 300 with y 600, move
		// to y 200, and then the third one lifts.
		long now = SystemClock.uptimeMillis();
		float[] x = { 100, 200, 300 };
		panel.dispatchTouchEvent(event(now, MotionEvent.ACTION_DOWN, 1, x, 600));
		// The pointer index shifted by ACTION_POINTER_INDEX_SHIFT names the finger that just went
		// down; the event lists every pointer now down, here two.
		panel.dispatchTouchEvent(event(now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, 600));
		panel.dispatchTouchEvent(event(now, MotionEvent.ACTION_POINTER_DOWN | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 3, x, 600));
		panel.dispatchTouchEvent(event(now, MotionEvent.ACTION_MOVE, 3, x, 200));
		// The lift of index 2 still lists all three pointers, as the platform reports a pointer
		// going up.
		panel.dispatchTouchEvent(event(now, MotionEvent.ACTION_POINTER_UP | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 3, x, 200));
		AppHost.pump();
	}

	private static MotionEvent event(long time, int action, int count, float[] x, float y)
	{
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			// Each pointer id equals its index and is a finger, at its own x and the shared y.
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = x[i];
			coords[i].y = y;
		}
		// The trailing arguments are meta state 0, button state 0, x and y precision 1, device id
		// 0, edge flags 0, source 0 and flags 0.
		return MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
