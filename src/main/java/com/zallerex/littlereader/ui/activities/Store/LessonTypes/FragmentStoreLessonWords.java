/*
 * Loads the store's Words lesson products into an inner StoreProductsFragmentList in pages of 12,
 * using SARequestService start intents and per-page broadcasts. Page 0 uses the name RequestId and
 * page n appends n. currentOffset tracks the highest page and is saved under "lesson_words", which
 * lets a reopened view rebuild its list from cached pages. onCreateView creates _fragmentList and
 * must precede every other call, and _receiver holds at most one listener at a time.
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

public class FragmentStoreLessonWords extends LinearLayout implements IStoreProductsListParent, IStoreSubCategories, IStoreFragmentActions
{
    /**
     * Root of each page's request name and broadcast suffix; offset 3 is named this string
     * followed by "3".
     */
    private static final String RequestId = "SARequestStore_LessonWords";

    /**
     * Receives forwarded selection queries, progress changes and item clicks.
     */
    private IStoreProductsListParent _parent;

    /**
     * Set in onCreateView; each method that uses it depends on that call having happened.
     */
    StoreProductsFragmentList _fragmentList;

    /**
     * Highest page loaded or pending; page n starts at item n*12.
     */
    int currentOffset =0;
    /**
     * Reset to false before each next-page request so scrolling cannot ask for the same page
     * twice; responses set it again.
     */
    boolean _canRequestMore = true;
    /**
     * The only registered receiver; a new registration replaces it.
     */
    BroadcastReceiver _receiver;

    @Override
    public IStoreProductsListParent get_parent() {
        return _parent;
    }

    @Override
    public void set_parent(IStoreProductsListParent _parent) {
        this._parent = _parent;
    }

    public FragmentStoreLessonWords(Context context) {
        super(context);
    }

    public FragmentStoreLessonWords(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FragmentStoreLessonWords(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Calls the parent without a null check, so set_parent must come first.
     */
    @Override
    public StoreCommon.IStoreCellItem getSelected() {
        return _parent.getSelected();
    }

    @Override
    public void refreshProgress(boolean isProgressNeed)
    {
        if (_parent != null)
        {
            _parent.refreshProgress(isProgressNeed);
        }
    }


    /**
     * Names must match those rebuilt in beginRequest's cache walk and in the refresh removal loop.
     */
    private String getCurrentRequestId()
    {
        return RequestId + (currentOffset == 0 ? "" : String.valueOf(currentOffset));
    }

    /**
     * Registers on the application context for one request's finished, failed and server-stop
     * actions; append chooses between adding after existing items and replacing them.
     */
    void registerReciever(String sARequestResultString, final boolean append)
    {
        // Unregisters the old receiver so that only the newest request updates the list.
        if (_receiver!=null) {
            ContextHelper.getApplicationContext().unregisterReceiver(_receiver);
            _receiver = null;
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SARequestFinished_" + sARequestResultString);
        intentFilter.addAction("SARequestFailed_" + sARequestResultString);
        intentFilter.addAction("SARequestServerStop_" + sARequestResultString);

        _receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                ArrayList<StoreCommon.IStoreCellItem> itemsArray;
                // Any action other than failure or server stop is a success, and its response and
                // request are read from the service by name.
                if (!intent.getAction().contains("SARequestFailed_") && !intent.getAction().contains("SARequestServerStop_"))
                {
                    _fragmentList.hideInfoMessage();

                    final String requestString = intent.getStringExtra("SARequestName");
                    SAResponseProducts sAResponseProducts = (SAResponseProducts) SARequestService.getInstance().getCachedResponse().get(requestString);
                    SARequestProducts request = (SARequestProducts) SARequestService.getInstance().getRequest(requestString);

                    // More items remain while the total exceeds the count returned plus the
                    // non-negative start. For example, with 20 in total, the start-0 page of 12
                    // gives 20 > 12, which is true; the start-12 page of 8 gives 20 > 20, which is
                    // false.
                    _canRequestMore = sAResponseProducts.getCountOfItemsFulfillRequest() > sAResponseProducts.getProducts().size() + (request.getStartingFrom() < 0 ? 0 : request.getStartingFrom());
                    itemsArray = new ArrayList<>(sAResponseProducts.getProducts());
                }
                else
                {
                    // Failure or server stop ends paging with an empty list.
                    _canRequestMore = false;
                    itemsArray = new ArrayList<>();

                    String errorMessage = intent.getStringExtra("SARequestErrorMessage");
                    // Only these two exact messages produce the connection-problem text; a server
                    // stop shows the cached response at activity level.
                    if (errorMessage != null && ("Unknown Host Error".compareTo(errorMessage) == 0 || "Socket Timeout Error".compareTo(errorMessage) == 0))
                    {
                        _fragmentList.showInfoMessage(getContext().getString(R.string.there_is_a_connection_problem_with_our_server_now));
                    }
                    else if( intent.getAction().contains("SARequestServerStop_")) {
                        _fragmentList.hideInfoMessage();
                        ActivityStore.showActivityMessage(SARequestService.getInstance().getCachedResponse().get(intent.getStringExtra("SARequestName")));
                    }
                }

                // Applied on every outcome so that the list always has the latest _canRequestMore
                // value.
                _fragmentList.applyItems(itemsArray, append, _canRequestMore);

                // Unregisters itself after one broadcast and clears the field only if no newer
                // receiver has replaced it.
                ContextHelper.getApplicationContext().unregisterReceiver(this);
                if (_receiver==this)
                    _receiver = null;

                // Ends the progress indicator that was started with the fetch.
                refreshProgress(false);
            }
        };


        ContextHelper.getApplicationContext().registerReceiver(_receiver, intentFilter);
    }


    /**
     * -1 leaves currentOffset as it is. An unknown page is fetched through the service; a loading
     * or cached page triggers a rebuild from cache.
     */
    private void beginRequest(int nextOffset)
    {
        if (nextOffset != -1){
            this.currentOffset = nextOffset;
        }

        String sARequestResultString = getCurrentRequestId();

        // add only if it is not loading
        SARequestBase request = SARequestService.getInstance().getRequest(sARequestResultString);
        // A pending request record or a cached response each means no new fetch is needed.
        if (request == null &&
                !SARequestService.getInstance().getCachedResponse().containsKey(sARequestResultString))
        {
            // Offsets above 0 append; 0 and -1 replace.
            boolean needToAppened = nextOffset > 0;

            registerReciever(sARequestResultString, needToAppened);

            Intent intent = new Intent("SARequestSTART");
            intent.putExtra("SARequestSourceType", StoreCommon.EStoreSourceType.General.value);
            intent.putExtra("SARequestType", SARequestService.ESARequestType.Products.value);
            intent.putExtra("RequestDisableRestore", SettingsHelper.getSettingsExtended().isExtSetDisableRestoreFunction());
            intent.putExtra("SARequestLessonType", StoreCommon.EStoreLessonType.Words.value);
            // Pages hold 12 items, starting at offset times 12; page 2 starts at item 24.
            intent.putExtra("SARequestCount", 12);
            intent.putExtra("SARequestStartIndex", nextOffset* 12);
            intent.putExtra("SARequestName", sARequestResultString);
            intent.setClass(ContextHelper.getApplicationContext(), SARequestService.class);

            ContextHelper.getApplicationContext().startService(intent);

            refreshProgress(true);

        }
        else
        {
            // Gathers every consecutive cached page from 0 upward into a single list.
            _canRequestMore = true;
            ArrayList<StoreCommon.IStoreCellItem> itemsArray = new ArrayList<>();
            try
            {
                // may be we have several mutiparts
                boolean isNeedUpdate = false;
                // The loop exits only by break.
                for (int index=0; index<=Integer.MAX_VALUE; index++)
                {
                    String requestString = RequestId + (index == 0 ? "" : String.valueOf(index));

                    SAResponseProducts sAResponseProducts = (SAResponseProducts) SARequestService.getInstance().getCachedResponse().get(requestString);
                    SARequestProducts productsRequest = (SARequestProducts) SARequestService.getInstance().getRequest(requestString);
                    // will be OK if at least first locates in cache
                    if (index > 0 && (sAResponseProducts == null || productsRequest == null))
                        break;

                    // Page 0 is still in flight, so the code waits for its broadcast, which
                    // replaces the list.
                    if (index == 0 && sAResponseProducts == null && productsRequest!=null)
                    {
                        boolean needToAppened = index != 0;

                        registerReciever(requestString, needToAppened);
                        break;
                    }

                    // now we have some data
                    if (sAResponseProducts != null && productsRequest!=null)
                    {
                        itemsArray.addAll(sAResponseProducts.getProducts());
                        // Keeps the value from the last cached page, which decides whether
                        // scrolling can fetch more.
                        _canRequestMore = sAResponseProducts.getCountOfItemsFulfillRequest() > sAResponseProducts.getProducts().size() + (productsRequest.getStartingFrom() < 0 ? 0 : productsRequest.getStartingFrom());

                        isNeedUpdate = true;
                    }

                    // currentOffset finishes at the last page the walk reached.
                    this.currentOffset = index;
                }

                // Replaces the whole list with the gathered pages.
                if (isNeedUpdate)
                    _fragmentList.applyItems(itemsArray, false, _canRequestMore);
            }
            catch(Exception e)
            {
            }

            // Called after the walk whether or not it found data.
            _fragmentList.updateToSelected();
        }
    }

    @Override
    public GettingProductsHelper.EListenerId getListenerId() {
        // Given to the inner list in onCreateView.
        return GettingProductsHelper.EListenerId.LIST_LESSONS_WORDS;
    }

    @Override
    public void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // inner list view
        _fragmentList = (StoreProductsFragmentList) inflater.inflate(R.layout.store_fragmentlist_layout, null, false);
        _fragmentList.setDelegate(this);

        ViewGroup viewGroup = findViewById(R.id.content_store_lesson_words_sub_landscape_left);
        viewGroup.addView(_fragmentList);
        _fragmentList.onCreateView(getListenerId());

        // Remains false until a response reports further items.
        _canRequestMore = false;
        currentOffset = ActivityStore.StoreRequestStateHelper.getState("lesson_words");
        // Handles a saved page that is still loading. For example, with offset 1 pending and page
        // 0 cached, the cache walk breaks at page 1 without registering, so this receiver appends
        // page 1.
        registerReciever(getCurrentRequestId(), currentOffset != 0);

        // A non-zero saved page counts as appending; otherwise -1 keeps offset 0.
        if (currentOffset != 0){
            beginRequest(currentOffset);
        }else {
            beginRequest(-1);
        }
    }

    /**
     * Removes the application-context receiver once the view leaves its window.
     */
    @Override
    protected void onDetachedFromWindow()
    {
        if (_receiver!=null) {
            ContextHelper.getApplicationContext().unregisterReceiver(_receiver);
            _receiver = null;
        }

        super.onDetachedFromWindow();
    }


    /**
     * Passing -1 keeps currentOffset, so pages that are already cached are shown without fetching.
     */
    @Override
    public void viewWasCreated() {

        // we use first count for filling with last lists and continue
        beginRequest(-1);
    }

    /**
     * Persists the next page index first, so a reopened view continues from it.
     */
    @Override
    public void scrolledToEnd()
    {
        // end scrolling
        if (_canRequestMore){
            _canRequestMore = false;
            ActivityStore.StoreRequestStateHelper.setState("lesson_words", currentOffset +1);
            beginRequest(currentOffset +1);
        }
    }

    @Override
    public void itemClicked(StoreCommon.IStoreCellItem storeCellItem) {
        if (_parent != null)
        {
            _parent.itemClicked(storeCellItem);
        }
    }

    @Override
    public void reloadAll() {
        actionMenuClicked(ActivityStore.EStoreActionMenuType.Refresh);
    }

    /**
     * Refresh deletes service data for pages 0 through currentOffset (offset 1 removes two names),
     * resets the saved state, empties the list and reloads page 0.
     */
    @Override
    public void actionMenuClicked(ActivityStore.EStoreActionMenuType menuType)
    {
        if (menuType == ActivityStore.EStoreActionMenuType.Refresh)
        {
            for (int index=0; index<=currentOffset; index++)
                SARequestService.getInstance().removeDataForId(RequestId + (index == 0 ? "" : String.valueOf(index)));
            currentOffset = 0;
            ActivityStore.StoreRequestStateHelper.setState("lesson_words", 0);
            _fragmentList.clear();
            _canRequestMore = false;
            viewWasCreated();
        }
    }
}
