/*
 * Base for store list cells. It holds the item last bound, builds its view once on the first
 * request and tags that view with the cell, so an adapter can recover the cell when the view is
 * reused. Subclasses supply the view and the content, and the notification and visibility hooks do
 * nothing by default.
 */
package com.zallerex.littlereader.ui.custom.Store;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.view.View;

import com.zallerex.littlereader.StoreApi.StoreCommon;

public abstract class BaseStoreCell {

    public final static String BMCellsChanged = "StoreCellsChanged";

    private StoreCommon.IStoreCellItem _item;
    private View _view;
    BroadcastReceiver _receiver;
    public int Position;

    public final StoreCommon.IStoreCellItem getItem() { return _item; }


    public void setItem(StoreCommon.IStoreCellItem item) {
        _item = item;
    }

    abstract public void applyContent(int key);

    protected BaseStoreCell()
    {

    }

    abstract protected View initializeView();

    public final View getView() {
        if (_view == null)
            _view = initializeView();
        _view.setTag(this);
        return _view;

    }

    public void receiveNotification(int code, Bundle result) {
    }

    public void onCellHided() {
    }

    public void onCellShowed() {
    }

    public void appenedToView(String title) {
    }

}
