/*
 * Explicit intent that brings ActivityHome forward from a notification, carrying a deferred action
 * plus an optional product id and store tab. Its action is "ActivityHome_" plus the notification
 * id, so intents for different notifications differ in the action that Intent.filterEquals
 * compares.
 */
package com.zallerex.littlereader.intents;

import android.content.Intent;

import com.zallerex.littlereader.ui.activities.ActivityHome;
import com.zallerex.littlereader.ui.activities.Store.ActivityStore;

public class IntentHomeViaNotification extends AdvancedIntent {

    public static final String Action = "ActivityHome";

    @Override
    protected Class getIntentClass() {
        return ActivityHome.class;
    }

    public IntentHomeViaNotification(String notificationId, IntentHomeViaNotification.EDeferredAction action) {
        // The computed action is handed to the base constructor because _action is still
        // unassigned during that call.
        super(Action + "_" + notificationId);
        _action = Action + "_" + notificationId;

        intent().putExtra("action", action.ordinal());

        // REORDER_TO_FRONT reuses a running ActivityHome instead of starting another one.
        intent().setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    }

    private final String _action;

    public IntentHomeViaNotification(Intent intent) {
        super(intent);
        _action = intent.getAction();
    }

    public String getOpenProductId() {
        return intent().getStringExtra("id");
    }

    public void setOpenProductId(String id) {
        intent().putExtra("id", id);
    }

    public enum EDeferredAction {
        NONE,
        OPEN_PRODUCT,
        OPEN_STORE
    }

    public ActivityStore.EStoreTabs getStoreTab() {
        int ordinal = intent().getIntExtra("state", ActivityStore.EStoreTabs.Downloads_All.ordinal());
        return ActivityStore.EStoreTabs.values()[ordinal];
    }

    public void setStoreTab(ActivityStore.EStoreTabs tab) {
        intent().putExtra("state", tab.ordinal());
    }

    public EDeferredAction getDeferredAction() {
        // Stored by ordinal, so a missing extra gives NONE and reordering the constants changes
        // what stored values mean; after reset this also returns NONE.
        int ordinal = intent().getIntExtra("action", 0);
        return EDeferredAction.values()[ordinal];
    }

    @Override
    public String getAction() {
        return _action;
    }

    public void reset() {
        intent().removeExtra("action");
    }
}
