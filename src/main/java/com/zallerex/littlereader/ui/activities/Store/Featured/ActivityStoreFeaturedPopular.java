/*
 * Shows the store's popular featured products as a list that grows page by page, 12 items per
 * page. onCreateView and refresh call beginRequest. It either asks SARequestService for the next
 * page through a "SARequestSTART" intent, or rebuilds the list from pages the service already
 * holds. Results come back as broadcasts named after each page's request id, which a single
 * receiver at a time handles before it unregisters itself. The current page index is stored with
 * StoreRequestStateHelper under "popular" so a recreated view can restore it. scrolledToEnd moves
 * to the next page only while _canRequestMore is set.
 */
package com.zallerex.littlereader.ui.activities.Store.Featured;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zallerex.littlereader.StoreApi.GettingProductsHelper;
import com.zallerex.littlereader.StoreApi.SARequestBase;
import com.zallerex.littlereader.StoreApi.SARequestProducts;
import com.zallerex.littlereader.StoreApi.SARequestService;
import com.zallerex.littlereader.StoreApi.SAResponseProducts;
import com.zallerex.littlereader.StoreApi.StoreCommon;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.SettingsHelper;
import com.zallerex.littlereader.help_classes.store.IStoreFragmentActions;
import com.zallerex.littlereader.help_classes.store.IStoreProductsListParent;
import com.zallerex.littlereader.help_classes.store.ITabListener;
import com.zallerex.littlereader.ui.activities.Store.ActivityStore;
import com.zallerex.littlereader.ui.activities.Store.IStoreSubCategories;
import com.zallerex.littlereader.ui.custom.Store.StoreProductsFragmentList;
import com.zallerex.littlereaderandroid.R;

import java.util.ArrayList;

public class ActivityStoreFeaturedPopular extends LinearLayout implements IStoreProductsListParent, IStoreSubCategories, IStoreFragmentActions {

    StoreProductsFragmentList _fragmentList;
    /**
     * Static, so set_parent on any instance changes the parent that every instance of this class
     * reports progress and clicks to.
     */
    private static IStoreProductsListParent _parent;
    private ITabListener _listener;
    //---------------------------
    private static final String RequestId = "SARequestStore_FeaturedPopular";
    BroadcastReceiver _receiver;
    /**
     * Zero-based index of the last page requested or restored; it also picks the request name
     * through getCurrentRequestId.
     */
    int currentOffset = 0;
    /**
     * Cleared while a page is in flight or after a failure, and set again from the server's total,
     * so scrolling cannot send a second request for the same page.
     */
    boolean _canRequestMore = true;
    //---------------------------

