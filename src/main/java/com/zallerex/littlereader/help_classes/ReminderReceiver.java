/*
 * Routes reminder broadcasts. A stop request cancels the notification and both alarms. A user or
 * alarm action goes to the helper that sent it. Any other intent reapplies the reminder settings,
 * stopping one alarm helper before starting the other. The context is stored on each receive, and
 * the helpers are created lazily with it.
 */
package com.zallerex.littlereader.help_classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallerex.littlereader.intents.IntentReceiverReminder;

public class ReminderReceiver extends BroadcastReceiver {

    private Context _context;
    private NotificationAlarmOnceHelper _alarmOnceHelper;
    private NotificationAlarmTwiceHelper _alarmTwiceHelper;

    public ReminderReceiver() {
    }

    /**
     * The helper is built with whatever _context holds at first use. onReceive sets it, so a call
     * before any broadcast passes null.
     */
    public NotificationAlarmOnceHelper getOnceAlarmHelper() {
        if (_alarmOnceHelper == null) {
            _alarmOnceHelper = new NotificationAlarmOnceHelper(_context);
        }
        return _alarmOnceHelper;
    }

    public NotificationAlarmTwiceHelper getTwiceAlarmHelper() {
        if (_alarmTwiceHelper == null) {
            _alarmTwiceHelper = new NotificationAlarmTwiceHelper(_context);
        }
        return _alarmTwiceHelper;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        _context = context;
        // Must run before checkIntent, because updateByPreferences reads the reminder settings
        // through SettingsHelper.
        SettingsHelper.setContext(_context);
        checkIntent(intent);
    }

    private void checkIntent(Intent intent) {
        IntentReceiverReminder ri = new IntentReceiverReminder(intent);
        // The stop check comes first, so a stop intent is never treated as an action or a settings
        // update.
        if (ri.isStop()) {
            NotificationBaseHelper.cancelNotification(_context);
            getTwiceAlarmHelper().stop();
            getOnceAlarmHelper().stop();
        } else {
            if (ri.isUserAction() || ri.isAlarmAction()) {
                // доставка события
                receiveUserAction(ri);
            } else {
                updateByPreferences();
            }
        }
    }

    private void receiveUserAction(IntentReceiverReminder ri) {
        // Sender values other than the two alarm types are ignored.
        switch (ri.getActionSender()) {
            case ONCE_ALARM:
                getOnceAlarmHelper().receiveUserAction(ri);
                break;
            case TWICE_ALARM:
                getTwiceAlarmHelper().receiveUserAction(ri);
                break;
        }
    }

    private void updateByPreferences() {
        if (SettingsHelper.getSettingsReminder().isReminderEnable()) {
            switch (SettingsHelper.getSettingsReminder().getReminderType()) {
                case ONCE_ALARM:
                    getTwiceAlarmHelper().stop();
                    getOnceAlarmHelper().start();
                    break;
                case TWICE_ALARM:
                    getOnceAlarmHelper().stop();
                    getTwiceAlarmHelper().start();
                    break;
                // AUTO picks the twice-a-day alarm when a curriculum exists and the once-a-day
                // alarm otherwise.
                case AUTO:
                    if (SettingsHelper.getSettingsReminder().isCurriculumExist()) {
                        getOnceAlarmHelper().stop();
                        getTwiceAlarmHelper().start();
                    } else {
                        getTwiceAlarmHelper().stop();
                        getOnceAlarmHelper().start();
                    }
                    break;
            }
        } else {
            // With reminders disabled, both helpers are stopped whatever type is set.
            getTwiceAlarmHelper().stop();
            getOnceAlarmHelper().stop();
        }
    }
}
