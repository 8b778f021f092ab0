/*
 * Drives the app's settings screens in Robolectric: the main settings, the licence agreement,
 * programmer settings and extended settings. Values are changed with Prefs taps, and the
 * controller is paused so the screen writes them. They are then reread through a fresh
 * SettingsUser or SettingsProgrammer on the "LRT_PrefSettings" file, or through SettingsHelper's
 * shared objects after load(). Screens that start others are checked through next(), which takes
 * the next started Intent from the activity's shadow and fails if there is none. The rule's HTTP
 * server hands out the web zip for the extended reset, and one test runs ActivityHome next to
 * settings to watch the lesson library download again.
 */
package com.zallerex.littlereader.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.SwitchPreference;
import android.widget.TextView;

import com.zallerex.littlereader.AppHost;
import com.zallerex.littlereader.AppTestRunner;
import com.zallerex.littlereader.data_access_layer.app_state.AppState;
import com.zallerex.littlereader.data_access_layer.content.ContentManager;
import com.zallerex.littlereader.help_classes.Pathes;
import com.zallerex.littlereader.help_classes.SettingsHelper;
import com.zallerex.littlereader.help_classes.UrlHelper;
import com.zallerex.littlereader.settings.SettingsProgrammer;
import com.zallerex.littlereader.settings.SettingsUser;
import com.zallerex.littlereader.ui.custom.TextViewPreference;
import com.zallerex.littlereader.utils.My;
import com.zallerex.littlereaderandroid.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;


/** The settings screens: settings, licence, extended (admin) and programmer settings, and the resets. */
@RunWith(AppTestRunner.class)
public class ActivitySettingsTest
{
	@Rule
	public final AppHost.ServerRule stub = new AppHost.ServerRule();

	/** The screen shows the stored values and saves the changed ones under the keys the settings read. */
	@Test
	public void settingsShowAndSaveValues()
	{
		SettingsUser user = SettingsHelper.getSettingsUser();
		// Stored and saved before the screen is built, so the summaries checked below come from
		// these values: 2 shows "Always off" and 3 shows "Flip".
		user.setPlaybackAutoforwardAlways(2);
		user.setTransitionEffect(3);
		user.save();

		ActivityController<ActivitySettings> controller = Robolectric.buildActivity(ActivitySettings.class).setup();
		ActivitySettings settings = controller.get();
		assertEquals("Always off", ((ListPreference) settings.findPreference("afMode")).getSummary());
		assertEquals("Flip", ((ListPreference) settings.findPreference("animTransitionList")).getSummary());
		assertEquals(AppHost.app().getString(R.string.version_mask, My.Application.getVersionString()),
				settings.findPreference("txtVersion").getTitle());

		Prefs.click(settings, "afMode");
		Prefs.clickItem(1);
		Prefs.click(settings, "animTransitionList");
		Prefs.clickItem(5);
		Prefs.click(settings, "pointerList");
		Prefs.clickItem(2);
		Prefs.click(settings, "animSwipeList");
		Prefs.clickItem(1);
		// chkSkipHome and chkReminders are switched on by a single tap each, from their stored
		// false.
		Prefs.click(settings, "chkSkipHome");
		Prefs.click(settings, "chkReminders");
		assertEquals("Page curl", ((ListPreference) settings.findPreference("animTransitionList")).getSummary());
		// Turning reminders on enables the row that opens the reminder screen.
		assertTrue(settings.findPreference("btnReminders").isEnabled());
		// Pausing writes the values; the reread below would see the old ones without it.
		controller.pause();

		// A fresh load of the same preferences file, as the next process start does.
		SharedPreferences file = AppHost.app().getSharedPreferences("LRT_PrefSettings", Context.MODE_PRIVATE);
		SettingsUser reread = new SettingsUser(file);
		reread.load();
		assertEquals(1, reread.getPlaybackAutoforwardAlways());
		assertEquals(6, reread.getTransitionEffect());
		assertEquals(2, reread.getPointerSetting());
		assertEquals(1, reread.getTransitionSwipeType());
		assertTrue(reread.isSkipHome());
		// The speed multiplier is never touched here; 350 is what a fresh load reads.
		assertEquals(350, reread.getTransitionSpeedMultiplier());
		// The reminder switch is checked straight from its file key rather than through a settings
		// class.
		assertTrue(file.getBoolean("reminder_enable", false));
	}

