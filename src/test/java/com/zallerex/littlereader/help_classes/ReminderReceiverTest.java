/*
 * Drives reminders through the app's own triggers: pausing and resuming an activity, and calling
 * startNotifications and updateNotifications. It then inspects the shadow AlarmManager and
 * NotificationManager. Expected trigger times come from DateTimeHelper.getNextTimeToTick with the
 * reminder's days. Alarms are fired by sending their PendingIntent and pumping the app. setUp
 * enables reminders through the SettingsReminder object each test goes on to change, and the
 * scheduling is expected to follow those changes.
 */
package com.zallerex.littlereader.help_classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zallerex.littlereader.AppHost;
import com.zallerex.littlereader.AppTestRunner;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.intents.IntentReceiverReminder;
import com.zallerex.littlereader.settings.SettingsReminder;
import com.zallerex.littlereader.ui.activities.ActivityLicenseAgreement;
import com.zallerex.littlereader.ui.activities.ActivityRemindersSettings;
import com.zallerex.littlereader.ui.activities.ActivitySplash;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

/** Lesson reminders: the alarms the app sets when it goes to the background, their notification and its actions. */
@RunWith(AppTestRunner.class)
public class ReminderReceiverTest
{
	private ShadowAlarmManager alarms;
	private NotificationManager notifications;
	private SettingsReminder reminder;

	@Before
	public void setUp()
	{
		alarms = shadowOf((AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE));
		notifications = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
		reminder = SettingsHelper.getSettingsReminder();
		// Enabled first, because a disabled reminder leaves no alarm, as the end of
		// alarmFollowsReminderTypeAndTimes checks.
		reminder.setReminderEnable(true);
	}

