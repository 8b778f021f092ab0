/*
 * Lists store lessons of an unspecified lesson type (source General, lesson type NotDefined),
 * loading 12 products per page from SARequestService. beginRequest holds the object's lock while
 * it either starts a service request for the current page or rebuilds the list from pages already
 * cached. Completion, failure and server-stop broadcasts for a page's request name arrive at one
 * receiver, which fills the list, updates _canRequestMore and then unregisters itself. The page
 * index is saved under "lesson_other" so onCreateView can resume from it. scrolledToEnd and
 * refresh are the only routes to another page.
 */
package com.zallerex.littlereader.ui.activities.Store.LessonTypes;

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
import com.zallerex.littlereader.ui.activities.Store.ActivityStore;
import com.zallerex.littlereader.ui.activities.Store.IStoreSubCategories;
import com.zallerex.littlereader.ui.custom.Store.StoreProductsFragmentList;
import com.zallerex.littlereaderandroid.R;

import java.util.ArrayList;

public class FragmentStoreLessonOther extends LinearLayout implements IStoreProductsListParent, IStoreSubCategories, IStoreFragmentActions {

    StoreProductsFragmentList _fragmentList;
    /**
     * The parent receives progress and click events; getSelected forwards to it directly.
     */
    private IStoreProductsListParent _parent;
    //---------------------------
    private static final String RequestId = "SARequestStore_LessonOther";
    BroadcastReceiver _receiver;
    /**
     * Current zero-based page; it decides which request name is used and where the next page
     * starts.
     */
    int currentOffset = 0;
    /**
     * Gate for scrolledToEnd: false while waiting for a page, after an error, or once the server
     * total has been reached.
     */
    boolean _canRequestMore = true;
    //---------------------------

