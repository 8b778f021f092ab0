/*
 * Runs the two-times-a-day reminder. It schedules one main alarm at whichever of the two reminder
 * times comes next and handles its broadcasts and the notification's buttons in the same way as
 * the single-time helper. On each firing it posts a notification and schedules the earlier of the
 * two next times again, so firings can alternate between the two times. Notifications are shown
 * only when reminders are enabled and the type is TWICE_ALARM, or AUTO with a curriculum. stop
 * cancels both the main and snooze alarms.
 */
package com.zallerex.littlereader.help_classes;

import android.content.Context;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.intents.IntentReceiverReminder;
import com.zallerex.littlereaderandroid.R;

public class NotificationAlarmTwiceHelper extends NotificationBaseHelper{

    public NotificationAlarmTwiceHelper(Context context) {
        super(context);
    }

    @Override
    public void start() {

        // Drops any pending snooze alarm before the main alarm is set.
        cancelBroadcastAlarm(ID_ALARM_SNOOZE,
                generateAlarmIntentSnooze(Common.EReminderType.TWICE_ALARM));

        long time = getCurriculumTimerTime();

        // A non-positive time leaves no main alarm set.
        if (time > 0) {
            startBroadcastAlarm(ID_ALARM, time,
                    generateAlarmIntentDefault(Common.EReminderType.TWICE_ALARM));
        }
    }

    @Override
    public void stop() {
        // Uses the same request code and intent as start, so the scheduled alarm is matched and
        // removed.
        cancelBroadcastAlarm(ID_ALARM,
                generateAlarmIntentDefault(Common.EReminderType.TWICE_ALARM));

        cancelBroadcastAlarm(ID_ALARM_SNOOZE,
                generateAlarmIntentSnooze(Common.EReminderType.TWICE_ALARM));
    }

    @Override
    public void receiveUserAction(IntentReceiverReminder intent) {

        if (intent.isAlarmAction()) {

            switch (intent.getAlarmAction()) {

                case SNOOZE:

                    // Обрабатываем отложенный сигнал.
                    // -------------------------------------------------

                    cancelBroadcastAlarm(ID_ALARM_SNOOZE,
                            generateAlarmIntentSnooze(Common.EReminderType.TWICE_ALARM));


                    // Settings are read again when the snooze fires, so changes made after
                    // scheduling decide whether anything is shown.
                    if (SettingsHelper.getSettingsReminder().isReminderEnable()) {

                        // AUTO goes to this helper only when a curriculum exists, which is the
                        // reverse of the single-time helper's check.
                        if (SettingsHelper.getSettingsReminder().getReminderType() == Common.EReminderType.TWICE_ALARM ||
                                (SettingsHelper.getSettingsReminder().getReminderType() == Common.EReminderType.AUTO &&
                                        SettingsHelper.getSettingsReminder().isCurriculumExist())) {

                            showSimpleNotification(
                                    getContext().getString(R.string.app_name),
                                    getDefaultNotificationText());
                        }
                    }

                    break;



                // Стандартный сигнал сработал - обрабатываем событие.
                case NONE:
                // NONE and any other alarm action are handled as the main alarm firing.
                default:

                    // Плавно отключаем таймер "отложенного сигнала".
                    // -------------------------------------------------

                    cancelBroadcastAlarm(ID_ALARM_SNOOZE,
                            generateAlarmIntentSnooze(Common.EReminderType.TWICE_ALARM));

                    // Шлём новое напоминание.
                    // -------------------------------------------------
                    if (SettingsHelper.getSettingsReminder().isReminderEnable()) {

                        if (SettingsHelper.getSettingsReminder().getReminderType() == Common.EReminderType.TWICE_ALARM ||
                                (SettingsHelper.getSettingsReminder().getReminderType() == Common.EReminderType.AUTO &&
                                        SettingsHelper.getSettingsReminder().isCurriculumExist())) {

                            // The notification's snooze and settings buttons come back to
                            // receiveUserAction as user actions.
                            showAdvancedNotification(
                                    getContext().getString(R.string.app_name),
                                    getDefaultNotificationText(),
                                    Common.EReminderType.TWICE_ALARM);
                        }
                    }

                    // Перезапускам основной таймер.
                    // -------------------------------------------------

                    long time = getCurriculumTimerTime();

                    // The one-shot alarm is rescheduled on every firing, whether or not a
                    // notification was shown.
                    if (time > 0)
                        startBroadcastAlarm(ID_ALARM, time,
                                generateAlarmIntentDefault(Common.EReminderType.TWICE_ALARM));

                    break;
            }

        } else if (intent.isUserAction()) {

            switch (intent.getUserAction()) {

                case SNOOZE:

                    // Clears the shown notification before the snooze alarm is set.
                    cancelNotification(getContext());

                    // Snooze delay comes from the settings' snooze choice.
                    startBroadcastAlarm(ID_ALARM_SNOOZE, getSnoozeTime(),
                            generateAlarmIntentSnooze(Common.EReminderType.TWICE_ALARM));
                    break;
                case SETTINGS:

                    cancelNotification(getContext());

                    startActivitySettings();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    String getName() {
        return NotificationAlarmTwiceHelper.class.getSimpleName();
    }

    /**
     * Computes the next trigger for each reminder time on the enabled days and keeps the smaller
     * one. For example, if reminder 1 is 9 hours away and reminder 2 is 3 hours away, the alarm is
     * set for 3 hours. A non-positive value from either call wins the min, and the caller then
     * sets no alarm.
     */
    private long getCurriculumTimerTime() {

        String apd_1 = SettingsHelper.getSettingsReminder().getReminder1_time();
        String apd_2 = SettingsHelper.getSettingsReminder().getReminder2_time();

        return Math.min(
                DateTimeHelper.getNextTimeToTick(
                        DateTimeHelper.getHour(apd_1),
                        DateTimeHelper.getMinute(apd_1),
                        SettingsHelper.getSettingsReminder().getDays()),
                DateTimeHelper.getNextTimeToTick(
                        DateTimeHelper.getHour(apd_2),
                        DateTimeHelper.getMinute(apd_2),
                        SettingsHelper.getSettingsReminder().getDays()));
    }
}
