/*
 * Drives ActivityRemindersSettings in Robolectric with the taps a user would make, through Prefs,
 * and reads the saved settings back. Each test builds the screen from an Intent whose
 * "is_need_restore_tree" extra says whether it was opened from the notification. It pumps AppHost
 * before touching views, taps rows and dialogs, and pauses the controller so the screen saves. The
 * saved values are then checked either through a fresh SettingsReminder loaded from the
 * "LRT_PrefSettings" file or through the shared object that SettingsHelper returns. Settings set
 * through SettingsHelper before the build decide what the screen shows when it opens.
 */
package com.zallerex.littlereader.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.widget.Switch;
import android.widget.TimePicker;

import com.zallerex.littlereader.AppHost;
import com.zallerex.littlereader.AppTestRunner;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.help_classes.DateTimeHelper;
import com.zallerex.littlereader.help_classes.SettingsHelper;
import com.zallerex.littlereader.settings.SettingsReminder;
import com.zallerex.littlereaderandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.EnumSet;

/** The reminder settings screen. */
@RunWith(AppTestRunner.class)
public class ActivityRemindersSettingsTest
{
	/** The switch, type, snooze, time and days are saved under the keys the reminders read; reset restores defaults. */
	@Test
	public void remindersSettingsSaveAndReset()
	{
		// False marks a normal opening; the last test passes true to get the notification path,
		// where going back needs the parent gate.
		Intent intent = new Intent(AppHost.app(), ActivityRemindersSettings.class).putExtra("is_need_restore_tree", false);
		// setup() takes the activity all the way to visible, so the options menu holding the
		// on/off switch exists by the time it is looked up below.
		ActivityController<ActivityRemindersSettings> controller = Robolectric.buildActivity(ActivityRemindersSettings.class, intent).setup();
		AppHost.pump();
		ActivityRemindersSettings screen = controller.get();
		// The switch is the action view of a menu item, not a preference row, so it is reached
		// through the shadow's options menu instead of findPreference.
		Switch onOff = (Switch) shadowOf(screen).getOptionsMenu().findItem(R.id.switchItem).getActionView().findViewById(R.id.switchControl);
		assertFalse(onOff.isChecked());
		// The reminder type row follows the switch: with reminders off it is disabled.
		assertFalse(screen.findPreference("list_reminders").isEnabled());

		onOff.setChecked(true);
		assertTrue(screen.findPreference("list_reminders").isEnabled());
		// Row 2 is the second reminder time, which stays disabled until a type with two alarms is
		// chosen.
		assertFalse(time(screen, 2).isEnabled());
		Prefs.click(screen, "list_reminders");
		// The dialog position passed is the enum's value, so each reminder type's value is also
		// its index in the list.
		Prefs.clickItem(Common.EReminderType.TWICE_ALARM.value);
		assertEquals("Twice a day", screen.findPreference("list_reminders").getSummary());
		assertTrue(time(screen, 2).isEnabled());
		Prefs.click(screen, "list_snooze");
		Prefs.clickItem(Common.ESnoozeTime.HOUR2.value);

		// The time rows have no key the test uses, so they are found by their title string.
		Prefs.click(screen, AppHost.app().getString(R.string.reminder_1));
		TimePicker picker = AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TimePicker.class);
		picker.setHour(7);
		picker.setMinute(5);
		Prefs.clickButton(AlertDialog.BUTTON_POSITIVE);
		// The summary is shown in the prepareTimeToShow format, while the stored value stays
		// "7:05", as the reread below checks.
		assertEquals(DateTimeHelper.prepareTimeToShow("7:05"), time(screen, 1).getSummary());

		// Saturday (index 5) joins Monday to Friday.
		Prefs.click(screen, AppHost.app().getString(R.string.set_days_for_lessons));
		Prefs.clickItem(5);
		Prefs.clickButton(AlertDialog.BUTTON_POSITIVE);
		// Pausing is what makes the screen write its values, so it comes before any reread.
		controller.pause();

		// A new SettingsReminder on the same file checks what was written, not the in-memory
		// object the screen edited.
		SettingsReminder reread = new SettingsReminder(AppHost.app().getSharedPreferences("LRT_PrefSettings", Context.MODE_PRIVATE));
		reread.load();
		assertTrue(reread.isReminderEnable());
		assertEquals(Common.EReminderType.TWICE_ALARM, reread.getReminderType());
		assertEquals(Common.ESnoozeTime.HOUR2, reread.getSnoozeTime());
		assertEquals("7:05", reread.getReminder1_time());
		// getDays also holds NONE next to the ticked days, so the expected set lists it.
		assertEquals(EnumSet.of(Common.EDays.NONE, Common.EDays.MONDAY, Common.EDays.TUESDAY, Common.EDays.WEDNESDAY,
				Common.EDays.THURSDAY, Common.EDays.FRIDAY, Common.EDays.SATURDAY), reread.getDays());

