/*
 * Implicit intent with the action "LR_REMINDER" that describes one reminder event. It carries
 * three boolean flags (stop, alarm action, user action), a user action and an alarm action as
 * Common.ENotificationAction, and the sender as Common.EReminderType. Enums are stored as their
 * int value and read back through fromInt.
 */
package com.zallerex.littlereader.intents;

import android.content.Context;
import android.content.Intent;

import com.zallerex.littlereader.entities.helpers.Common;

public class IntentReceiverReminder extends AdvancedIntent {

    /**
     * Passes the context to the base constructor; since getIntentClass returns null, the built
     * intent is implicit and carries only the action.
     */
    public IntentReceiverReminder(Context context) {
        super(context);
    }

    public IntentReceiverReminder(Intent intent) {
        super(intent);
    }

    @Override
    protected Class getIntentClass() {
        return null;
    }

    private final String TIsStop = "is_stop";
    /**
     * Each boolean flag reads as false when its extra was never set.
     */
    public boolean isStop(){
        return getRealIntent().getBooleanExtra(TIsStop, false);
    }

    public void setIsStop(boolean stop) {
        getRealIntent().putExtra(TIsStop, stop);
    }

    private final String TIsAlarmAction = "is_alarm_action";
    public boolean isAlarmAction(){
        return getRealIntent().getBooleanExtra(TIsAlarmAction, false);
    }

    public void setIsAlarmAction(boolean isAlarm) {
        getRealIntent().putExtra(TIsAlarmAction, isAlarm);
    }

    private final String TIsUserAction = "is_user_action";
    public boolean isUserAction(){
        return getRealIntent().getBooleanExtra(TIsUserAction, false);
    }

    public void setIsUserAction(boolean isUserAction) {
        getRealIntent().putExtra(TIsUserAction, isUserAction);
    }

    private final String TUserAction = "user_action";
    /**
     * Both action setters store the same enum type under separate keys, so user and alarm actions
     * can differ on one intent.
     */
    public void setUserAction(Common.ENotificationAction userAction) {
        getRealIntent().putExtra(TUserAction, userAction.value);
    }

    public Common.ENotificationAction getUserAction(){
        // A missing extra reads as NONE's value; getAlarmAction does the same, while
        // getActionSender falls back to AUTO.
        int type = getRealIntent().getIntExtra(TUserAction, Common.ENotificationAction.NONE.value);
        return Common.ENotificationAction.fromInt(type);
    }

    private final String TAlarmAction = "alarm_action";
    public void setAlarmAction(Common.ENotificationAction alarmAction) {
        getRealIntent().putExtra(TAlarmAction, alarmAction.value);
    }

    public Common.ENotificationAction getAlarmAction(){
        int type = getRealIntent().getIntExtra(TAlarmAction, Common.ENotificationAction.NONE.value);
        return Common.ENotificationAction.fromInt(type);
    }

    private final String TActionSender = "action_sender";
    public Common.EReminderType getActionSender() {
        int type = getRealIntent().getIntExtra(TActionSender, Common.EReminderType.AUTO.value);
        return Common.EReminderType.fromInt(type);
    }

    public void setActionSender(Common.EReminderType sender) {
        getRealIntent().putExtra(TActionSender, sender.value);
    }

    @Override
    public String getAction() {
        return "LR_REMINDER";
    }
}
