/*
 * Shows the featured "new" products as a paged list inside a StoreProductsFragmentList, fetching
 * pages of 12 through SARequestService and rendering them when that service's broadcasts arrive.
 * Each page is a named request, "SARequestStore_FeaturedNew" plus its page offset, whose request
 * and response stay cached in the service, so a recreated view rebuilds the list from cached pages
 * instead of asking again. onCreateView restores the last page offset, registers a receiver and
 * starts loading; scrolledToEnd advances one page; Refresh drops every cached page and starts
 * again from page 0.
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
import java.util.List;

public class ActivityStoreFeaturedNews extends LinearLayout implements IStoreProductsListParent, IStoreSubCategories, IStoreFragmentActions {
    /**
     * Static, so set_parent on any instance changes the parent used for clicks and progress by
     * every instance, including views created later.
     */
    private static IStoreProductsListParent _parent;
    /**
     * Set while startRequest runs so that a nested call during the same fill returns at once.
     */
    private boolean _inFilling;
    private StoreProductsFragmentList _fragmentList;
    /**
     * At most one receiver is registered at a time, because registerReciever unregisters the
     * previous one before creating a new one.
     */
    private BroadcastReceiver _receiver;
    /**
     * Page size; the start index sent for page n is n * 12, e.g. 24 for page 2.
     */
    private final int REQUEST_COUNT = 12;
    private final String RequestId = "SARequestStore_FeaturedNew";
    /**
     * Index of the last page requested or shown; page 0 also selects the request id without a
     * numeric suffix.
     */
    private int currentOffset = 0;
    /**
     * Recomputed from each response; scrolledToEnd loads another page only while this is true.
     */
    private boolean _canRequestMore = true;


    public ActivityStoreFeaturedNews(Context context) {
        super(context);
    }

    public ActivityStoreFeaturedNews(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivityStoreFeaturedNews(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void refreshProgress(boolean show) {
        if (_parent != null) {
            _parent.refreshProgress(show);
        }
    }

    @Override
    public StoreCommon.IStoreCellItem getSelected() {
        return _parent.getSelected();
    }

    /**
     * Page 0 maps to "SARequestStore_FeaturedNew" and page 3 to "SARequestStore_FeaturedNew3";
     * startRequest and actionMenuClicked build the same pattern by hand, so all three must change
     * together.
     */
    private String getCurrentRequestId() {
        return RequestId + (currentOffset == 0 ? "" : String.valueOf(currentOffset));
    }

    /**
     * Listens for the finished, failed and server-stop broadcasts of one request id; isAppendMode
     * decides whether delivered items are added after the shown ones or replace them.
     */
    private void registerReciever(final String requestId, final boolean isAppendMode) {
        if (_receiver != null) {
            ContextHelper.getApplicationContext().unregisterReceiver(_receiver);
            _receiver = null;
        }
        _receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                List<StoreCommon.IStoreCellItem> products = null;
                // A failure or server stop ends paging and still applies an empty list, so the
                // fragment list learns that no more pages will come.
                if (intent.getAction().contains("SARequestFailed_") || intent.getAction().contains("SARequestServerStop_")) {
                    _canRequestMore = false;
                    products = new ArrayList<>();
                    String errorMsg = intent.getStringExtra("SARequestErrorMessage");
                    // Only these two exact messages show the connection-problem text; a server
                    // stop instead shows the service's cached response for that request name
                    // through ActivityStore.
                    if (errorMsg != null
                            && ("Unknown Host Error".compareTo(errorMsg) == 0 || "Socket Timeout Error".compareTo(errorMsg) == 0)) {
                        _fragmentList.showInfoMessage(getContext().getString(R.string.there_is_a_connection_problem_with_our_server_now));
                    } else {
                        if (intent.getAction().contains("SARequestServerStop_")) {
                            _fragmentList.hideInfoMessage();
                            ActivityStore.showActivityMessage(SARequestService.getInstance().getCachedResponse().get(intent.getStringExtra("SARequestName")));
                        }
                    }

                } else {
                    _fragmentList.hideInfoMessage();

                    String name = intent.getStringExtra("SARequestName");
                    SAResponseProducts r = (SAResponseProducts) SARequestService.getInstance().getCachedResponse().get(name);
                    SARequestProducts req = (SARequestProducts) SARequestService.getInstance().getRequest(name);
                    // More pages exist when the server's total exceeds what has been delivered
                    // through this page, with a negative starting index counted as 0. Example:
                    // total 30, a page starting at 24 with 6 items gives 30 > 30, false; starting
                    // at 12 with 12 items gives 30 > 24, true.
                    _canRequestMore = r.getCountOfItemsFulfillRequest() > r.getProducts().size() + (req.getStartingFrom() < 0 ? 0 : req.getStartingFrom());
                    products = new ArrayList<>(r.getProducts());
                }

                _fragmentList.applyItems(products, isAppendMode, _canRequestMore);

                // Each receiver serves one reply and removes itself; the field is cleared only if
                // no newer receiver has replaced it meanwhile.
                ContextHelper.getApplicationContext().unregisterReceiver(this);
                if (_receiver == this)
                    _receiver = null;
                refreshProgress(false);
            }

        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("SARequestFinished_" + requestId);
        filter.addAction("SARequestFailed_" + requestId);
        filter.addAction("SARequestServerStop_" + requestId);

        ContextHelper.getApplicationContext().registerReceiver(_receiver, filter);
    }

    /**
     * Loads page offset, or keeps currentOffset when offset is -1. If that page's request or
     * response already exists in the service, the list is rebuilt from cache; otherwise a receiver
     * is registered and a new request is sent.
     */
    private void startRequest(int offset) {
        if (_inFilling)
            return;


        _inFilling = true;
        if (offset != -1) {
            currentOffset = offset;
        }
        String requestId = getCurrentRequestId();
        if (SARequestService.getInstance().getRequest(requestId) != null || SARequestService.getInstance().getCachedResponse().containsKey(requestId)) {
            _canRequestMore = true;
            List<StoreCommon.IStoreCellItem> items = new ArrayList<>();
            boolean isFilled = false;
            try {
                // Walks pages 0, 1, 2 and onward; the loop ends only through a break, at the first
                // later page missing its request or its response.
                for (int i = 0; i <= Integer.MAX_VALUE; i++) {
                    String requestCurrentId = "SARequestStore_FeaturedNew" + (i == 0 ? "" : String.valueOf(i));
                    SAResponseProducts r = (SAResponseProducts) SARequestService.getInstance().getCachedResponse().get(requestCurrentId);
                    SARequestProducts req = (SARequestProducts) SARequestService.getInstance().getRequest(requestCurrentId);
                    if (i > 0 && (r == null || req == null)) {
                        break;
                    }
                    // Page 0 was requested but has not answered yet, so wait for its broadcast in
                    // replace mode.
                    if (i == 0 && r == null && req != null) {
                        registerReciever(requestCurrentId, i == 0 ? false : true);
                        break;
                    }
                    if (r != null && req != null) {
                        items.addAll(r.getProducts());
                        _canRequestMore = r.getCountOfItemsFulfillRequest() > r.getProducts().size() + (req.getStartingFrom() < 0 ? 0 : req.getStartingFrom());
                        isFilled = true;
                    }

                    // Ends at the last page reached without a break, so the next scrolledToEnd
                    // asks for the page after it.
                    currentOffset = i;
                }
                if (isFilled)
                {
                    // The rebuilt list holds every page from 0, so it replaces the shown items.
                    _fragmentList.applyItems(items, false, _canRequestMore);
                }

            } catch (Exception e2) {
            }
            _fragmentList.updateToSelected();
        } else {
            // Append mode only for pages after the first; an offset of -1 or 0 replaces the shown
            // items.
            registerReciever(requestId, offset > 0);
            Intent i = new Intent("SARequestSTART");
            i.putExtra("SARequestSourceType", StoreCommon.EStoreSourceType.Featured.value);
            i.putExtra("SARequestType", SARequestService.ESARequestType.Products.value);
            i.putExtra("RequestDisableRestore", SettingsHelper.getSettingsExtended().isExtSetDisableRestoreFunction());
            i.putExtra("SARequestCount", REQUEST_COUNT);
            // An offset of -1 sends -12 here, which the availability check later treats as a start
            // of 0.
            i.putExtra("SARequestStartIndex", offset * REQUEST_COUNT);
            i.putExtra("SARequestName", requestId);

            i.setClass(ContextHelper.getApplicationContext(), SARequestService.class);
            ContextHelper.getApplicationContext().startService(i);
            refreshProgress(true);
        }
        _inFilling = false;
    }


    @Override
    public GettingProductsHelper.EListenerId getListenerId() {
        return GettingProductsHelper.EListenerId.LIST_FEATURED_NEWS;
    }

    @Override
    public void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent and then added to a container inside this view's own layout,
        // so that container must already exist when onCreateView runs.
        _fragmentList = (StoreProductsFragmentList) inflater.inflate(R.layout.store_fragmentlist_layout, null, false);
        _fragmentList.setDelegate(this);
        _fragmentList.onCreateView(getListenerId());
        ViewGroup vg = (ViewGroup) findViewById(R.id.content_store_featured_new_sub_landscape_left);

        vg.addView(_fragmentList);
        // Kept false until a response reports more pages, so scrolling cannot ask for a page
        // before the first reply.
        _canRequestMore = false;

        // The offset saved under "latest" by scrolledToEnd and Refresh lets a recreated view
        // resume at the same page.
        currentOffset = ActivityStore.StoreRequestStateHelper.getState("latest");
        // Registered before startRequest so that a request still running for the restored page
        // delivers here; startRequest replaces this receiver when it sends or awaits a request
        // itself.
        registerReciever(getCurrentRequestId(), currentOffset != 0);
        if (currentOffset != 0) {
            startRequest(currentOffset);
        } else {
            startRequest(-1);
        }
    }

    @Override
    protected void onDetachedFromWindow() {

        // Unregistering on detach keeps the application context from holding a receiver for a view
        // that is gone.
        if (_receiver != null) {
            ContextHelper.getApplicationContext().unregisterReceiver(_receiver);
            _receiver = null;
        }
        super.onDetachedFromWindow();
    }


    @Override
    public void viewWasCreated() {
        // Reloads at the current offset without changing it.
        startRequest(-1);
    }

    @Override
    public void scrolledToEnd() {
        // Clearing the flag first stops repeated end-of-list events from requesting the same page
        // twice; the new offset is saved before the request goes out.
        if (_canRequestMore) {
            _canRequestMore = false;
            ActivityStore.StoreRequestStateHelper.setState("latest", currentOffset + 1);
            startRequest(currentOffset + 1);
        }
    }

    @Override
    public void itemClicked(StoreCommon.IStoreCellItem item) {
        if (_parent != null)
            _parent.itemClicked(item);
    }

    @Override
    public void reloadAll() {
        actionMenuClicked(ActivityStore.EStoreActionMenuType.Refresh);
    }

    @Override
    public void actionMenuClicked(ActivityStore.EStoreActionMenuType actionMenu) {
        if (actionMenu != ActivityStore.EStoreActionMenuType.Refresh) {
            return;
        }
        // Removes pages 0 through the current one, e.g. with currentOffset 2 the ids with suffixes
        // "", "1" and "2", so the reload cannot be served from cache.
        for (int i = 0; i < currentOffset + 1; i++) {
            String requestId = "SARequestStore_FeaturedNew" + (i == 0 ? "" : String.valueOf(i));
            SARequestService.getInstance().removeDataForId(requestId);
        }
        currentOffset = 0;
        ActivityStore.StoreRequestStateHelper.setState("latest", 0);
        _fragmentList.clear();
        _canRequestMore = false;
        // With the cache emptied and the offset at 0, this sends a fresh request for page 0 in
        // replace mode.
        viewWasCreated();
    }

    @Override
    public IStoreProductsListParent get_parent() {
        return _parent;
    }

    @Override
    public void set_parent(IStoreProductsListParent store_parent) {
        _parent = store_parent;
    }
}
