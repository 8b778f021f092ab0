/*
 * Callback that receives a store tab when the tab changes, and progress-state updates.
 */
package com.zallerex.littlereader.help_classes.store;

import com.zallerex.littlereader.ui.activities.Store.ActivityStore;

public interface ITabListener {
    public void tabChanged(ActivityStore.EStoreTabs prevTab);
    public void refreshProgress(boolean inProgress);
}