	/** The daily alarm shows the reminder; Snooze brings it back later, Settings opens the reminder screen. */
	@Test
	public void reminderNotifiesSnoozesAndOpensSettings() throws Exception
	{
		// An activity in front keeps reminders off; leaving it sets the alarm for reminder 1 (10:00, Mon-Fri).
		ActivityController<ActivityLicenseAgreement> screen = Robolectric.buildActivity(ActivityLicenseAgreement.class).setup();
		AppHost.pump();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		screen.pause();
		AppHost.pump();
		long tick = DateTimeHelper.getNextTimeToTick(10, 0, reminder.getDays());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// A wake-up alarm at the instant getNextTimeToTick gives for 10:00 and the reminder's
		// days.
		assertEquals(tick, alarm.triggerAtTime);

		fire(alarm.operation);
		Notification shown = shadowOf(notifications).getNotification(10);
		// Tapping the notification body opens ActivitySplash.
		assertEquals(ActivitySplash.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(2, shown.actions.length);
		// Firing the alarm keeps the daily alarm at the same instant; the code below uses action 0
		// as Snooze and action 1 as Settings.
		assertEquals(tick, alarms.peekNextScheduledAlarm().triggerAtTime);

		// Snooze: the notification goes, and comes back (without actions) when the snooze alarm fires.
		long before = System.currentTimeMillis();
		fire(shown.actions[0].actionIntent);
		assertNull(shadowOf(notifications).getNotification(10));
		ShadowAlarmManager.ScheduledAlarm snooze = alarmWith(Common.ENotificationAction.SNOOZE);
		// Snooze is 30 minutes. The exact send time is unknown, so the trigger is bracketed
		// between the clock read before firing plus 30 minutes and the clock read after plus 30
		// minutes.
		assertTrue(snooze.triggerAtTime >= before + 30 * 60000 && snooze.triggerAtTime <= System.currentTimeMillis() + 30 * 60000);
		fire(snooze.operation);
		// The notification that returns from a snooze has null actions.
		assertNull(shadowOf(notifications).getNotification(10).actions);

		// Settings: the reminder screen opens straight from the notification, asking for the gate on its way back.
		fire(alarm.operation);
		fire(shadowOf(notifications).getNotification(10).actions[1].actionIntent);
		Intent settings = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(ActivityRemindersSettings.class.getName(), settings.getComponent().getClassName());
		assertTrue(settings.getBooleanExtra("is_need_restore_tree", false));
		assertNull(shadowOf(notifications).getNotification(10));

		// Back in the app: the alarms are cancelled.
		screen.resume();
		AppHost.pump();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	/** The next alarm: reminder 1 once a day, the earlier of both times twice a day (or auto with a curriculum). */
	@Test
	public void alarmFollowsReminderTypeAndTimes() throws Exception
	{
		// "H:mm" times as the time preference sends them.
		reminder.setReminder1_time("7:05");
		reminder.setReminder2_time("19:30");
		reminder.setDays(Common.EDays.fromInt(127));
		long first = DateTimeHelper.getNextTimeToTick(7, 5, reminder.getDays());
		long second = DateTimeHelper.getNextTimeToTick(19, 30, reminder.getDays());

		// With the type not yet changed, only reminder 1's 7:05 instant is scheduled.
		AppHost.app().startNotifications();
		AppHost.pump();
		assertEquals(first, onlyAlarm().triggerAtTime);

		reminder.setReminderType(Common.EReminderType.TWICE_ALARM);
		AppHost.app().startNotifications();
		AppHost.pump();
		// Twice a day still leaves one alarm, at the earlier instant. Example: at 12:00 on an
		// included day, 19:30 today comes before 7:05 tomorrow.
		assertEquals(Math.min(first, second), onlyAlarm().triggerAtTime);

		// Auto: twice a day once the first run has found courses, once a day without.
		reminder.setReminderType(Common.EReminderType.AUTO);
		// An argument of 0 leaves isCurriculumExist false and 3 makes it true, which moves AUTO
		// from reminder 1 alone to the earlier of both times.
		AppHost.app().updateNotifications(0);
		AppHost.pump();
		assertFalse(reminder.isCurriculumExist());
		assertEquals(first, onlyAlarm().triggerAtTime);
		AppHost.app().updateNotifications(3);
		AppHost.pump();
		assertTrue(reminder.isCurriculumExist());
		assertEquals(Math.min(first, second), onlyAlarm().triggerAtTime);

		// A snooze that fires keeps the daily alarm set.
		IntentReceiverReminder snooze = new IntentReceiverReminder(AppHost.app());
		snooze.setActionSender(Common.EReminderType.TWICE_ALARM);
		snooze.setIsUserAction(true);
		snooze.setUserAction(Common.ENotificationAction.SNOOZE);
		AppHost.app().sendBroadcast(snooze.getRealIntent());
		AppHost.pump();
		fire(alarmWith(Common.ENotificationAction.SNOOZE).operation);
		// Once the snooze fires, the daily alarm is the only one left and a notification is
		// showing.
		assertEquals(Math.min(first, second), onlyAlarm().triggerAtTime);
		assertFalse(shadowOf(notifications).getAllNotifications().isEmpty());

		// Disabling and rescheduling leaves no alarm at all.
		reminder.setReminderEnable(false);
		AppHost.app().startNotifications();
		AppHost.pump();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	/**
	 * Sends and then pumps, so the receivers and services the intent reaches have run before the
	 * next assertion.
	 */
	private void fire(PendingIntent intent) throws Exception
	{
		intent.send();
		AppHost.pump();
	}

	/**
	 * Fails unless exactly one alarm is scheduled, so a leftover snooze or a second daily alarm is
	 * caught.
	 */
	private ShadowAlarmManager.ScheduledAlarm onlyAlarm()
	{
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = new ArrayList<>(alarms.getScheduledAlarms());
		assertEquals(1, scheduled.size());
		return scheduled.get(0);
	}

	/**
	 * Reads each alarm's saved intent back through IntentReceiverReminder and returns the first
	 * whose action matches; it throws AssertionError when none does.
	 */
	private ShadowAlarmManager.ScheduledAlarm alarmWith(Common.ENotificationAction action)
	{
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
		{
			if (new IntentReceiverReminder(shadowOf(alarm.operation).getSavedIntent()).getAlarmAction() == action)
				return alarm;
		}
		throw new AssertionError("no alarm " + action);
	}
}
