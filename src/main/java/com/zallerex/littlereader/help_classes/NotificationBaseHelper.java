/*
 * Base for the reminder helpers. Subclasses implement start, stop, receiveUserAction and getName,
 * and use the protected helpers here. Those helpers set and cancel wall-clock AlarmManager
 * broadcasts keyed by request code, build the broadcast intents that carry sender type and action
 * back to the reminder receiver, and compute the snooze time. They also pick a reminder text and
 * post a notification. Both notification kinds use one shared id, so each new notification
 * replaces the previous one and cancelNotification removes whichever is shown.
 */
package com.zallerex.littlereader.help_classes;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.intents.IntentReceiverReminder;
import com.zallerex.littlereader.ui.activities.ActivityRemindersSettings;
import com.zallerex.littlereader.ui.activities.ActivitySplash;
import com.zallerex.littlereaderandroid.R;

import java.util.Calendar;

abstract public class NotificationBaseHelper {

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Internal const
    /////////////////////////////////////////////////////////////////////////////////////////////////

    protected final int ID_ALARM = 10;
    /**
     * Separate request codes keep the main and snooze PendingIntents independent even if their
     * intents compare as equal.
     */
    protected final int ID_ALARM_SNOOZE = 11;
    /**
     * Static so that the static cancelNotification can use the id shared by both show methods.
     */
    private static final int ID_NOTIFICATION = 10;

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Internal objects
    /////////////////////////////////////////////////////////////////////////////////////////////////

    private Context _context;

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // General Interface
    /////////////////////////////////////////////////////////////////////////////////////////////////

    protected NotificationBaseHelper(Context context) {

        _context = context;
    }

    abstract void start();

    abstract void stop();

    abstract void receiveUserAction(IntentReceiverReminder intent);

    abstract String getName();

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Alarm Interface
    /////////////////////////////////////////////////////////////////////////////////////////////////

    protected void startBroadcastAlarm(int id, long timeMillis, Intent intent) {

        // FLAG_UPDATE_CURRENT reuses the PendingIntent for the same code and intent and refreshes
        // its extras. Setting again with the same PendingIntent replaces the earlier alarm.
        // RTC_WAKEUP wakes the device at the given wall-clock time.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, timeMillis, pendingIntent);
    }