    public ActivityStoreFeaturedPopular(Context context) {
        super(context);
    }
    public ActivityStoreFeaturedPopular(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ActivityStoreFeaturedPopular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    //-----	interface IStoreProductsListParent implementation------------------------------------------
    @Override
    public StoreCommon.IStoreCellItem getSelected() {
        return _parent.getSelected();
    }
    @Override
    public void refreshProgress(boolean show) {
        if(_parent != null)
            _parent.refreshProgress(show);
    }
    //-------------------------------------------------------------------------------------------------

    private String getCurrentRequestId(){
        // For example, offset 0 gives "SARequestStore_FeaturedPopular" and offset 2 gives
        // "SARequestStore_FeaturedPopular2".
        return RequestId + (currentOffset == 0 ? "" : String.valueOf(currentOffset));
    }

    /**
     * Keeps at most one receiver at a time: an earlier one is unregistered before it is replaced.
     * The three actions are the service's finished, failed and server-stop broadcasts for this one
     * request name.
     */
    void registerReciever(String requestName, boolean isAppend){

        if(_receiver != null){
            ContextHelper.getApplicationContext().unregisterReceiver(_receiver);
            _receiver = null;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("SARequestFinished_" + requestName);
        filter.addAction("SARequestFailed_" + requestName);
        filter.addAction("SARequestServerStop_" + requestName);

        _receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                ArrayList<StoreCommon.IStoreCellItem> results_arrayList = null;

                // Failure and server stop both end paging and pass an empty list to applyItems, so
                // the items already shown are kept.
                if(intent.getAction().contains("SARequestFailed_") || intent.getAction().contains("SARequestServerStop_")) {
                    _canRequestMore = false;
                    results_arrayList = new ArrayList<StoreCommon.IStoreCellItem>();
                    String errorMessage = intent.getStringExtra("SARequestErrorMessage");
                    // Only these two exact error texts show the connection message; any other
                    // failure text shows nothing extra.
                    if(errorMessage != null && ("Unknown Host Error".compareTo(errorMessage) == 0 || "Socket Timeout Error".compareTo(errorMessage) == 0))
                        _fragmentList.showInfoMessage(getContext().getString(R.string.there_is_a_connection_problem_with_our_server_now));
                    else if(intent.getAction().contains("SARequestServerStop_")) {
                        _fragmentList.hideInfoMessage();
                        // On server stop, the message comes from whatever response the service
                        // cached under this request name.
                        ActivityStore.showActivityMessage(SARequestService.getInstance().getCachedResponse().get(intent.getStringExtra("SARequestName")));
                    }
                } else {
                    _fragmentList.hideInfoMessage();
                    SAResponseProducts response = (SAResponseProducts) SARequestService.getInstance().getCachedResponse().get(intent.getStringExtra("SARequestName"));
                    SARequestProducts request = (SARequestProducts) SARequestService.getInstance().getRequest(intent.getStringExtra("SARequestName"));
					// The request can continue only if the server's total is more than the items
					// received so far. For example, with a total of 30, 12 products and a start of
					// 12, 30 > 24 allows another page; with a start of 24, 30 > 36 stops paging. A
					// negative start counts as 0.
					_canRequestMore = response.getCountOfItemsFulfillRequest() > response.getProducts().size() + ( request.getStartingFrom() < 0 ? 0 : request.getStartingFrom() );
                    results_arrayList = new ArrayList<StoreCommon.IStoreCellItem>(response.getProducts());
                }

                _fragmentList.applyItems(results_arrayList, isAppend, _canRequestMore);
                // The receiver handles one broadcast only, then unregisters itself from the
                // application context it was registered with.
                ContextHelper.getApplicationContext().unregisterReceiver(this);
                // A newer receiver may already have replaced this one, so the field is cleared
                // only if it still points here.
                if(_receiver == this)
                    _receiver = null;
                refreshProgress(false);

            }
        };

        ContextHelper.getApplicationContext().registerReceiver(_receiver, filter);
    }
    /**
     * offset -1 keeps currentOffset as it is, and any other value moves it first. Nothing is sent
     * when the service already has a request or a cached response for that page name. In that case
     * the cached pages are replayed instead.
     */
    private void beginRequest(int offset){

        if(offset != -1)
            currentOffset = offset;

        //prepare for data
        SARequestBase request = SARequestService.getInstance().getRequest(getCurrentRequestId());
	    if(request == null && !SARequestService.getInstance().getCachedResponse().containsKey(getCurrentRequestId())){
            // Only pages after the first are appended; offset 0 or -1 replaces the list.
            registerReciever(getCurrentRequestId(), offset > 0 ? true : false);
            Intent intent =	new Intent("SARequestSTART");
            intent.putExtra("SARequestSourceType", StoreCommon.EStoreSourceType.WhatIsHot.value);
            intent.putExtra("SARequestType", 	SARequestService.ESARequestType.Products.value);
            intent.putExtra("RequestDisableRestore", SettingsHelper.getSettingsExtended().isExtSetDisableRestoreFunction());
            intent.putExtra("SARequestCount", 12);
            // The start index is offset times the page size, so page 3 starts at item 36.
            intent.putExtra("SARequestStartIndex", offset * 12);
            intent.putExtra("SARequestName", getCurrentRequestId());
            intent.setClass(ContextHelper.getApplicationContext(), SARequestService.class);
            ContextHelper.getApplicationContext().startService(intent);
            refreshProgress(true);
        } else {
	        // Replay path: walks pages 0, 1, 2… and joins every page whose request and response
	        // are both cached.
	        _canRequestMore = true;
	        ArrayList<StoreCommon.IStoreCellItem> items = new ArrayList<StoreCommon.IStoreCellItem>();
	        boolean gotCashedItems = false;
	        int currentLoopIndex = 0;
	        try {
		        // collect all consecutive cached pages
		        do{
			        // The loop condition is always true, so the loop ends only through one of the
			        // breaks below.
			        String otherPackRequestId = RequestId + (currentLoopIndex == 0 ? "" : String.valueOf(currentLoopIndex));
			        SAResponseProducts response = (SAResponseProducts) SARequestService.getInstance().getCachedResponse().get(otherPackRequestId);
			        SARequestProducts request2 = (SARequestProducts) SARequestService.getInstance().getRequest(otherPackRequestId);

			        // After page 0, the first page with a missing request or response ends the
			        // walk.
			        if(currentLoopIndex > 0 && (response == null || request2 == null))
				        break;

			        // Page 0 was requested but has no response yet, so the code listens for its
			        // broadcast and stops.
			        if(currentLoopIndex == 0 && response == null && request2 != null) {
				        registerReciever(otherPackRequestId, currentLoopIndex == 0 ? false : true);
				        break;
			        }

			        //There are all request-ed items
			        if(response != null && request2 != null) {
				        items.addAll(response.getProducts());
				        _canRequestMore = response.getCountOfItemsFulfillRequest() > response.getProducts().size() + ( request2.getStartingFrom() < 0 ? 0 : request2.getStartingFrom() );
						gotCashedItems = true;
			        }

			        // When the walk ends, currentOffset is the last page index visited, so the
			        // next scrolledToEnd asks for the page after it.
			        currentOffset = currentLoopIndex;
			        currentLoopIndex += 1;
		        }
		        while (currentLoopIndex <= Integer.MAX_VALUE);
		        // The restored pages start at 0, so they replace the shown items.
		        if(gotCashedItems)
		            _fragmentList.applyItems(items, false, _canRequestMore);
	        } catch (Exception e){
	        }
	        // Runs whether or not any cached items were found.
	        _fragmentList.updateToSelected();
        }
    }
    //-----	interface IStoreSubCategories implementation-----------------------------------------------
    @Override
    public GettingProductsHelper.EListenerId getListenerId() {
        return GettingProductsHelper.EListenerId.LIST_FEATURED_POPULAR;
    }
    @Override
    public void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the list, hands it this object as its delegate, and places it in this layout's
        // left content container.
        _fragmentList = (StoreProductsFragmentList) inflater.inflate(R.layout.store_fragmentlist_layout, null, false);
        _fragmentList.setDelegate(this);
        _fragmentList.onCreateView(this.getListenerId());
        _fragmentList.setDelegate(this);

