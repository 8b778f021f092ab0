/*
 * Shows featured offers as a paged list inside a StoreProductsFragmentList, requesting pages of 12
 * from SARequestService and filling the list when the service broadcasts a result. Every page is
 * its own request named "SARequestStore_FeaturedOffers" plus the page offset; the service keeps
 * requests and responses under those names, which lets a recreated view rebuild the list from
 * cache. onCreateView restores the saved offset under "offers", scrolledToEnd moves one page
 * forward, and a Refresh action clears every cached page and restarts at page 0.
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

public class ActivityStoreFeaturedOffers extends LinearLayout implements IStoreProductsListParent, IStoreSubCategories, IStoreFragmentActions {
    /**
     * Static, so the parent set through any instance is the one every instance forwards clicks and
     * progress to.
     */
    private static IStoreProductsListParent _parent;
    StoreProductsFragmentList _fragmentList;
    /**
     * Only one receiver is kept; registerReciever unregisters the old one before storing a new
     * one.
     */
    BroadcastReceiver _receiver;
    /**
     * Last page index requested or shown; page 0 uses the request id without a numeric suffix.
     */
    int currentOffset = 0;
    /**
     * Updated from each response and checked by scrolledToEnd before another page is requested.
     */
    boolean _canRequestMore = true;
    private static final String RequestId = "SARequestStore_FeaturedOffers";

    public ActivityStoreFeaturedOffers(Context context) {
        super(context);
    }

    public ActivityStoreFeaturedOffers(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivityStoreFeaturedOffers(Context context, AttributeSet attrs, int defStyle) {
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
     * Page 0 gives "SARequestStore_FeaturedOffers", page 2 gives "SARequestStore_FeaturedOffers2";
     * the loops in beginRequest and actionMenuClicked must build ids the same way.
     */
    private String getCurrentRequestId() {
        return RequestId + (currentOffset == 0 ? "" : String.valueOf(currentOffset));
    }

    /**
     * Waits for the finished, failed or server-stop broadcast of one request; isAppendMode chooses
     * between appending the delivered items and replacing the list.
     */
    void registerReciever(final String requestId, final boolean isAppendMode) {
        if (_receiver != null) {
            ContextHelper.getApplicationContext().unregisterReceiver(_receiver);
            _receiver = null;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("SARequestFinished_" + (requestId));
        filter.addAction("SARequestFailed_" + (requestId));
        filter.addAction("SARequestServerStop_" + (requestId));

        _receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                List<StoreCommon.IStoreCellItem> products = null;
                // Failure or server stop turns paging off and applies an empty list so the
                // fragment list is told nothing more follows.
                if (intent.getAction().contains("SARequestFailed_") || intent.getAction().contains("SARequestServerStop_")) {
                    _canRequestMore = false;
                    products = new ArrayList<>();
                    String errorMsg = intent.getStringExtra("SARequestErrorMessage");
                    // Only these two exact messages show the connection-problem text; a server
                    // stop shows the service's cached response for that request name through
                    // ActivityStore instead.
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
                    // More items remain when the server's total exceeds this page's start plus its
                    // size, with a negative start counted as 0. Example: total 20, start 12, 8
                    // items gives 20 > 20, false; start 0, 12 items gives 20 > 12, true.
                    _canRequestMore = r.getCountOfItemsFulfillRequest() > r.getProducts().size() + (req.getStartingFrom() < 0 ? 0 : req.getStartingFrom());
                    products = new ArrayList<>(r.getProducts());
                }

                _fragmentList.applyItems(products, isAppendMode, _canRequestMore);
                // One reply per receiver; it removes itself and clears the field only when no
                // newer receiver has taken its place.
                ContextHelper.getApplicationContext().unregisterReceiver(this);
                if (_receiver == this)
                    _receiver = null;

                refreshProgress(false);
            }
        };

        ContextHelper.getApplicationContext().registerReceiver(_receiver, filter);
    }


    /**
     * Uses offset as the new page, or keeps currentOffset when given -1. A page already known to
     * the service is rebuilt from cached pages; an unknown one gets a receiver and a new request.
     */
    private void beginRequest(int offset) {
        if (offset != -1) {
            currentOffset = offset;
        }
        String requestId = getCurrentRequestId();
        if (SARequestService.getInstance().getRequest(requestId) != null || SARequestService.getInstance().getCachedResponse().containsKey(requestId)) {
            _canRequestMore = true;
            List<StoreCommon.IStoreCellItem> items = new ArrayList<>();
            boolean isFilled = false;
            try {
                // Steps through pages from 0; only a break ends it, at the first later page
                // lacking its request or its response.
                for (int i = 0; i <= Integer.MAX_VALUE; i++) {
                    String requestCurrentId = RequestId + (i == 0 ? "" : String.valueOf(i));
                    SAResponseProducts r = (SAResponseProducts) SARequestService.getInstance().getCachedResponse().get(requestCurrentId);
                    SARequestProducts req = (SARequestProducts) SARequestService.getInstance().getRequest(requestCurrentId);
                    if (i > 0 && (r == null || req == null)) {
                        break;
                    }
                    // The first page is still pending, so its broadcast is awaited in replace
                    // mode.
                    if (i == 0 && r == null && req != null) {
                        registerReciever(requestCurrentId, i == 0 ? false : true);
                        break;
                    }
                    if (r != null && req != null) {
                        items.addAll(r.getProducts());
                        _canRequestMore = r.getCountOfItemsFulfillRequest() > r.getProducts().size() + (req.getStartingFrom() < 0 ? 0 : req.getStartingFrom());
                        isFilled = true;
                    }
                    // Tracks the last page reached without a break so scrolling continues after
                    // the cached pages.
                    currentOffset = i;
                }
                if (isFilled)
                {
                    // The rebuilt list starts at page 0, so it replaces what is shown.
                    _fragmentList.applyItems(items, false, _canRequestMore);
                }

            } catch (Exception e2) {
            }
            _fragmentList.updateToSelected();
        } else {

            // Pages after the first append; -1 or 0 replaces the shown items.
            registerReciever(requestId, offset > 0);
            final int REQUEST_COUNT = 12;
            Intent i;
            i = new Intent("SARequestSTART");
            i.putExtra("SARequestSourceType", StoreCommon.EStoreSourceType.Offers.value);
            i.putExtra("SARequestType", SARequestService.ESARequestType.Products.value);
            i.putExtra("RequestDisableRestore", SettingsHelper.getSettingsExtended().isExtSetDisableRestoreFunction());
            i.putExtra("SARequestCount", REQUEST_COUNT);
            // A -1 offset sends a start of -12, which the availability check counts as 0.
            i.putExtra("SARequestStartIndex", offset * REQUEST_COUNT);
            i.putExtra("SARequestName", requestId);
            i.setClass(ContextHelper.getApplicationContext(), SARequestService.class);
            ContextHelper.getApplicationContext().startService(i);
            refreshProgress(true);
        }
    }

    @Override
    public GettingProductsHelper.EListenerId getListenerId() {
        return GettingProductsHelper.EListenerId.LIST_FEATURED_OFFERS;
    }

    @Override
    public void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent and added to a container in this view's own layout, which must
        // already be present.
        _fragmentList = (StoreProductsFragmentList) inflater.inflate(R.layout.store_fragmentlist_layout, null, false);
        _fragmentList.setDelegate(this);
        _fragmentList.onCreateView(getListenerId());
        _fragmentList.setDelegate(this);
        ViewGroup vg = (ViewGroup) findViewById(R.id.content_store_featured_offers_sub_landscape_left);

        vg.addView(_fragmentList);
        // Stays false until a reply reports more pages, so early scroll events request nothing.
        _canRequestMore = false;
        // Restores the page saved by scrolledToEnd or Refresh so a recreated view resumes where it
        // was.
        currentOffset = ActivityStore.StoreRequestStateHelper.getState("offers");
        // Registering first lets a request still running for the restored page deliver here;
        // beginRequest replaces this receiver when it sends or awaits one itself.
        registerReciever(getCurrentRequestId(), currentOffset != 0);
        if (currentOffset != 0) {
            beginRequest(currentOffset);
        } else {
            beginRequest(-1);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping the receiver on detach leaves the application context holding nothing for this
        // view.
        if (_receiver != null) {
            ContextHelper.getApplicationContext().unregisterReceiver(_receiver);
            _receiver = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void viewWasCreated() {
        // Reloads the current page without moving the offset.
        beginRequest(-1);
    }

    @Override
    public void scrolledToEnd() {
        // The flag is cleared before requesting so repeated end-of-list events ask for the next
        // page only once; the new offset is stored first.
        if (_canRequestMore) {
            _canRequestMore = false;
            ActivityStore.StoreRequestStateHelper.setState("offers", currentOffset + 1);
            beginRequest(currentOffset + 1);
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
        // Removes pages 0 through currentOffset, e.g. with currentOffset 1 the ids with suffixes
        // "" and "1", forcing the reload to go to the service.
        for (int i = 0; i < currentOffset + 1; i++) {
            String requestId = RequestId + (i == 0 ? "" : String.valueOf(i));
            SARequestService.getInstance().removeDataForId(requestId);
        }
        currentOffset = 0;
        ActivityStore.StoreRequestStateHelper.setState("offers", 0);
        _fragmentList.clear();
        _canRequestMore = false;
        // With the cache gone and the offset at 0, this sends a new request for page 0 in replace
        // mode.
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
