package com.zallerex.littlereader.intents;

import android.content.Intent;

/**
 * Implicit intent with the action "NotificationDelete", which the notifications' receivers filter;
 * the notification id is stored as an extra.
 */
public class IntentNotificationDelete extends AdvancedIntent {

    public static final String Action = "NotificationDelete";

    @Override
    protected Class getIntentClass() {
        return null;
    }

    public IntentNotificationDelete(String notificationId) {
        super(Action);
        _action = Action;
        intent().putExtra("id", notificationId);
    }

    private final String _action;

    /**
     * Recovers the action from the received Intent.
     */
    public IntentNotificationDelete(Intent intent) {
        super(intent);
        _action = intent.getAction();
    }

    public String getId() {
        return intent().getStringExtra("id");
    }

    @Override
    public String getAction() {
        return _action;
    }
}
