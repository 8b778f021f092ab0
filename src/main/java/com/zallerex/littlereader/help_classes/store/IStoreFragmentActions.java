/*
 * Defines the calls a store fragment receives: building its view from an inflater, a container and
 * saved state, reloading all of its content, and handling an action-menu selection.
 */
package com.zallerex.littlereader.help_classes.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zallerex.littlereader.ui.activities.Store.ActivityStore;

public interface IStoreFragmentActions {
    void onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState);

    void reloadAll();

    void actionMenuClicked(ActivityStore.EStoreActionMenuType menuType);

}
