/*
 * Feeds store items to a ListView, building one BaseStoreCell per row type and recycling cells
 * through the row view's tag. One ResultReceiver, registered with both the product helper and the
 * web image cache, routes each result to a live cell. Image results are matched by listener key
 * and URL, and all other results by item id. getView tells the owning fragment when the last row
 * is drawn.
 */
package com.zallerex.littlereader.ui.custom.Store;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zallerex.littlereader.StoreApi.GettingProductsHelper;
import com.zallerex.littlereader.StoreApi.StoreCommon;
import com.zallerex.littlereader.help_classes.images_from_web.WebImagesCache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdapterStoreCell extends ArrayAdapter{

    /**
     * Holds the list passed to the constructor rather than a copy; the add and remove methods
     * change it in place.
     */
    private List<StoreCommon.IStoreCellItem> _cellItems;
    private StoreProductsFragmentList _fragment;
    private ResultReceiver _listener;
    /**
     * Every cell this adapter has created, searched when a result arrives; cells are only added
     * here, never removed.
     */
    private Set<BaseStoreCell> _cells = new HashSet<BaseStoreCell>();
    // Identifies this adapter's requests in web image notifications
    private final int _listenerKey = WebImagesCache.nextListenerId();

    public View.OnClickListener clickListener;

    public AdapterStoreCell(GettingProductsHelper.EListenerId eListenerId, Context context, StoreProductsFragmentList fragment, int textViewResourceId, ArrayList<StoreCommon.IStoreCellItem> cellItems){
        super(context, textViewResourceId, cellItems);
        _fragment = fragment;
        _cellItems = cellItems;

        _listener = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                BaseStoreCell searchedItem = null;
                // -10: notification from the web images cache
                if (resultCode == WebImagesCache.CODE_IMAGE_FETCHED) {
                    int listenerFrom = resultData.getInt("what");
                    // Image results tagged with another adapter's key are ignored, so several
                    // adapters can share the image cache.
                    if (_listenerKey != listenerFrom)
                        return;
                    String url = resultData.getString("url");
                    // Only the first cell whose current item has this image URL is notified, and a
                    // recycled cell matches the item it was last bound to.
                    for (BaseStoreCell cell : _cells) {
                        StoreCommon.IStoreCellItem item = cell.getItem();
                        if (item == null)
                            continue;
                        if (url.equals(item.getImageUrl())) {
                            searchedItem = cell;
                            break;
                        }
                    }
                    if (searchedItem!= null) {
                        searchedItem.receiveNotification(resultCode, resultData);
                    }

                } else {
                    // Other results are matched on the item id carried in the "id" extra.
                    String IdListener = resultData.getString("id");
                    for (BaseStoreCell cell : _cells) {
                        StoreCommon.IStoreCellItem item = cell.getItem();
                        if (item == null)
                            continue;
                        if (item.getId().equals(IdListener)) {
                            searchedItem = cell;
                            break;
                        }
                    }
                    if (searchedItem != null) {
                        searchedItem.receiveNotification(resultCode, resultData);
                    }
                }
            }
        };


        GettingProductsHelper.addProcessListener(eListenerId, _listener);
        WebImagesCache.addListener(eListenerId, _listener);
    }

    @Override
    public StoreCommon.IStoreCellItem getItem(int position) {
        if (position < getCount()) {
            return _cellItems.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        return _cellItems.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A new cell class is chosen from the item's type only when there is no view to reuse. A
     * recycled view's tag already holds its cell, and getItemViewType keeps that cell's type
     * matching.
     */
    private BaseStoreCell getBaseCell(View convertView, StoreCommon.IStoreCellItem item) {
        BaseStoreCell itemView;
        if (convertView == null)  {
            switch (item.itemType()) {
                case Loading: itemView = new LoadingCell(); break;
                case LoadingFullScreen: itemView = new LoadingFullSizeCell(); break;
                case Course: itemView = new ProductCourseCell(); break;
                case Unavailable:  itemView = new UnavailableCell(); break;
                case Downloads: itemView = new DownloadCell(); break;
                case EndItem: itemView = new EndListCell(); break;
                default:  itemView = new CellCommon(); break;
            }
            _cells.add(itemView);
        } else {
            itemView = (BaseStoreCell)convertView.getTag();
        }
        itemView.setItem(item);
        return itemView;
    }

    @Override
    public int getItemViewType(int position) {
        // The type's ordinal is the view type, which keeps recycled views within one cell class;
        // getViewTypeCount returns the number of cell types, so every ordinal is in range.
        StoreCommon.IStoreCellItem item = getItem(position);
        if (item!= null)
            return item.itemType().ordinal();
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return StoreCommon.EStoreCellType.values().length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = null;
        try {
            StoreCommon.IStoreCellItem item = getItem(position);
            BaseStoreCell cell = getBaseCell(convertView, item);
            // Drawing the last row notifies the fragment; with 10 items, row 9 triggers
            // scrolledToEnd.
            if (position == _cellItems.size() - 1)
                _fragment.scrolledToEnd();

            cell.applyContent(_listenerKey);
            result = cell.getView();

            // Full-screen loading rows are at least as tall as the list, and course rows get a 140
            // px minimum.
            if (cell.getItem().itemType() ==StoreCommon.EStoreCellType.LoadingFullScreen)
                result.setMinimumHeight(parent.getHeight());
           else if (cell.getItem().itemType() ==StoreCommon.EStoreCellType.Course)
                result.setMinimumHeight(140);

            // Only a freshly built view gets the click listener; a recycled view keeps the one it
            // was given when it was created.
            if (result != convertView) {
                result.setOnClickListener(clickListener);
            }
            cell.Position = position;
        } catch (Exception ex) {
            // Any exception is logged, and the method returns result, which is null if the failure
            // came before the view was obtained.
            Log.e("AdapterStoreCell.getView()", ex.getMessage(), ex);
        }
        return result;
    }

    public void removeItem(StoreCommon.IStoreCellItem item) {
        if (item == null)
            return;
        _cellItems.remove(item);
        notifyDataSetChanged();
    }

    public void removeItems(ArrayList<StoreCommon.IStoreCellItem> list) {
        _cellItems.removeAll(list);
        notifyDataSetChanged();
    }

    public void addItems(List<StoreCommon.IStoreCellItem> items) {
        _cellItems.addAll(items);
        notifyDataSetChanged();
    }

    public int getIndex(StoreCommon.IStoreCellItem item) {
        return  _cellItems.indexOf(item);
    }

    public void reset() {
        // Drops this adapter's reference to the receiver and empties the shared item list without
        // notifying the list view.
        _listener = null;
        _cellItems.clear();
    }
}
