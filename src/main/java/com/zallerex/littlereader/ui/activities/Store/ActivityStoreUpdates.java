/*
 * Implements the store's Updates tab as a view: it gets store data for the installed products,
 * keeps only those whose store version is newer than the installed one, and shows them in a list.
 * onCreateView must run first: it builds the list and the optional details pane, registers a
 * broadcast receiver and calls viewWasCreated, which runs beginRequest. beginRequest either reuses
 * what the request service holds under RequestId or starts the service and waits for its
 * broadcasts. A click shows the product in the inline pane on layouts that have one, otherwise in
 * a separate details activity.
 */
package com.zallerex.littlereader.ui.activities.Store;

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
import com.zallerex.littlereader.StoreApi.SAProductMain;
import com.zallerex.littlereader.StoreApi.SARequestProducts;
import com.zallerex.littlereader.StoreApi.SARequestService;
import com.zallerex.littlereader.StoreApi.SAResponseProducts;
import com.zallerex.littlereader.StoreApi.StoreCommon;
import com.zallerex.littlereader.data_access_layer.ProviderProduct;
import com.zallerex.littlereader.entities.productEntities.ProductEntity;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.SettingsHelper;
import com.zallerex.littlereader.help_classes.store.IStoreFragmentActionsExtended;
import com.zallerex.littlereader.help_classes.store.IStoreProductsListParent;
import com.zallerex.littlereader.help_classes.store.ITabListener;
import com.zallerex.littlereader.ui.custom.Store.StoreFragmentProductDetails;
import com.zallerex.littlereader.ui.custom.Store.StoreProductsFragmentList;
import com.zallerex.littlereaderandroid.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivityStoreUpdates extends LinearLayout implements
        IStoreProductsListParent, IStoreFragmentActionsExtended {

    /**
     * Product id prefix of built-in products; ids containing it are left out of the store request.
     */
    private final String DEFAULT_PREFIX = "com.zallerex.lrt.default";

    /**
     * Key for this tab's entry in the request service's request and response caches, and the
     * suffix of the broadcast actions the receiver listens for.
     */
    private static final String RequestId = "SARequestStore_Updates";
    /**
     * At most one receiver is held: registering again unregisters the old one, and it is cleared
     * when it fires or when the view is detached.
     */
    private BroadcastReceiver _receiver;

    private LayoutInflater _inflater;
    private StoreProductsFragmentList _fragmentList;
    private StoreFragmentProductDetails _productDetails;
    /**
     * Static, so the selection outlives this instance; onCreateView reads it to choose the details
     * layout and refill the pane.
     */
    private static SAProductMain _selected;
    private ITabListener _listener;

    @Override
    public StoreCommon.IStoreCellItem getSelected() {
        return _selected;
    }

    public ActivityStoreUpdates(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ActivityStoreUpdates(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivityStoreUpdates(Context context) {
        super(context);
    }

    @Override
    public void refreshProgress(boolean show) {
        if (_listener != null) {
            _listener.refreshProgress(show);
        }
    }

    @Override
    public void scrolledToEnd() {

    }

    @Override
    public void viewWasCreated() {
        // Re-applies the list's current selection before requesting, so the details pane is filled
        // again after the view is rebuilt.
        if (_fragmentList.getSelected() != null) {
            itemClicked(_fragmentList.getSelected());
        }
        beginRequest();
    }

    @Override
    public void itemClicked(StoreCommon.IStoreCellItem item) {
        // Only product, update and course cells open details; other cell types are ignored.
        if (item.itemType() == StoreCommon.EStoreCellType.Product || item
                .itemType() == StoreCommon.EStoreCellType.Update || item
                .itemType() == StoreCommon.EStoreCellType.Course) {
            _selected = (SAProductMain) item;

            if (_productDetails != null) {
                boolean isAdvanced = false;
                // A nonzero preview type selects the extended details layout.
                if (_selected.getSpecificPreviewType() != 0) {
                    isAdvanced = true;
                }
                // The pane is rebuilt only when the needed layout kind differs from the current
                // one; otherwise the existing view just receives the new product.
                if (_productDetails.IsAdvanced != isAdvanced) {
                    ((ViewGroup) findViewById(R.id.content_store_updates_landscape_right)).removeView(_productDetails);
                    _productDetails = (StoreFragmentProductDetails) _inflater.inflate(isAdvanced ? R
                            .layout.store_fragment_product_details_extended : R.layout
                            .store_fragment_product_details, null, false);
                    _productDetails.IsAdvanced = isAdvanced;
                    // The new pane is initialised against its container before it is added to it.
                    _productDetails.onCreateView(_inflater, ((ViewGroup) findViewById(R.id.content_store_updates_landscape_right)), null);
                    ((ViewGroup) findViewById(R.id.content_store_updates_landscape_right)).addView(_productDetails);
                }
                _productDetails.putProduct(_selected);
            } else {
                // The product reaches the details activity through this static field, not through
                // an Intent extra.
                ActivityStoreProductDetails.toShow = _selected;
                Intent intent = new Intent(ContextHelper.getApplicationContext(),
                        ActivityStoreProductDetails.class);
                intent.putExtra("TitleTextExtra", "Updates");

                // The activity is started from the application context rather than an Activity,
                // and Android requires FLAG_ACTIVITY_NEW_TASK in that case.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ContextHelper.getApplicationContext().startActivity(intent);
            }
        }
    }

    private void beginRequest() {
        // Reuses earlier work when the service still holds a request or a response under
        // RequestId. The list is filled from the cache only when both are present; when only the
        // request is present, this view listens again for its broadcasts.
        if (SARequestService.getInstance().getRequest(RequestId) != null
                || SARequestService.getInstance().getCachedResponse()
                .containsKey(RequestId)) {
            try {
                SAResponseProducts response = (SAResponseProducts) SARequestService
                        .getInstance().getCachedResponse().get(RequestId);
                SARequestProducts request = (SARequestProducts) SARequestService
                        .getInstance().getRequest(RequestId);
                if (response == null && request != null) {
                    registerReciever(RequestId);
                } else if (response != null && request != null) {
                    ArrayList<SAProductMain> filteredProds = new ArrayList<SAProductMain>();
                    Map<String, ProductEntity> allProds = ProviderProduct.getCachedProducts();
                    // Same filter as the receiver. Example: installed version 3 and store version
                    // 4 gives an entry; equal versions, or a product that is not installed, give
                    // none.
                    for (SAProductMain item : response.getProducts()) {
                        if (allProds.containsKey(item.getProductId())
                                && allProds.get(item.getProductId()).getProductVersion() < item.getVersion()) {
                            filteredProds.add(item);
                        }
                    }
                    _fragmentList.applyItems(new ArrayList<StoreCommon.IStoreCellItem>(filteredProds), false, false);
                }
            } catch (Exception exception) {
            }
            // Runs after both cached sub-cases, so the cache entry for RequestId is dropped once
            // it has been handled here.
            SARequestService.getInstance().removeDataForId(RequestId);
            _fragmentList.updateToSelected();
        } else {
            // Registered before the service starts, so the finish broadcast cannot arrive while no
            // receiver is listening.
            registerReciever(RequestId);

            // ask the store only for installed products that are not built-in defaults
            List<String> processed = new ArrayList<String>();
            for (ProductEntity item : ProviderProduct.getCachedProducts()
                    .values()) {
                if (!item.getProductIdString().contains(DEFAULT_PREFIX)) {
                    processed.add(item.getProductIdString());
                }
            }
            // Copies the ids into a presized array, which is what the service extra takes.
            String[] processedArray = new String[processed.size()];
            processed.toArray(processedArray);

            // The action and extra keys form the request the request service reads; the product id
            // array limits the query to the ids collected above.
            Intent intent = new Intent("SARequestSTART");
            intent.putExtra("SARequestSourceType",
                    StoreCommon.EStoreSourceType.General.value
            );
            intent.putExtra("SARequestType",
                    SARequestService.ESARequestType.Products.value
            );
            // Passes the user's setting for the disable-restore function along with the request.
            intent.putExtra("RequestDisableRestore",
                    SettingsHelper.getSettingsExtended()
                            .isExtSetDisableRestoreFunction()
            );
            intent.putExtra("SARequestProductType",
                    StoreCommon.EStoreProductType.All.value
            );
            intent.putExtra("SARequestName",
                    RequestId);
            intent.putExtra("SARequestProductIdentifiers",
                    processedArray
            );
            intent.setClass(ContextHelper.getApplicationContext(),
                    SARequestService.class);
            ContextHelper.getApplicationContext().startService(intent);
            // Turns progress on; the receiver turns it off when the request finishes, fails or the
            // server stops.
            this.refreshProgress(true);
        }
    }

    /**
     * Unregisters any earlier receiver first, so two receivers never react to the same request.
     */
    private void registerReciever(final String newRequestId) {
        if (_receiver != null) {
            ContextHelper.getApplicationContext().unregisterReceiver(_receiver);
            _receiver = null;
        }
        _receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                ArrayList<StoreCommon.IStoreCellItem> items;
                // A failure or a server stop both end with an empty list.
                if (intent.getAction().contains("SARequestFailed_") == true
                        || intent.getAction().contains("SARequestServerStop_") == true) {
                    String errorMessage = intent.getStringExtra("SARequestErrorMessage");
                    // The two network error messages show a connection notice inside the list; any
                    // other error hides it and passes the cached response for this request name to
                    // ActivityStore.showActivityMessage.
                    if (errorMessage != null &&
                            ("Unknown Host Error".compareTo(errorMessage) == 0 || "Socket Timeout Error"
                                    .compareTo(errorMessage) == 0)) {
                        _fragmentList.showInfoMessage(getContext().getString(R.string.there_is_a_connection_problem_with_our_server_now));
                    } else {
                        _fragmentList.hideInfoMessage();
                        ActivityStore.showActivityMessage(
                                SARequestService.getInstance()
                                        .getCachedResponse()
                                        .get(intent.getStringExtra("SARequestName"))
                        );
                    }

                    items = new ArrayList<StoreCommon.IStoreCellItem>();
                } else {
                    _fragmentList.hideInfoMessage();
                    String requestName = intent
                            .getStringExtra("SARequestName");
                    // The response is looked up under the request name carried in the broadcast.
                    SAResponseProducts response = (SAResponseProducts) SARequestService
                            .getInstance().getCachedResponse()
                            .get(requestName);
                    // keep only installed products that have a newer version in the store
                    ArrayList<SAProductMain> _filteredProds = new ArrayList<SAProductMain>();
                    Map<String, ProductEntity> allProds = ProviderProduct
                            .getCachedProducts();
                    // A product is kept only if it is installed and its store version is strictly
                    // greater than the installed version.
                    for (SAProductMain item : response.getProducts()) {
                        if (allProds.containsKey(item.getProductId()) == true) {
                            if (allProds.get(item.getProductId())
                                    .getProductVersion() < item.getVersion()) {
                                _filteredProds.add(item);
                            }
                        }
                    }
                    items = new ArrayList<StoreCommon.IStoreCellItem>(_filteredProds);
                }
                _fragmentList.applyItems(items, false, false);
                // The receiver handles one broadcast and then unregisters itself. _receiver is
                // cleared only if it still points here, so a newer receiver registered in the
                // meantime is kept.
                ContextHelper.getApplicationContext().unregisterReceiver(this);
                if (_receiver == this) {
                    _receiver = null;
                }
                // Drops the cached request data once it is used, so a later beginRequest does not
                // apply it again.
                SARequestService.getInstance().removeDataForId(RequestId);
                refreshProgress(false);
            }
        };
        IntentFilter filter = new IntentFilter();
        // Finished, failed and server-stop actions, each with the request id appended, so only
        // this tab's request is caught.
        filter.addAction("SARequestFinished_"
                + newRequestId);
        filter.addAction("SARequestFailed_"
                + newRequestId);
        filter.addAction("SARequestServerStop_"
                + newRequestId);
        ContextHelper.getApplicationContext().registerReceiver(_receiver,
                filter
        );
    }

    @Override
    protected void onDetachedFromWindow() {
        // The receiver is registered on the application context, which outlives this view, so it
        // is released when the view leaves the window.
        if (_receiver != null) {
            ContextHelper.getApplicationContext().unregisterReceiver(_receiver);
            _receiver = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void setTabListener(ITabListener listener) {
        _listener = listener;
    }

    @Override
    public ActivityStore.EStoreTabs getSelectedTabType() {
        return ActivityStore.EStoreTabs.Updates;
    }

    /**
     * Clears the shared static selection and blanks the details pane if there is one.
     */
    private void clearDetailsView() {
        _selected = null;
        if (_productDetails != null) {
            _productDetails.putProduct(null);
        }
    }

    @Override
    public void reloadAll() {
        // A reload is the same as choosing Refresh from the action menu.
        actionMenuClicked(ActivityStore.EStoreActionMenuType.Refresh);
    }

    @Override
    public void actionMenuClicked(ActivityStore.EStoreActionMenuType actionType) {
        switch (actionType) {
            case Refresh:
                // Refresh clears the selection and the cached data, empties the list, then runs
                // viewWasCreated again, which runs beginRequest.
                clearDetailsView();
                _selected = null;
                SARequestService.getInstance().removeDataForId(RequestId);
                _fragmentList.clear();
                viewWasCreated();
                break;
        }
    }

    @Override
    public GettingProductsHelper.EListenerId getListenerId() {
        return GettingProductsHelper.EListenerId.LIST_UPDATES;
    }

    @Override
    public void onCreateView(LayoutInflater inflater, ViewGroup root,
                             Bundle savedInstanceState) {
        _inflater = inflater;

        _fragmentList = (StoreProductsFragmentList) inflater.inflate(
                R.layout.store_fragmentlist_layout, null, false
        );
        _fragmentList.setDelegate(this);

        ((ViewGroup) findViewById(R.id.content_store_updates_landscape_left)).addView(_fragmentList);
        _fragmentList.onCreateView(getListenerId());

        // Treats the layout as a tablet layout when it contains the right-hand details container.
        boolean isTablet = (
                findViewById(R.id.content_store_updates_landscape_right) != null
        );
        if (isTablet == true) {
            boolean isAdvanced = false;
            if (_selected != null) {
                if (_selected.getSpecificPreviewType() != 0) {
                    isAdvanced = true;
                }
            }
            // The pane is inflated on first use, or rebuilt when the static selection needs the
            // other layout kind; otherwise the existing one is kept.
            if (_productDetails == null) {
                _productDetails = (StoreFragmentProductDetails) inflater.inflate(isAdvanced ? R.layout
                        .store_fragment_product_details_extended : R.layout
                        .store_fragment_product_details, null, false);
                _productDetails.IsAdvanced = isAdvanced;
                _productDetails.onCreateView(_inflater, ((ViewGroup) findViewById(R.id.content_store_updates_landscape_right)), null);
                ((ViewGroup) findViewById(R.id.content_store_updates_landscape_right)).addView(_productDetails);
            } else if (_productDetails.IsAdvanced != isAdvanced) {
                ((ViewGroup) findViewById(R.id.content_store_updates_landscape_right)).removeView(_productDetails);
                _productDetails = (StoreFragmentProductDetails) inflater.inflate(isAdvanced ? R
                        .layout.store_fragment_product_details_extended : R.layout
                        .store_fragment_product_details, null, false);
                _productDetails.IsAdvanced = isAdvanced;
                _productDetails.onCreateView(_inflater, ((ViewGroup) findViewById(R.id.content_store_updates_landscape_right)), null);
                ((ViewGroup) findViewById(R.id.content_store_updates_landscape_right)).addView(_productDetails);
            }

            _productDetails.putProduct(_selected);
        } else if (_productDetails != null) {
            // Without a right-hand container the pane reference is dropped, so itemClicked opens
            // the details activity instead.
            _productDetails = null;
        }
        // Registers a receiver up front; beginRequest may register another one, which replaces it.
        registerReciever(RequestId);
        viewWasCreated();
    }

    @Override
    public void setCurrentTab(ActivityStore.EStoreTabs tabType) {

    }

}