        (( ViewGroup ) findViewById( R.id.content_store_featured_popular_sub_landscape_left )).addView(_fragmentList);
	    _canRequestMore = false;
        // Restores the page index saved for "popular", which is 0 when the list starts fresh.
        currentOffset = ActivityStore.StoreRequestStateHelper.getState("popular");
        // Listens for the current page before beginRequest runs; beginRequest may replace this
        // receiver when it registers its own.
        registerReciever(getCurrentRequestId(), currentOffset != 0);
        if(currentOffset != 0)
            beginRequest(currentOffset);
        else
            beginRequest(-1);

    }
    //-------------------------------------------------------------------------------------------------


    //-----	interface IStoreFragmentActions implementation---------------------------------------------
    @Override
    protected void onDetachedFromWindow() {
        // The receiver is registered on the application context, so it has to be removed here or
        // it would keep running after the view is gone.
        if(_receiver != null){
            ContextHelper.getApplicationContext().unregisterReceiver(_receiver);
            _receiver = null;
        }
        super.onDetachedFromWindow();
    }
    @Override
    public void viewWasCreated() {
	    beginRequest(-1);
    }
    @Override
    public void scrolledToEnd() {
	    // Clearing the flag first means repeated scroll events send only one request until a
	    // response sets it again.
	    if(_canRequestMore){
		    _canRequestMore = false;
			// Saves the next page index so onCreateView can return to it.
			ActivityStore.StoreRequestStateHelper.setState("popular", currentOffset + 1);
		    beginRequest(currentOffset + 1);
	    }
    }
    @Override
    public void itemClicked(StoreCommon.IStoreCellItem item) {
        if(_parent != null)
            _parent.itemClicked(item);
    }
    @Override
    public void reloadAll() {
        actionMenuClicked(ActivityStore.EStoreActionMenuType.Refresh);
    }
    @Override
    public void actionMenuClicked(ActivityStore.EStoreActionMenuType action) {
        // Only Refresh is handled. It removes the service's data for pages 0 through
        // currentOffset; for example, currentOffset 2 removes the base name, base+"1" and
        // base+"2".
        if (action != ActivityStore.EStoreActionMenuType.Refresh)
            return;

        //clear data
        for(int i = 0; i < currentOffset + 1; i++)
            SARequestService.getInstance().removeDataForId(RequestId + (i == 0 ? "" : String.valueOf(i)));
        //clear UI
        currentOffset = 0;
        // Resets the saved page index and empties the list, then viewWasCreated reloads from page
        // 0.
        ActivityStore.StoreRequestStateHelper.setState("popular", 0);
        _fragmentList.clear();
        _canRequestMore = false;
        viewWasCreated();
    }
    //-------------------------------------------------------------------------------------------------


    //-----	interface IStoreSubCategories implementation-----------------------------------------------
    @Override
    public IStoreProductsListParent get_parent() {
        return _parent;
    }

    @Override
    public void set_parent(IStoreProductsListParent parentDelegate) {
        _parent = parentDelegate;
    }



}
