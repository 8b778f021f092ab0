/*
 * LinearLayout that hosts the store product ListView and one text view, which serves both as the
 * "no items" notice and for info messages. onCreateView must run first: it looks up both child
 * views and installs an AdapterStoreCell that holds only a full-sized loading item, and most other
 * methods rely on those fields. applyItems either appends to the current adapter, after removing
 * the cached loading and end-of-list items, or replaces it with a fresh one. Cell clicks reach the
 * delegate through the adapter's clickListener. isShowedInfoMessage stops applyItems from hiding
 * an info message put up by showInfoMessage.
 */
package com.zallerex.littlereader.ui.custom.Store;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallerex.littlereader.StoreApi.GettingProductsHelper;
import com.zallerex.littlereader.StoreApi.StoreCommon;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.store.IStoreProductsListParent;
import com.zallerex.littlereaderandroid.R;

import java.util.ArrayList;
import java.util.List;

public class StoreProductsFragmentList extends LinearLayout {

	static int _adaptersListCount = 0;
	private IStoreProductsListParent _delegate;
	private ListView _listView;
	private GettingProductsHelper.EListenerId _listenerId;

	private TextView _txtNoItems;	
	
	public IStoreProductsListParent getDelegate() {
		return _delegate;
	}

	public void setDelegate(IStoreProductsListParent _delegate) {
		this._delegate = _delegate;
	}

	public void scrolledToEnd(){
		if(_delegate != null)
			_delegate.scrolledToEnd();
	}

	public void updateToSelected(){
		// _delegate must be set. Scrolling and checking run in a runnable posted to the ListView,
		// after its pending work.
		if(_delegate.getSelected() == null)
			return;
		AdapterStoreCell adapter = (AdapterStoreCell)_listView.getAdapter();
		if(adapter != null){
			final int index = adapter.getIndex(_delegate.getSelected());
			_listView.post(new Runnable() { public void run() {
				ensureSelectionVisible(index, 0);
				_listView.setItemChecked(index, true);
			}});
		}
	}

	LoadingCellItem _loadingItem = null;
	/**
	 * One loading item is cached and its full-size flag updated, so applyItems hands removeItems
	 * the same instance that was added to the list.
	 */
	private LoadingCellItem getLoadingItem(boolean isFullSized){
		if(_loadingItem == null){
			_loadingItem = new LoadingCellItem(isFullSized);
		}
		else
			_loadingItem.setFullSize(isFullSized);
		return _loadingItem;
	}

	ListEndItem _listEndItem = null;
	/**
	 * Cached for the same reason, so the end-of-list item added by one applyItems call can be
	 * removed by the next.
	 */
	private ListEndItem getEndList(){
		if(_listEndItem==null)
		{
			_listEndItem = new ListEndItem();
		}
		return _listEndItem;
	}

	public StoreCommon.IStoreCellItem getSelected(){
		if(_listView != null && _listView.getSelectedItem() != null)
			return (StoreCommon.IStoreCellItem)_listView.getSelectedItem();	
		return null;
	}

