/*
 * Implicit intent with the action "NotificationOpen" that carries a notification id as the "id"
 * extra; getId returns null when it is absent.
 */
package com.zallerex.littlereader.intents;

import android.content.Intent;

public class IntentNotificationOpen extends AdvancedIntent {
    public static final String Action = "NotificationOpen";

    @Override
    protected Class getIntentClass() {
        return null;
    }

    public IntentNotificationOpen() {
        super();
    }

    public IntentNotificationOpen(Intent intent) {
        super(intent);
    }

    public void setId(String id) {
        intent().putExtra("id", id);
    }

    public String getId() {
        return intent().getStringExtra("id");
    }

    @Override
    public String getAction() {
        return Action;
    }
}
