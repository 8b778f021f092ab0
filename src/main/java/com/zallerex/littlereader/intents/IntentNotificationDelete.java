package com.zallerex.littlereader.intents;

import android.content.Intent;

/**
 * Implicit intent whose action is "NotificationDelete_" plus the notification id; the id is also
 * stored as an extra.
 */
public class IntentNotificationDelete extends AdvancedIntent {

    public static final String Action = "NotificationDelete";

    @Override
    protected Class getIntentClass() {
        return null;
    }

    public IntentNotificationDelete(String notificationId) {
        super(Action + "_" + notificationId);
        _action = Action + "_" + notificationId;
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