    protected void cancelBroadcastAlarm(int id, Intent intent) {

        // An equal PendingIntent (same code, matching intent) must be rebuilt so AlarmManager can
        // find and cancel the scheduled alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

    protected long getSnoozeTime() {

        Calendar calendar = Calendar.getInstance();

        // The default branch covers the 15-minute choice and any unlisted value. Placing default
        // first does not stop the specific cases from matching. Calendar.HOUR adds whole hours,
        // like HOUR_OF_DAY.
        switch (SettingsHelper.getSettingsReminder().getSnoozeTime()) {
            default:
                calendar.add(Calendar.MINUTE, 15);
                return calendar.getTimeInMillis();
            case MINS30:
                calendar.add(Calendar.MINUTE, 30);
                return calendar.getTimeInMillis();
            case HOUR1:
                calendar.add(Calendar.HOUR, 1);
                return calendar.getTimeInMillis();
            case HOUR2:
                calendar.add(Calendar.HOUR, 2);
                return calendar.getTimeInMillis();
        }
    }

    /**
     * Alarm intent marked with action NONE, which the subclasses route to main-alarm handling.
     */
    protected Intent generateAlarmIntentDefault(Common.EReminderType type) {

        IntentReceiverReminder intent = new IntentReceiverReminder(getContext());
        intent.setActionSender(type);
        intent.setIsAlarmAction(true);
        intent.setAlarmAction(Common.ENotificationAction.NONE);
        return intent.getRealIntent();
    }

    /**
     * Alarm intent marked SNOOZE, which the subclasses handle by posting a plain notification.
     */
    protected Intent generateAlarmIntentSnooze(Common.EReminderType type) {

        IntentReceiverReminder intent = new IntentReceiverReminder(getContext());
        intent.setActionSender(type);
        intent.setIsAlarmAction(true);
        intent.setAlarmAction(Common.ENotificationAction.SNOOZE);
        return intent.getRealIntent();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Notification Interface
    /////////////////////////////////////////////////////////////////////////////////////////////////

    protected String getDefaultNotificationText() {

        // Picks an entry from the current milliseconds modulo the array length. For example, 1000
        // ms with 7 entries gives index 6. The cast happens after the modulo, so the index stays
        // below the length.
        String[] notifications = getContext().getResources().getStringArray(R.array.notifications_list);

        String text = "";

        // With an empty array the modulo by zero throws ArithmeticException. The catch then finds
        // no entries and the text stays "".
        try {
            long time = Calendar.getInstance().getTimeInMillis();
            text = notifications[(int) (time % notifications.length)];
        } catch (Exception ex) {
            if (notifications.length > 0) {
                text = notifications[0];
            }
        }

        return text;
    }

    protected void showAdvancedNotification(String title, String description, Common.EReminderType type) {

        // Two user-action intents, SETTINGS and SNOOZE, tagged with the sender type so the
        // matching helper handles the button tap.
        IntentReceiverReminder intentSettings = new IntentReceiverReminder(getContext());
        intentSettings.setActionSender(type);
        intentSettings.setIsUserAction(true);
        intentSettings.setUserAction(Common.ENotificationAction.SETTINGS);

        IntentReceiverReminder intentSnooze = new IntentReceiverReminder(getContext());
        intentSnooze.setActionSender(type);
        intentSnooze.setIsUserAction(true);
        intentSnooze.setUserAction(Common.ENotificationAction.SNOOZE);

        // The button broadcasts use request codes 0 and 1 so the two actions stay distinct.
        // Tapping the body opens ActivitySplash in a new task.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext())
                .setLargeIcon(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_launcher))
                .setSmallIcon(R.drawable.icon_alarm)
                .setTicker(description)
                .setContentTitle(title)
                .setContentText(description)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(
                        getContext(), 0,
                        new Intent(getContext(), ActivitySplash.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                        PendingIntent.FLAG_UPDATE_CURRENT))
                .setWhen(System.currentTimeMillis())
                .addAction(R.drawable.icon_notify_snooze, getContext().getString(R.string.snooze),
                        PendingIntent.getBroadcast(getContext(), 0,
                                intentSnooze.getRealIntent(), PendingIntent.FLAG_UPDATE_CURRENT))
                .addAction(R.drawable.icon_notify_settings, getContext().getString(R.string.settings),
                        PendingIntent.getBroadcast(getContext(), 1,
                                intentSettings.getRealIntent(), PendingIntent.FLAG_UPDATE_CURRENT));

        NotificationManager manager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        // -1 sets every default bit, so sound, vibration and lights all come from system defaults.
        // It is set after build so it overrides the builder's defaults.
        notification.defaults = -1;

        // The shared id replaces any reminder notification already shown.
        manager.notify(ID_NOTIFICATION, notification);
    }

    protected void showSimpleNotification(String title, String description) {

        // Same as the advanced notification but without action buttons. Its content PendingIntent
        // uses request code 2.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext())
                .setLargeIcon(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_launcher))
                .setSmallIcon(R.drawable.icon_alarm)
                .setTicker(description)
                .setContentTitle(title)
                .setContentText(description)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(
                        getContext(), 2,
                        new Intent(getContext(), ActivitySplash.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                        PendingIntent.FLAG_UPDATE_CURRENT))
                .setWhen(System.currentTimeMillis());

        NotificationManager manager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        notification.defaults = -1;

        manager.notify(ID_NOTIFICATION, notification);
    }

    /**
     * Static, so callers without a helper instance can clear the reminder notification.
     */
    public static void cancelNotification(Context context) {

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(ID_NOTIFICATION);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Utilities
    /////////////////////////////////////////////////////////////////////////////////////////////////

    protected void startActivitySettings() {


        Intent intent = new Intent(getContext(), ActivityRemindersSettings.class);

        // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TOP reuses an
        // existing settings activity and closes anything above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("is_need_restore_tree", true);

        getContext().startActivity(intent);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Getters
    /////////////////////////////////////////////////////////////////////////////////////////////////

    protected Context getContext()
    {
        return _context;
    }
}