    public FragmentStoreLessonOther(Context context) {
        super(context);
    }
    public FragmentStoreLessonOther(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public FragmentStoreLessonOther(Context context, AttributeSet attrs, int defStyle) {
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
        // For example, page 0 maps to "SARequestStore_LessonOther" and page 4 maps to
        // "SARequestStore_LessonOther4".
        return RequestId + (currentOffset == 0 ? "" : String.valueOf(currentOffset));
    }

    /**
     * Replaces any earlier receiver, so broadcasts from only one request name are handled at a
     * time.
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
				
				// A failed or stopped request ends paging and sends an empty list, which leaves
				// the shown items as they are.
				if(intent.getAction().contains("SARequestFailed_") || intent.getAction().contains("SARequestServerStop_")) {
					_canRequestMore = false;
					results_arrayList = new ArrayList<StoreCommon.IStoreCellItem>();
					String errorMessage = intent.getStringExtra("SARequestErrorMessage");
					// The connection message appears only for exactly "Unknown Host Error" or
					// "Socket Timeout Error".
					if(errorMessage != null && ("Unknown Host Error".compareTo(errorMessage) == 0 || "Socket Timeout Error".compareTo(errorMessage) == 0))
						_fragmentList.showInfoMessage(getContext().getString(R.string.there_is_a_connection_problem_with_our_server_now));
					else if(intent.getAction().contains("SARequestServerStop_")) {
						_fragmentList.hideInfoMessage();
						// A server stop shows the response the service cached for this request
						// name through ActivityStore.
						ActivityStore.showActivityMessage(SARequestService.getInstance().getCachedResponse().get(intent.getStringExtra("SARequestName")));
					}
				} else {
					_fragmentList.hideInfoMessage();
					SAResponseProducts response = (SAResponseProducts) SARequestService.getInstance().getCachedResponse().get(intent.getStringExtra("SARequestName"));
					SARequestProducts request = (SARequestProducts) SARequestService.getInstance().getRequest(intent.getStringExtra("SARequestName"));
					// More pages exist while the total is larger than the received count plus the
					// start. For example, a total of 40 with 12 items from start 24 gives 40 > 36,
					// so another page can load. A negative start is taken as 0.
					_canRequestMore = response.getCountOfItemsFulfillRequest() > response.getProducts().size() + ( request.getStartingFrom() < 0 ? 0 : request.getStartingFrom() );
					results_arrayList = new ArrayList<StoreCommon.IStoreCellItem>(response.getProducts());
				}
				
				_fragmentList.applyItems(results_arrayList, isAppend, _canRequestMore);
                // One-shot: after one broadcast the receiver removes itself.
                ContextHelper.getApplicationContext().unregisterReceiver(this);
                // The field is cleared only if no newer receiver has taken its place.
                if(_receiver == this)
                    _receiver = null;
                refreshProgress(false);

            }
        };

        ContextHelper.getApplicationContext().registerReceiver(_receiver, filter);
    }
    /**
     * The lock on this object keeps two calls from changing currentOffset or the receiver at the
     * same time. With offset -1 the current page is kept; otherwise the page moves to the given
     * offset.
     */
    protected void beginRequest(int offset){

		synchronized(this)
		{	
	        if(offset != -1)
	            currentOffset = offset;
	
	        //prepare for data
	        SARequestBase request = SARequestService.getInstance().getRequest(getCurrentRequestId());
	        // A new service request is sent only when the page has no pending request and no
	        // cached response.
	        if(request == null && !SARequestService.getInstance().getCachedResponse().containsKey(getCurrentRequestId())){


		        // Appends for pages after 0; the first page replaces the list contents.
		        registerReciever(getCurrentRequestId(), offset > 0 ? true : false);
	            Intent intent =	new Intent("SARequestSTART");
	            intent.putExtra("SARequestSourceType", StoreCommon.EStoreSourceType.General.value);
	            intent.putExtra("SARequestType", 	SARequestService.ESARequestType.Products.value);
				intent.putExtra("RequestDisableRestore", SettingsHelper.getSettingsExtended().isExtSetDisableRestoreFunction());
	            intent.putExtra("SARequestLessonType", StoreCommon.EStoreLessonType.NotDefined.value);
	            intent.putExtra("SARequestCount", 12);
	            // The start item is the page times 12, so page 2 starts at item 24.
	            intent.putExtra("SARequestStartIndex", offset * 12);
	            intent.putExtra("SARequestName", 	getCurrentRequestId());
	            intent.setClass(ContextHelper.getApplicationContext(), SARequestService.class);
	            ContextHelper.getApplicationContext().startService(intent);
	            refreshProgress(true);
	        } else {
				// Cached path: joins every consecutive page from 0 that has both a request and a
				// response cached.
				_canRequestMore = true;
				ArrayList<StoreCommon.IStoreCellItem> items = new ArrayList<StoreCommon.IStoreCellItem>();
				boolean gotCashedItems = false;
				int currentLoopIndex = 0;
				try {
					// collect all consecutive cached pages
					do{
						// The while condition can never be false, so only the breaks end this
						// loop.
						String otherPackRequestId = RequestId + (currentLoopIndex == 0 ? "" : String.valueOf(currentLoopIndex));
						SAResponseProducts response = (SAResponseProducts) SARequestService.getInstance().getCachedResponse().get(otherPackRequestId);
						SARequestProducts request2 = (SARequestProducts) SARequestService.getInstance().getRequest(otherPackRequestId);
						
						// The walk stops at the first later page that is missing either part.
						if(currentLoopIndex > 0 && (response == null || request2 == null))
							break;
			
						// If page 0 is still loading, the code waits for its broadcast instead of
						// showing partial data.
						if(currentLoopIndex == 0 && response == null && request2 != null) {
							registerReciever(otherPackRequestId, currentLoopIndex == 0 ? false : true);
							break;
						}
			
						//There are all request-ed items
						if(response != null && request2 != null) {
							items.addAll(response.getProducts());
							_canRequestMore = response.getCountOfItemsFulfillRequest() > response.getProducts().size() + ( request2.getStartingFrom() < 0 ? 0 : request2.getStartingFrom() );
							// The joined pages start at page 0, so applyItems below replaces
							// rather than appends.
							gotCashedItems = true;
						}
			
						// Leaves currentOffset on the last page reached, so scrolling continues
						// from there.
						currentOffset = currentLoopIndex;
						currentLoopIndex += 1;
					}
					while (currentLoopIndex <= Integer.MAX_VALUE);
					if(gotCashedItems)
						_fragmentList.applyItems(items, false, _canRequestMore);
				} catch (Exception e){
				}
		        // Runs after the cached walk even when no items were restored.
		        _fragmentList.updateToSelected();
	        }
		}
    }
    //-----	interface IStoreSubCategories implementation-----------------------------------------------
    @Override
    public GettingProductsHelper.EListenerId getListenerId() {
        return GettingProductsHelper.EListenerId.LIST_LESSONS_OTHER;
    }
    @Override
    public void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the product list, makes this object its delegate and adds it to the left content
        // container.
        _fragmentList = (StoreProductsFragmentList) inflater.inflate(R.layout.store_fragmentlist_layout, null, false);
        _fragmentList.setDelegate(this);
        _fragmentList.onCreateView(this.getListenerId());
        
        (( ViewGroup ) findViewById( R.id.content_store_lesson_other_sub_landscape_left )).addView(_fragmentList);
	    _canRequestMore = false;
	    // Resumes at the page saved under "lesson_other".
	    currentOffset = ActivityStore.StoreRequestStateHelper.getState("lesson_other");

        // Registers for the current page first; beginRequest replaces the receiver if it has to
        // listen for a pending page itself.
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
        // Removes the receiver from the application context so it does not outlive this view.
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
	    // Clears the flag before requesting, so repeated scroll events ask for only one new page.
	    if(_canRequestMore){
		    _canRequestMore = false;
			// Saves the next page index so a recreated view resumes there.
			ActivityStore.StoreRequestStateHelper.setState("lesson_other", currentOffset + 1);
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
        // Reacts only to Refresh. It deletes the service data for pages 0 through currentOffset;
        // currentOffset 1 removes the base name and base+"1".
        if (action != ActivityStore.EStoreActionMenuType.Refresh)
            return;

        //clear data
        for(int i = 0; i < currentOffset + 1; i++)
            SARequestService.getInstance().removeDataForId(RequestId + (i == 0 ? "" : String.valueOf(i)));
        //clear UI
        currentOffset = 0;
        // Resets the saved index and clears the list, and viewWasCreated then loads page 0 again.
        ActivityStore.StoreRequestStateHelper.setState("lesson_other", 0);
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
