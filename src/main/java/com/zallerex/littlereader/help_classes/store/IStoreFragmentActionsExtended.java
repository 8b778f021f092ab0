/*
 * Adds tab control to the store fragment calls: selecting a tab, registering a tab listener, and
 * reporting which tab is selected.
 */
package com.zallerex.littlereader.help_classes.store;

import com.zallerex.littlereader.ui.activities.Store.ActivityStore;

public interface IStoreFragmentActionsExtended extends IStoreFragmentActions {
    void setCurrentTab(ActivityStore.EStoreTabs tabType);
    void setTabListener(ITabListener tabListener);
    ActivityStore.EStoreTabs getSelectedTabType();

}
