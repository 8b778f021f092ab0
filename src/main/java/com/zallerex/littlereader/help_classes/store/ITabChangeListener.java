/*
 * Callback that receives the newly selected store tab.
 */
package com.zallerex.littlereader.help_classes.store;

import com.zallerex.littlereader.ui.activities.Store.ActivityStore;

public interface ITabChangeListener {
    public void tabChanged(ActivityStore.EStoreTabs newTab);
}
