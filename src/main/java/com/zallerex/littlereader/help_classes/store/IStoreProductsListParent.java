/*
 * Callbacks a store product list makes to its owner: it reports view creation, progress and
 * scrolling to the end, passes on item clicks, and reads the listener id and the selected cell
 * item.
 */
package com.zallerex.littlereader.help_classes.store;

import com.zallerex.littlereader.StoreApi.GettingProductsHelper;
import com.zallerex.littlereader.StoreApi.StoreCommon;

public interface IStoreProductsListParent {
    public void viewWasCreated();
    public GettingProductsHelper.EListenerId getListenerId();
    public void refreshProgress(boolean inProggress);

    public void scrolledToEnd();

    public StoreCommon.IStoreCellItem getSelected();

    public void itemClicked(StoreCommon.IStoreCellItem listItem);


}