	/** The rows open their screens; the licence shows its text and its button asks for the admin password. */
	@Test
	public void rowsOpenTheirScreens()
	{
		SettingsHelper.getSettingsExtended().setExtUseAdminSettings(true);
		// A known ANDROID_ID lets the copied id be compared exactly.
		android.provider.Settings.Secure.putString(AppHost.app().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4");
		ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();

		Prefs.click(settings, "btnCopyId");
		ClipboardManager clipboard = (ClipboardManager) AppHost.app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("a1b2c3d4", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		Prefs.click(settings, "btnAccountSettings");
		assertEquals(ActivityAccountSettings.class.getName(), next(settings).getComponent().getClassName());
		Prefs.click(settings, "btnTestLayout");
		assertEquals(ActivityTestLayout.class.getName(), next(settings).getComponent().getClassName());
		Prefs.click(settings, "btnNeedHelp");
		// The help link is started from the application context, so its Intent is taken from the
		// application's shadow, not the activity's.
		Intent chooser = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps a view Intent whose data is the forum url.
		assertEquals(Uri.parse("http://support.example/forums/help"), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());

		Prefs.click(settings, "btnLicense");
		// The licence screen is built from the Intent the row started, so its rows can be tapped
		// in turn.
		ActivityLicenseAgreement license = (ActivityLicenseAgreement) AppHost.start(next(settings));
		TextViewPreference text = (TextViewPreference) license.findPreference("txtLicense");
		// The preference's view is built directly against the licence list so the displayed text
		// can be read.
		TextView shown = text.getView(null, license.getListView()).findViewById(R.id.textView_textViewPreference);
		assertTrue(shown.getText().toString().startsWith("License agreement."));

		Prefs.click(license, "btnAdvencedSettings");
		Prefs.enterPassword("0909");
		// This password opens programmer settings; the other one, below, leaves the licence screen
		// finishing instead.
		assertEquals(ActivityProgrammerSettings.class.getName(), next(license).getComponent().getClassName());
		Prefs.click(license, "btnAdvencedSettings");
		Prefs.enterPassword("1234");
		assertTrue(license.isFinishing());
	}

	/** Noise mode and its sensitivity are saved; device info opens; the error log goes out by e-mail. */
	@Test
	public void programmerSettings() throws Exception
	{
		ActivityController<ActivityProgrammerSettings> controller = Robolectric.buildActivity(ActivityProgrammerSettings.class).setup();
		ActivityProgrammerSettings programmer = controller.get();
		// One tap turns noise mode on; the sensitivity is never set, and 50 is what the reread
		// finds.
		Prefs.click(programmer, "noiseChk");
		Prefs.click(programmer, "btnShowDeviceInfo");
		assertEquals(ActivityDeviceInfo.class.getName(), next(programmer).getComponent().getClassName());

		// The error reporter that the splash binds writes this file.
		File log = new File(Pathes.getErrorLogPath());
		// The log file is written first so the send row has something to attach.
		Files.write(log.toPath(), "error".getBytes());
		Prefs.click(programmer, "btnSendErrorLog");
		Intent mail = next(programmer);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals(Uri.parse("file://" + log.getPath()), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		controller.pause();

		SettingsProgrammer reread = new SettingsProgrammer(AppHost.app().getSharedPreferences("LRT_PrefSettings", Context.MODE_PRIVATE));
		reread.load();
		assertTrue(reread.isNoiseMode());
		assertEquals(50, reread.getNoiseSensitivity());
	}

	/** Extended settings reset the web pages from the bundled pack and from the server's zip, and the flags. */
	@Test
	public void extendedSettingsResetWebContentAndFlags() throws Exception
	{
		// After skipFirstRun the first quick tour page is on disk, which the resets below restore.
		ActivityHomeTest.skipFirstRun();
		File page = new File(UrlHelper.getQuickTourFile(0).replace("file://", ""));
		assertTrue(page.exists());

		ActivityController<ActivityExtendedSettings> controller = Robolectric.buildActivity(ActivityExtendedSettings.class).setup();
		ActivityExtendedSettings extended = controller.get();
		// The page is deleted after the screen is built, so only the reset can bring it back.
		assertTrue(page.delete());
		Prefs.click(extended, "btnResetWebContent");
		// runUntil polls the condition for up to 20 s and returns whether it came true.
		assertTrue(AppHost.runUntil(() -> !ContentManager.isBusy(), 20000));
		assertTrue(page.exists());

		assertTrue(page.delete());
		((ListPreference) extended.findPreference("lbWebLocation")).setValue("1");
		((android.preference.EditTextPreference) extended.findPreference("txtUrl")).setText("http://127.0.0.1:" + stub.server.getPort() + "/files/web.zip");
		Prefs.click(extended, "btnResetWebContent");
		// The wait needs both conditions, so it ends only once the download has put the page back.
		assertTrue(AppHost.runUntil(() -> !ContentManager.isBusy() && page.exists(), 20000));

		SettingsHelper.getSettingsUtils().setDoNotShowNews(true);
		// The reset clears the "do not show news" flag that was just set.
		Prefs.click(extended, "btnResetNeverShow");
		assertFalse(SettingsHelper.getSettingsUtils().isDoNotShowNews());

		// Turning admin settings on asks to restart; OK saves it and goes back to home.
		Prefs.click(extended, "chkUseAdminSettings");
		Prefs.clickButton(AlertDialog.BUTTON_POSITIVE);
		Intent home = next(extended);
		assertEquals(ActivityHome.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// load() rereads the file into the shared object, so the checks see what was saved and not
		// only what was set in memory.
		SettingsHelper.getSettingsExtended().load();
		assertTrue(SettingsHelper.getSettingsExtended().isExtUseAdminSettings());
		assertEquals(1, SettingsHelper.getSettingsExtended().get_extWebLocation());
	}

	/** Leaving the app version list at its default forces no version, so the app reports its own version after an update. */
	@Test
	public void extendedSettingsDefaultVersionForcesNone()
	{
		// Opening and pausing without a change saves the defaults, including the version list.
		Robolectric.buildActivity(ActivityExtendedSettings.class).setup().pause();
		SettingsHelper.getSettingsExtended().load();
		assertEquals("", SettingsHelper.getSettingsExtended().getForceVersion());
	}

	/** Reset lesson library from settings deletes the library and home downloads the start pack again. */
	@Test
	public void resetLessonLibraryDownloadsStartPackAgain() throws Exception
	{
		ActivityHomeTest.skipFirstRun();
		// With first start off, home does not take its first-run path.
		SettingsHelper.getSettingsUtils().setFirstStart(false);
		// The library starts empty; it must be non-empty after the download at the end.
		assertEquals(0, AppState.getContentLength());
		ActivityController<ActivityHome> home = Robolectric.buildActivity(ActivityHome.class).setup();
		AppHost.pump();
		File marker = new File(ContentManager.getMediaLibraryPath(), "old.png");
		// A file that is not part of the pack shows whether the reset really deleted the library.
		Files.write(marker.toPath(), new byte[1]);

		ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
		// Home is paused and stopped as it would be while settings covers it.
		home.pause().stop();
		Prefs.click(settings, "btnResetLessonLibrary");
		// The negative button is the one that goes ahead with the reset here, since home is
		// started right after it.
		Prefs.clickButton(AlertDialog.BUTTON_NEGATIVE);
		Intent back = next(settings);
		assertEquals(ActivityHome.class.getName(), back.getComponent().getClassName());

		// Home gets the returned Intent and comes back to the front, which starts the download of
		// the start pack.
		home.newIntent(back).restart().resume();
		assertTrue(AppHost.runUntil(() -> !ContentManager.isBusy(), 60000));
		assertTrue(AppState.getContentLength() > 0);
		assertFalse(marker.exists());
		// The refilled library folder has its .nomedia file again.
		assertTrue(new File(ContentManager.getMediaLibraryPath(), ".nomedia").exists());
	}

	/**
	 * Takes the next started Intent from the activity's queue, so each call sees a different one;
	 * a test fails here if nothing was started.
	 */
	private static Intent next(Activity activity)
	{
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull(intent);
		return intent;
	}
}
