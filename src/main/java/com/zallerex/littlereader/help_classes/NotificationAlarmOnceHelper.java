/*
 * Runs the single-time reminder. It schedules a one-shot alarm for the reminder-1 time on the
 * chosen days and handles that alarm's broadcasts and the notification's buttons. start drops any
 * pending snooze alarm and sets the main alarm; stop cancels both. When the main alarm fires, it
 * posts a notification with snooze and settings actions and schedules the next occurrence. A
 * snooze alarm firing posts a plain notification. The notification is shown only when reminders
 * are enabled and the type is ONCE_ALARM, or AUTO with no curriculum.
 */
package com.zallerex.littlereader.help_classes;

import android.content.Context;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.intents.IntentReceiverReminder;
import com.zallerex.littlereaderandroid.R;

public class NotificationAlarmOnceHelper extends NotificationBaseHelper {

    public NotificationAlarmOnceHelper(Context context) {
        super(context);
    }

    @Override
    public void start() {

        // Any pending snooze alarm is removed, so only the freshly scheduled main alarm remains.
        cancelBroadcastAlarm(ID_ALARM_SNOOZE,
                generateAlarmIntentSnooze(Common.EReminderType.ONCE_ALARM));

        // Next trigger from reminder 1's hour and minute and the enabled days, used as wall-clock
        // milliseconds by startBroadcastAlarm.
        long time = DateTimeHelper.getNextTimeToTick(
                DateTimeHelper.getHour(SettingsHelper.getSettingsReminder().getReminder1_time()),
                DateTimeHelper.getMinute(SettingsHelper.getSettingsReminder().getReminder1_time()),
                SettingsHelper.getSettingsReminder().getDays());

        // A non-positive time leaves no main alarm set.
        if (time > 0) {
            startBroadcastAlarm(ID_ALARM, time,
                    generateAlarmIntentDefault(Common.EReminderType.ONCE_ALARM));
        }

    }

    @Override
    public void stop() {

        // Cancellation rebuilds the same request code and intent that start used, so AlarmManager
        // matches the scheduled alarm.
        cancelBroadcastAlarm(ID_ALARM,
                generateAlarmIntentDefault(Common.EReminderType.ONCE_ALARM));

        cancelBroadcastAlarm(ID_ALARM_SNOOZE,
                generateAlarmIntentSnooze(Common.EReminderType.ONCE_ALARM));
    }

    @Override
    public void receiveUserAction(IntentReceiverReminder intent) {

        if (intent.isAlarmAction()) {

            switch (intent.getAlarmAction()) {

                case SNOOZE:

                    // Обрабатываем отложенный сигнал.
                    // -------------------------------------------------

                    cancelBroadcastAlarm(ID_ALARM_SNOOZE,
                            generateAlarmIntentSnooze(Common.EReminderType.ONCE_ALARM));

                    // Settings are read again when the alarm fires, so changes made after
                    // scheduling decide whether anything is shown.
                    if (SettingsHelper.getSettingsReminder().isReminderEnable())
                    {
                        // This condition is the counterpart of the twice helper's, which takes
                        // AUTO only when a curriculum exists.
                        if (SettingsHelper.getSettingsReminder().getReminderType() == Common.EReminderType.ONCE_ALARM ||
                                (SettingsHelper.getSettingsReminder().getReminderType() == Common.EReminderType.AUTO &&
                                        !SettingsHelper.getSettingsReminder().isCurriculumExist()))
                        {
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
                            generateAlarmIntentSnooze(Common.EReminderType.ONCE_ALARM));

                    // Шлём новое напоминание.
                    // -------------------------------------------------
                    if (SettingsHelper.getSettingsReminder().isReminderEnable()) {
                        if (SettingsHelper.getSettingsReminder().getReminderType() == Common.EReminderType.ONCE_ALARM ||
                                (SettingsHelper.getSettingsReminder().getReminderType() == Common.EReminderType.AUTO &&
                                        !SettingsHelper.getSettingsReminder().isCurriculumExist())) {

                            // The advanced notification carries snooze and settings buttons whose
                            // broadcasts come back here as user actions.
                            showAdvancedNotification(
                                    getContext().getString(R.string.app_name),
                                    getDefaultNotificationText(),
                                    Common.EReminderType.ONCE_ALARM);
                        }
                    }

                    // Перезапускам основной таймер.
                    // -------------------------------------------------

                    long time = DateTimeHelper.getNextTimeToTick(
                            DateTimeHelper.getHour(SettingsHelper.getSettingsReminder().getReminder1_time()),
                            DateTimeHelper.getMinute(SettingsHelper.getSettingsReminder().getReminder1_time()),
                            SettingsHelper.getSettingsReminder().getDays());

                    // AlarmManager.set fires once, so the next occurrence is scheduled on every
                    // firing, whether or not a notification was shown above.
                    if (time > 0)
                        startBroadcastAlarm(ID_ALARM, time,
                                generateAlarmIntentDefault(Common.EReminderType.ONCE_ALARM));

                    break;
            }

        } else if (intent.isUserAction()) {

            switch (intent.getUserAction()) {

                case SNOOZE:

                    // Removes the posted notification by its shared id before the snooze alarm is
                    // set.
                    cancelNotification(getContext());

                    // Snooze delay comes from settings, for example 15 minutes by default; the
                    // alarm returns later as a SNOOZE alarm action.
                    startBroadcastAlarm(ID_ALARM_SNOOZE, getSnoozeTime(),
                            generateAlarmIntentSnooze(Common.EReminderType.ONCE_ALARM));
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
        // Simple class name, for example "NotificationAlarmOnceHelper".
        return NotificationAlarmOnceHelper.class.getSimpleName();
    }
}