		controller.resume();
		Prefs.click(screen, "btnResetToDefaults");
		// After the reset the shared settings object is read directly, without a pause, so the
		// reset must change it at once.
		SettingsReminder reminder = SettingsHelper.getSettingsReminder();
		assertEquals("10:00", reminder.getReminder1_time());
		assertEquals("18:00", reminder.getReminder2_time());
		assertEquals(Common.ESnoozeTime.MINS30, reminder.getSnoozeTime());
		// This is the same days value the cancelled-tick test expects to stay unchanged.
		assertEquals(Common.EDays.fromInt(31), reminder.getDays());
		assertEquals(Common.EReminderType.TWICE_ALARM, reminder.getReminderType());
		// The on-screen snooze summary is refreshed by the reset too, not only the stored value.
		assertEquals("30 minutes", screen.findPreference("list_snooze").getSummary());
	}

	/** Left before its action bar menu is built, the screen closes without a crash and keeps the stored switch. */
	@Test
	public void pausedBeforeMenuKeepsReminderEnable()
	{
		// The stored switch is on before the screen exists, so losing it on pause would show as
		// false.
		SettingsHelper.getSettingsReminder().setReminderEnable(true);
		Intent intent = new Intent(AppHost.app(), ActivityRemindersSettings.class).putExtra("is_need_restore_tree", false);
		ActivityController<ActivityRemindersSettings> controller = Robolectric.buildActivity(ActivityRemindersSettings.class, intent).create().start().resume();
		AppHost.pump();
		assertNull(shadowOf(controller.get()).getOptionsMenu());
		// Pausing must save without the missing switch overwriting the stored true.
		controller.pause();
		SettingsReminder reread = new SettingsReminder(AppHost.app().getSharedPreferences("LRT_PrefSettings", Context.MODE_PRIVATE));
		reread.load();
		assertTrue(reread.isReminderEnable());
	}

	/** A day ticked and then cancelled is not ticked when the days list opens again, so OK keeps the days. */
	@Test
	public void cancelledDayTickIsDropped()
	{
		// Reminders on keep the days row enabled so it can be tapped.
		SettingsHelper.getSettingsReminder().setReminderEnable(true);
		Intent intent = new Intent(AppHost.app(), ActivityRemindersSettings.class).putExtra("is_need_restore_tree", false);
		ActivityRemindersSettings screen = Robolectric.buildActivity(ActivityRemindersSettings.class, intent).setup().get();
		AppHost.pump();
		Prefs.click(screen, AppHost.app().getString(R.string.set_days_for_lessons));
		Prefs.clickItem(5);
		// Saturday is ticked and then cancelled; the second opening must start from the stored
		// days again.
		Prefs.clickButton(AlertDialog.BUTTON_NEGATIVE);
		Prefs.click(screen, AppHost.app().getString(R.string.set_days_for_lessons));
		// OK with no taps saves whatever the dialog shows, so a leftover Saturday tick would
		// change the days.
		Prefs.clickButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Common.EDays.fromInt(31), SettingsHelper.getSettingsReminder().getDays());
	}

	/** Opened from the notification, the screen asks for the parent gate on the way back and reopens behind it. */
	@Test
	public void fromNotificationBackNeedsTheGate()
	{
		// True marks an opening from the notification.
		Intent intent = new Intent(AppHost.app(), ActivityRemindersSettings.class).putExtra("is_need_restore_tree", true);
		ActivityRemindersSettings screen = Robolectric.buildActivity(ActivityRemindersSettings.class, intent).setup().get();
		AppHost.pump();
		// Back does not just close the screen; it asks for the parent gate, which the next line
		// answers with a pass.
		screen.onBackPressed();
		AppHost.answerParentGate(true);
		// The screen restarts itself with CLEAR_TOP and keeps the notification flag, so a second
		// back would need the gate again.
		Intent again = shadowOf(screen).getNextStartedActivity();
		assertEquals(ActivityRemindersSettings.class.getName(), again.getComponent().getClassName());
		assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(again.getBooleanExtra("is_need_restore_tree", false));
	}

	/** The rows the screen adds to the lesson time group: 0 days, 1 reminder 1, 2 reminder 2. */
	private static Preference time(ActivityRemindersSettings screen, int index)
	{
		// The "alarm_time" category holds the rows the screen adds; the index picks among them in
		// the order given above.
		return ((PreferenceCategory) screen.findPreference("alarm_time")).getPreference(index);
	}
}