	public void onCreateView(GettingProductsHelper.EListenerId listenerId) {
		_listenerId = listenerId;
		_listView = (ListView)findViewById(R.id.store_fragmentlist_listView);
		_txtNoItems = (TextView)findViewById(R.id.txt_store_no_items);
		_txtNoItems.setVisibility(View.GONE);
		_listView.setVisibility(View.VISIBLE);
		ArrayList<StoreCommon.IStoreCellItem> items = new ArrayList<StoreCommon.IStoreCellItem>();
		items.add(getLoadingItem(true));
		
		AdapterStoreCell adp = new AdapterStoreCell(listenerId, ContextHelper.getApplicationContext(), this, R.layout.view_storecell_product2, items);
		_listView.setAdapter(adp);
		_listView.setDrawSelectorOnTop(true);
		// Cells store themselves as the row view's tag. A click scrolls that row into view with
		// animation, checks it and passes its item to the delegate. If no delegate is set, the row
		// is already checked when the resulting NullPointerException is swallowed.
		adp.clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					Object tag = v.getTag();
					if(tag != null){
						BaseStoreCell cell = (BaseStoreCell)tag;
						ensureSelectionVisible(cell.Position, 500);
						_listView.setItemChecked(cell.Position, true);
						_delegate.itemClicked(cell.getItem());
					}
				}
				catch(NullPointerException ne){

				}
			}};
		_listView.setMinimumHeight(400);
		_listView.invalidateViews();
		_listView.invalidate();
	}

	/**
	 * Scrolls only when position is at or beyond the first or last visible row. With rows 3 to 10
	 * visible, positions 3 and 12 scroll and 5 does not. A positive animateTime picks a smooth
	 * scroll, otherwise it jumps. The value itself is never used as a duration.
	 */
	private void ensureSelectionVisible(int position, int animateTime){
		if(position <= _listView.getFirstVisiblePosition() || position >= _listView.getLastVisiblePosition()){
			if(animateTime>0){
				_listView.smoothScrollToPosition(position);
			}
			else{
				_listView.setSelection(position);
			}
		}
	}
	
	public void clear(){
		_txtNoItems.setVisibility(View.GONE);
		_listView.setVisibility(View.VISIBLE);
		// With userSearchUpdate true, the empty list is added without an end-of-list item, leaving
		// a fresh empty adapter.
		applyItems(new ArrayList<StoreCommon.IStoreCellItem>(),false,true);		
	}

	/**
	 * When adding is true and an adapter exists, items are appended after the loading and
	 * end-of-list items are removed. Otherwise the old adapter is reset and replaced by an empty
	 * one with the same click handling. When userSearchUpdate is false, the end-of-list item is
	 * appended to the caller's list, so items must be mutable.
	 */
	public void applyItems(List<StoreCommon.IStoreCellItem> items, boolean adding, boolean userSearchUpdate) {
		_listView.setMinimumHeight(62);

		if(adding && _listView.getAdapter() != null){
			AdapterStoreCell adapter = (AdapterStoreCell)_listView.getAdapter();
			ArrayList<StoreCommon.IStoreCellItem> removeList = new ArrayList<StoreCommon.IStoreCellItem>();
			removeList.add(getLoadingItem(false));
			removeList.add(getEndList());
			adapter.removeItems(removeList);
		}
		else{
			if(_listView.getAdapter() != null){
				AdapterStoreCell adapter = (AdapterStoreCell)_listView.getAdapter();
				adapter.reset();
			}
			AdapterStoreCell adp = new AdapterStoreCell(_listenerId, ContextHelper.getApplicationContext(), this, R.layout.view_storecell_product2, new ArrayList<StoreCommon.IStoreCellItem>());
			adp.clickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						Object tag = v.getTag();
						if(tag != null){
							BaseStoreCell cell = (BaseStoreCell)tag;
							ensureSelectionVisible(cell.Position, 500);
							_listView.setItemChecked(cell.Position, true);
							_delegate.itemClicked(cell.getItem());
						}
					}
					catch(NullPointerException ne){

					}
				}};
			_listView.setAdapter(adp);
		}

		if(userSearchUpdate){
			AdapterStoreCell adapter = (AdapterStoreCell)_listView.getAdapter();
			adapter.addItems(items);
		}
		else{
			if(!isShowedInfoMessage)
			{
				// The notice shows only when no items arrived and the adapter is empty, as with a
				// replace that brings 0 items. Appending 0 items to a list of 20 keeps the list
				// visible.
				_txtNoItems.setVisibility((items.size()==0 && _listView.getAdapter().getCount()==0 ? View.VISIBLE:View.GONE));
				_listView.setVisibility((items.size()==0 && _listView.getAdapter().getCount()==0 ? View.GONE:View.VISIBLE));
			}
			
			AdapterStoreCell adapter = (AdapterStoreCell)_listView.getAdapter();
			items.add(getEndList());
			adapter.addItems(items);
		}
		
		_listView.invalidate();
		_listView.invalidateViews();
	}
	private boolean isShowedInfoMessage=false;
	/**
	 * Puts msg in the no-items text view and hides the list until hideInfoMessage is called.
	 */
	public void showInfoMessage(String msg)
	{
		isShowedInfoMessage=true;
		_txtNoItems.setText(msg);
		_txtNoItems.setVisibility(View.VISIBLE);
		_listView.setVisibility(View.GONE);
	}
	public void hideInfoMessage()
	{
		if(isShowedInfoMessage)
		{
			isShowedInfoMessage=false;
			// Restores the default no-items text so later applyItems calls show the right notice.
			_txtNoItems.setText(StoreProductsFragmentList.this.getContext().getString(R.string.there_are_no_items_to_display));
			_txtNoItems.setVisibility(View.GONE);
			_listView.setVisibility(View.VISIBLE);
			  
		}
	}
	
	public StoreProductsFragmentList(Context context, AttributeSet attrs,int a) {
		super(context, attrs,a);
	}
	public StoreProductsFragmentList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public StoreProductsFragmentList(Context context) {
		super(context);
	}


}
