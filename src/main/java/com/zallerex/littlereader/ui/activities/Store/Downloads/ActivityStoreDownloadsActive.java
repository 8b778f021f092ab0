/*
 * Shows the store's active downloads, meaning the products that GettingProductsHelper currently
 * reports as active. After onCreateView builds the list, viewWasCreated calls BeginRequest.
 * BeginRequest either uses a response already cached in SARequestService, waits for a pending
 * request, or starts the service to fetch details for active products that lack them. The result
 * comes back as a broadcast, and fillWithSAProducts merges it with the active set, sorts it and
 * shows it. A second receiver rebuilds the list whenever "ActiveProdcutsChanged" is broadcast, and
 * the parent callback is static, so every instance shares it.
 */
package com.zallerex.littlereader.ui.activities.Store.Downloads;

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
import com.zallerex.littlereader.StoreApi.ProductProcessingItem;
import com.zallerex.littlereader.StoreApi.SAProductMain;
import com.zallerex.littlereader.StoreApi.SARequestProducts;
import com.zallerex.littlereader.StoreApi.SARequestService;
import com.zallerex.littlereader.StoreApi.SAResponseProducts;
import com.zallerex.littlereader.StoreApi.StoreCommon;
import com.zallerex.littlereader.StoreApi.WrapperProductMain;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.SettingsHelper;
import com.zallerex.littlereader.help_classes.store.IStoreFragmentActionsExtended;
import com.zallerex.littlereader.help_classes.store.IStoreProductsListParent;
import com.zallerex.littlereader.help_classes.store.ITabListener;
import com.zallerex.littlereader.ui.activities.Store.ActivityStore;
import com.zallerex.littlereader.ui.activities.Store.IStoreSubCategories;
import com.zallerex.littlereader.ui.custom.Store.StoreProductsFragmentList;
import com.zallerex.littlereaderandroid.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ActivityStoreDownloadsActive extends LinearLayout implements IStoreProductsListParent, IStoreSubCategories, IStoreFragmentActionsExtended {
	
	StoreProductsFragmentList _fragmentList;
	BroadcastReceiver _receiver;
	private ITabListener _listener;
	/**
	 * A single fixed id, so every instance reads and clears the same cached response and pending
	 * request in SARequestService.
	 */
	private static final String RequestId = "SARequestStore_DownloadsActive";
	private BroadcastReceiver _receiverChangedProducts;
	/**
	 * Static, so set_parent on any instance replaces the parent that all instances forward to.
	 */
	private static IStoreProductsListParent _parent;
	
	public ActivityStoreDownloadsActive(Context context) {
		super(context);
	}

	public ActivityStoreDownloadsActive(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ActivityStoreDownloadsActive(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public StoreCommon.IStoreCellItem getSelected() {
		return _parent.getSelected();
	}
	
	@Override
	public void refreshProgress(boolean isRefreshing) {
		if (_parent != null) {
			_parent.refreshProgress(isRefreshing);
		}
	}
	
	/**
	 * Works on a copy of the active map, so removing matched ids does not change the helper's own
	 * map. Example: the active ids are A, B and C, the response holds only A, and only C has
	 * details loaded. A is wrapped from the response, C is wrapped from its processing item, and B
	 * is left out, giving [A, C].
	 */
	void fillWithSAProducts(ArrayList<SAProductMain> products) {
		ArrayList<WrapperProductMain> list = new ArrayList<WrapperProductMain>();
		Map<String, ProductProcessingItem> map = new HashMap<String, ProductProcessingItem>(
				GettingProductsHelper.getInstance().getActiveProducts());
		
		for (SAProductMain saProductMain : products) {
			if (map.containsKey(saProductMain.getProductId())) {
				WrapperProductMain wrapper = new WrapperProductMain(saProductMain, null);
				// Removing the id stops the second loop from adding the same product again, and it
				// also means a repeated id in the response is only wrapped once.
				map.remove(saProductMain.getProductId());
				list.add(wrapper);	
			}
		}
		
		Collection<ProductProcessingItem> values = map.values();
		
		for (ProductProcessingItem processingItem : values) {
			if (processingItem.getProductMain() != null) {
				WrapperProductMain wrapper = new WrapperProductMain(processingItem
						.getProductMain(), null);
				list.add(wrapper);
			}
		}
		
		// The order comes from the sort mode stored in settings, so a Sort action only has to
		// rebuild the list.
		Collections.sort(list,
				new SoreSortComparer(ActivityStore.EStoreSortMode.fromInt(SettingsHelper
						.getSettingsUtils().getStoreSortMode())));

		// Java generics will not pass an ArrayList<WrapperProductMain> where an
		// ArrayList<IStoreCellItem> is expected, so the wrappers are copied into a list of the
		// wider type.
		ArrayList<StoreCommon.IStoreCellItem> copy = new ArrayList<StoreCommon.IStoreCellItem>(list);
		
		_fragmentList.applyItems(copy, false, false);
	}
	
	@Override
	protected void finalize() throws Throwable {
		if (_receiver != null) {
			ContextHelper.getApplicationContext().unregisterReceiver(_receiver);
			_receiver = null;
		}
		if (_receiverChangedProducts != null) {
			ContextHelper.getApplicationContext().unregisterReceiver(_receiverChangedProducts);
			_receiverChangedProducts = null;
		}
		
		super.finalize();
	}
	
	/**
	 * Any earlier receiver is dropped first, so only one receiver listens for this request's
	 * finished, failed and server-stop actions at a time.
	 */
	void registerReciever(String requestId,boolean needProduct) {
		if (_receiver != null) {
			ContextHelper.getApplicationContext().unregisterReceiver(_receiver);
			_receiver = null;
		}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("SARequestFinished_" + requestId);
		filter.addAction("SARequestFailed_" + requestId);
		filter.addAction("SARequestServerStop_" + requestId);
		_receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String requestId;
				SAResponseProducts saResponse;
				ArrayList<SAProductMain> saProducts;

				// Both failure actions still fill the list with an empty product list, so active
				// products whose details are already loaded stay visible.
				if (intent.getAction().contains("SARequestFailed_") ||
					intent.getAction().contains("SARequestServerStop_")) {
					String errorMessage = intent.getStringExtra("SARequestErrorMessage");
					// Only these two exact error texts count as a connection problem and show the
					// inline notice. Any other failure hides the notice and shows the cached
					// response as a store message.
					if (errorMessage != null && 
						("Unknown Host Error".compareTo(errorMessage) == 0 || 
						 "Socket Timeout Error".compareTo(errorMessage) == 0)) {
						_fragmentList
								.showInfoMessage(getContext().getString(R.string.there_is_a_connection_problem_with_our_server_now));
					} else {
						_fragmentList.hideInfoMessage();
						ActivityStore.showActivityMessage(SARequestService.getInstance()
								.getCachedResponse().get(intent.getStringExtra("SARequestName")));
					}
					saProducts = new ArrayList<SAProductMain>();
				} else {
					_fragmentList.hideInfoMessage();
					requestId = intent.getStringExtra("SARequestName");
					saResponse = (SAResponseProducts) SARequestService.getInstance()
							.getCachedResponse().get(requestId);
					saProducts = saResponse.getProducts();
				}
				
				
				fillWithSAProducts(saProducts);
				
				// The receiver handles one broadcast and then unregisters itself. _receiver is
				// cleared only if it still points to this receiver, so a newer receiver registered
				// in the meantime is kept.
				ContextHelper.getApplicationContext().unregisterReceiver(this);
				if (_receiver == this) {
					_receiver = null;
				}

				refreshProgress(false);
			}
		};
		
		ContextHelper.getApplicationContext().registerReceiver(_receiver, filter);
	}
	
	/**
	 * Has three outcomes: wait on a request that is still running, show a cached response, or
	 * start a new service request. Exceptions are swallowed, so a failure simply leaves the list
	 * unfilled.
	 */
	private void BeginRequest() {
		try {
			boolean needProducts = false;
			String requestId = getCurrentRequestId();
			
			if (SARequestService.getInstance().getRequest(requestId) != null ||
				SARequestService.getInstance().getCachedResponse().containsKey(requestId)){
				requestId = getCurrentRequestId();
				SAResponseProducts saResponseProducts = (SAResponseProducts) SARequestService
						.getInstance().getCachedResponse().get(requestId);
				SARequestProducts request = (SARequestProducts) SARequestService.getInstance()
						.getRequest(requestId);
				
				// The request is still running and no response is cached yet, so the method just
				// listens for its broadcast.
				if (saResponseProducts == null && request != null) {
					registerReciever(requestId, needProducts);
					return;
				}
				
				// A cached response means no broadcast will follow, so the receiver is released.
				if (saResponseProducts != null && _receiver != null) {
					ContextHelper.getApplicationContext().unregisterReceiver(_receiver);
					_receiver = null;
				}
				
				// Filling needs both a cached response and its request record, so a response alone
				// leaves the list unchanged.
				if (saResponseProducts!= null && request != null) {
					fillWithSAProducts(saResponseProducts.getProducts());
				}
			} else {

				registerReciever(requestId, needProducts);
				
				// The service is started explicitly by class with the "SARequestSTART" action. The
				// extras below describe a products request for exactly the collected ids, starting
				// at index 0.
				Intent parameters = new Intent("SARequestSTART");

				Map<String, ProductProcessingItem> map = GettingProductsHelper.getInstance()
						.getActiveProducts();

				// request only the active products whose details are not loaded yet
				ArrayList<String> arrayList = new ArrayList<String>();
				ProductProcessingItem productProcessingItem;
				for (String productId : map.keySet()) {
					productProcessingItem = map.get(productId);
					if (productProcessingItem.getProductMain() == null) {
						arrayList.add(productProcessingItem.getProductId());
					}
				}

				parameters.putExtra("SARequestSourceType",StoreCommon.EStoreSourceType.General.value);
				parameters.putExtra("SARequestType",SARequestService.ESARequestType.Products.value);
				parameters.putExtra("RequestDisableRestore",SettingsHelper.getSettingsExtended().isExtSetDisableRestoreFunction());
				parameters.putExtra("SARequestProductType",StoreCommon.EStoreProductType.All.value);
				// The count is the number of ids asked for, so it is zero when every active
				// product already has details.
				parameters.putExtra("SARequestCount",arrayList.size());
				parameters.putExtra("SARequestProductIdentifiers",arrayList.toArray());
				parameters.putExtra("SARequestStartIndex",0);
				parameters.putExtra("SARequestName",requestId);			

				parameters.setClass(ContextHelper.getApplicationContext(), SARequestService.class);
				ContextHelper.getApplicationContext().startService(parameters);
			
				// The progress indicator is switched off again by the receiver once the broadcast
				// arrives.
				refreshProgress(true);
			}
		} catch (Exception e) {
		}
	}	

	@Override
	public GettingProductsHelper.EListenerId getListenerId() {
		return GettingProductsHelper.EListenerId.LIST_DOWNLOADS_ACTIVE;
	}
	
	@Override
	public void onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {
		// The list is inflated without a parent and then added to the left container by hand.
		_fragmentList = (StoreProductsFragmentList) inflate.inflate(R.layout.store_fragmentlist_layout, null, false);
		_fragmentList.setDelegate(this);
		_fragmentList.onCreateView(getListenerId());	
		
		((ViewGroup)findViewById(R.id.content_store_downloads_active_sub_landscape_left)).addView(_fragmentList);
		
		// Registering before viewWasCreated means the receiver is already listening by the time
		// BeginRequest may start the service.
		registerReciever(getCurrentRequestId(), false);
		
		viewWasCreated();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (_receiverChangedProducts == null) {
			// Created only once per instance, and unregistered only in finalize.
			_receiverChangedProducts = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// A change can be broadcast before onCreateView has built the list, in which
					// case there is nothing to refresh.
					if (_fragmentList == null) {
						return;
					}
					_fragmentList.clear();
					viewWasCreated();
				}
			};
			
			IntentFilter filter = new IntentFilter("ActiveProdcutsChanged");
			ContextHelper.getApplicationContext().registerReceiver(_receiverChangedProducts, filter);
		}
	}


	@Override
	public void viewWasCreated() {
		// Reports the current selection to the parent again before reloading, so the detail side
		// matches the list.
		if (_fragmentList.getSelected() != null) {
			itemClicked(_fragmentList.getSelected());
		}
		
		BeginRequest();
	}

	@Override
	public void itemClicked(StoreCommon.IStoreCellItem product) {
		if (_parent != null) {
			_parent.itemClicked(product);
		}
	}

	@Override
	public void reloadAll() {
		actionMenuClicked(ActivityStore.EStoreActionMenuType.Refresh);
	}

	@Override
	public void actionMenuClicked(ActivityStore.EStoreActionMenuType type) {
	    if (type == ActivityStore.EStoreActionMenuType.Refresh) {
			// Removing the cached data makes BeginRequest start a fresh request. Sort skips this
			// step and refills from the cache using the new order.
			SARequestService.getInstance().removeDataForId(getCurrentRequestId());
			_fragmentList.clear();
			viewWasCreated();
	    } else if (type == ActivityStore.EStoreActionMenuType.Sort) {
	    	_fragmentList.clear();
	    	viewWasCreated();
	    }
	}

	@Override
	public IStoreProductsListParent get_parent() {
		return _parent;
	}

	@Override
	public void set_parent(IStoreProductsListParent _parent) {
		ActivityStoreDownloadsActive._parent = _parent;
	}

	@Override
	public ActivityStore.EStoreTabs getSelectedTabType() {
		// This view has no tab type of its own.
		return null;
	}

	@Override
	public void setTabListener(ITabListener listener) {
		_listener = listener;
	}

	@Override
	public void scrolledToEnd() {
	}

	@Override
	public void setCurrentTab(ActivityStore.EStoreTabs tab) {
	}

    /**
     * Always returns the single constant, so BeginRequest reads the same id on each call.
     */
    private String getCurrentRequestId() {
        return RequestId;
    }
}
