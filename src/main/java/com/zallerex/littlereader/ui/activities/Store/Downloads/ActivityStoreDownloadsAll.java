/*
 * A horizontal-layout view that lists the user's downloaded store products. It collects the
 * locally cached products, asks SARequestService about their identifiers through a started
 * service, and waits for a one-shot broadcast with the result. fillWithSAProducts then merges the
 * server items with the local entities and with GettingProductsHelper's processed items, sorts
 * them and hands them to a StoreProductsFragmentList. Refresh, sort, product deletion and
 * "ActiveProdcutsChanged" broadcasts all clear the list and rerun viewWasCreated, which calls
 * BeginRequest. onCreateView must run first, because it creates the _fragmentList that most
 * methods use.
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
import com.zallerex.littlereader.StoreApi.SAProductInfo;
import com.zallerex.littlereader.StoreApi.SAProductMain;
import com.zallerex.littlereader.StoreApi.SARequestProducts;
import com.zallerex.littlereader.StoreApi.SARequestService;
import com.zallerex.littlereader.StoreApi.SAResponseProducts;
import com.zallerex.littlereader.StoreApi.StoreCommon;
import com.zallerex.littlereader.StoreApi.WrapperProductMain;
import com.zallerex.littlereader.data_access_layer.ProviderProduct;
import com.zallerex.littlereader.entities.productEntities.ProductEntity;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.SettingsHelper;
import com.zallerex.littlereader.help_classes.store.IStoreFragmentActionsExtended;
import com.zallerex.littlereader.help_classes.store.IStoreProductsListParent;
import com.zallerex.littlereader.help_classes.store.ITabListener;
import com.zallerex.littlereader.ui.activities.Store.ActivityStore;
import com.zallerex.littlereader.ui.activities.Store.IStoreSubCategories;
import com.zallerex.littlereader.ui.custom.Store.StoreProductsFragmentList;
import com.zallerex.littlereaderandroid.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ActivityStoreDownloadsAll extends LinearLayout implements IStoreProductsListParent, 
   IStoreSubCategories, IStoreFragmentActionsExtended
{
	/**
	 * Static, so every instance shares one parent, and set_parent on any instance changes it for
	 * all of them.
	 */
	private static IStoreProductsListParent _parent;	
    /**
     * Keys the request and its cached response in SARequestService, and forms the suffix of the
     * broadcast actions that the receiver listens for.
     */
    private static final String RequestId = "SARequestStore_Downloads";    
    private BroadcastReceiver _receiver, _receiverChangedProducts, _productRemoveReceiver;
    
    /**
     * Map from product id string to local entity, built lazily. Setting it to null (on refresh,
     * deletion or an active-products change) makes the next getExistProducts rebuild it from
     * ProviderProduct.
     */
    private HashMap<String, ProductEntity> _existProducts;
    private StoreProductsFragmentList _fragmentList;
    
	public ActivityStoreDownloadsAll(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	}
	
	public ActivityStoreDownloadsAll(Context context, AttributeSet attrs) {
	super(context, attrs);
	}
	
	public ActivityStoreDownloadsAll(Context context) {
	super(context);
	}
	
	
	public StoreCommon.IStoreCellItem getSelected() 
	{
		return _parent.getSelected();
	}
	

	@Override
	public void refreshProgress(boolean visible) 
	{
		// Failures in the parent's progress update are swallowed, so callers such as the broadcast
		// receiver go on regardless.
		try
		{		
			if (_parent != null)
			{
				_parent.refreshProgress(visible);
			}
		}
		catch (Exception ex)
		{				
		}		
	}
	
	HashMap<String, ProductEntity> getExistProducts() 
	{
		if (_existProducts == null)
		{
			_existProducts = new HashMap<String, ProductEntity>(); 
			// Keys use getProductIdString, so a later entity with the same id string overwrites an
			// earlier one.
			ArrayList<ProductEntity> productes = (new ArrayList<ProductEntity>(ProviderProduct.getCachedProducts().values()));
			for (ProductEntity pe : productes)
			{
				_existProducts.put(pe.getProductIdString(), pe);
			}					
		}
		return _existProducts;
	}
	
	void fillWithSAProducts(ArrayList<SAProductMain> saProducts) 
	{
		try
		{
			Map<String, WrapperProductMain> wrProducts = new HashMap<String, WrapperProductMain>();
			
			// Copied so the removals below leave the shared map untouched. After both loops, prs
			// holds only the local products that matched neither a server item nor a processed
			// item.
			HashMap<String, ProductEntity> prs = new HashMap<String, ProductEntity>(getExistProducts());
			for (SAProductMain item : saProducts)
			{		
				// Server items with no local entity are dropped. Example: the server returns A and
				// B and local holds A and C, so A is wrapped with its entity, B is skipped and C
				// stays in prs.
				if (prs.containsKey(item.getProductId()))
				{
					WrapperProductMain wr = new WrapperProductMain(item, prs.get(item.getProductId()));
					prs.remove(item.getProductId());
					wrProducts.put(item.getProductId(), wr);
				}						
			}
			
			// Processed items are added with a null entity, and put replaces any server wrapper
			// for the same id. Such an id is therefore shown from the processed item, not the
			// local entity.
			ArrayList<ProductProcessingItem> processedProducts = GettingProductsHelper.getInstance().getProcessedProducts();			
			for (ProductProcessingItem ppi : processedProducts)
			{
				if (ppi.getProductMain() != null)
				{
					SAProductMain wrOK = ppi.getProductMain();
					WrapperProductMain wr = new WrapperProductMain(wrOK, null);
					wrProducts.put(wrOK.getProductId(), wr);
					prs.remove(wrOK.getProductId());
				}				
			}	
			
			// Локальные продукты, которых нет в ответе сервера
			for (ProductEntity pe : prs.values())
			{				
				// Builds a Full response item from local fields alone, with a zero price and the
				// installing date as release date. On a failed request every local product takes
				// this path.
				SAProductMain main = new SAProductMain(pe.getProductIdString(), StoreCommon.EStoreProductType.fromInt(pe.getProductType()), StoreCommon.EStoreProductResponseType.Full);
				
				String prodTitle = pe.getTitle();
				String description = pe.getDescription();
				SAProductInfo prI = new SAProductInfo(prodTitle, description, new BigDecimal(0));
				main.setInfo(prI);					
								
				main.setImageUrl(pe.getImageUrl());
				
				main.setReleaseDate(pe.getInstallingDate());					
				main.setVersion(pe.getProductVersion());		
				main.setSize(pe.getSize());	
				
				WrapperProductMain wr = new WrapperProductMain(main, pe);
				wrProducts.put(main.getProductId(), wr);					
			}		
		
			// Map values have no defined order, so the sort fixes it. The mode is read from
			// settings on each call, which is why Sort only needs a refill.
			ArrayList<WrapperProductMain> newPurchases = new ArrayList<WrapperProductMain>(wrProducts.values());						
			// sort
			Collections.sort(newPurchases, 
					new SoreSortComparer(ActivityStore.EStoreSortMode.fromInt(SettingsHelper.getSettingsUtils().getStoreSortMode())));
			_fragmentList.applyItems(new ArrayList<StoreCommon.IStoreCellItem>(newPurchases), false, false);		
		}
		catch (Exception ex)
		{
		}
	}
	
	/**
	 * Any earlier result receiver is unregistered first, so only the newest registration reacts to
	 * this request's finished, failed or server-stop broadcast.
	 */
	void registerReciever(String requestId, boolean refresh) 
	{
		if (_receiver != null) 
		{
			ContextHelper.getApplicationContext().unregisterReceiver(_receiver);
			_receiver = null;
		}				
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("SARequestFinished_" + requestId); 
		intentFilter.addAction("SARequestFailed_" + requestId); 
		intentFilter.addAction("SARequestServerStop_" + requestId);	
		
		_receiver = new BroadcastReceiver() 
		{
	    	@Override
	    	public void onReceive(Context context, Intent intent) 
	    	{
	    		ArrayList<SAProductMain> saProducts;
	    		
	    		// On success the response is taken from SARequestService's cache, using the name
	    		// carried in the "SARequestName" extra.
	    		if (intent.getAction().contains("SARequestFailed_") == false 
	    				&& intent.getAction().contains("SARequestServerStop_") == false)
	    		{
	    			_fragmentList.hideInfoMessage();
	    			
			    	String requestName = intent.getStringExtra("SARequestName");
			    	SAResponseProducts responsePr = (SAResponseProducts)SARequestService.getInstance().getCachedResponse().get(requestName);
			    	saProducts = responsePr.getProducts();		                	
	    		}
	    		else
	    		{			
					String ErrorDescription = intent.getStringExtra("SARequestErrorMessage");
					// Only these two exact error texts produce the connection message. Every other
					// failure passes the cached response to ActivityStore.showActivityMessage.
					if (ErrorDescription != null && ("Unknown Host Error".compareTo(ErrorDescription) == 0 || "Socket Timeout Error".compareTo(ErrorDescription) == 0))
					{					
						_fragmentList.showInfoMessage(getContext().getString(R.string.there_is_a_connection_problem_with_our_server_now));		
					}	    			
					else
					{
						_fragmentList.hideInfoMessage();						
						ActivityStore.showActivityMessage(SARequestService.getInstance().getCachedResponse().get(intent.getStringExtra("SARequestName")));
					}
	    			// An empty server list still lets fillWithSAProducts show local and processed
	    			// products.
	    			saProducts = new ArrayList<SAProductMain>(); 
	    		}	   
	    		
	    		fillWithSAProducts(saProducts);
	    		
	    		// The receiver is one-shot. It clears the field only if no newer receiver has
	    		// replaced it in the meantime.
	    		ContextHelper.getApplicationContext().unregisterReceiver(this);

		        if (_receiver == this) 
		    	{
		        	_receiver = null;
		    	}		          						
		        refreshProgress(false);
	    	}
		};			
		ContextHelper.getApplicationContext().registerReceiver(_receiver, intentFilter);
		
		/////////////////////////////////////////////
		// Receiver для удаления продукта 
		/////////////////////////////////////////////
		if (_productRemoveReceiver != null)
		{
			ContextHelper.getApplicationContext().unregisterReceiver(_productRemoveReceiver);
			_productRemoveReceiver = null;
		}
		_productRemoveReceiver = new BroadcastReceiver() 
		{			
    		@Override
    		public void onReceive(Context context, Intent intent) 
    		{			
    			String action = intent.getAction();
    			
    			String methode1 = "BeforeDeleteProduct";
    			String methode2 = "AfterDeleteProduct";	    			
    			
    			if (action.equalsIgnoreCase(methode1))
        		{
        			// ничего пока не делаю
        		}
    			else if (action.equalsIgnoreCase(methode2))
        		{
    				// After a deletion the entity map is dropped and the list is rebuilt, so the
    				// next request sends the remaining ids.
    				_existProducts = null;
    				if (_fragmentList != null)
    				{
    					_fragmentList.clear();
	    				viewWasCreated();
    				}
        		}    			
    		}
		};
		
		IntentFilter intentFilterProduct = new IntentFilter("BeforeDeleteProduct");	
		intentFilterProduct.addAction("AfterDeleteProduct");
		ContextHelper.getApplicationContext().registerReceiver(_productRemoveReceiver, intentFilterProduct);
	}		
	
	private String getCurrentRequestId() 
	{			
		return RequestId;
	}
	
	private void BeginRequest() 
	{
		String requestId = getCurrentRequestId();

		// If a request is pending or a response is cached, no new request starts. Response absent
		// with request present means wait for the broadcast. Both present means fill from the
		// cache. A cached response without a request runs neither branch.
		if (SARequestService.getInstance().getRequest(requestId) != null
				|| SARequestService.getInstance().getCachedResponse().containsKey(requestId))
		{			
			requestId = getCurrentRequestId();
			
			SAResponseProducts responsePr;			
			SARequestProducts request;				
			try
			{
				responsePr = (SAResponseProducts)SARequestService.getInstance().getCachedResponse().get(requestId);
				request = (SARequestProducts)SARequestService.getInstance().getRequest(requestId);	
				if (responsePr == null && request != null)
				{
					registerReciever(requestId, false);					
				}
				else if (responsePr != null && request != null)
				{
					fillWithSAProducts(responsePr.getProducts());
				}				
			}
			catch (Exception ex)
			{
			}
		}
		else
		{
			// Registered before the service starts, so the finish broadcast cannot arrive with no
			// receiver listening.
			registerReciever(requestId, false);
			
			Intent sendIntent = new Intent("SARequestSTART");
			sendIntent.putExtra("SARequestSourceType", StoreCommon.EStoreSourceType.General.value);		
			sendIntent.putExtra("SARequestType", SARequestService.ESARequestType.Products.value);				
	    	sendIntent.putExtra("RequestDisableRestore", SettingsHelper.getSettingsExtended().isExtSetDisableRestoreFunction());	  				    	
	    	sendIntent.putExtra("SARequestProductType", StoreCommon.EStoreProductType.All.value);
			// The count and identifiers are the local product ids, so the server is asked only
			// about products already present on the device.
			sendIntent.putExtra("SARequestCount", getExistProducts().size());
			
			String[] productIdentifiers = new String[getExistProducts().size()]; 
			int i = 0;
			for (Object pe : getExistProducts().values().toArray())
			{
				productIdentifiers[i] = ((ProductEntity)pe).getProductIdString();
				i++;	
			}
			sendIntent.putExtra("SARequestProductIdentifiers", productIdentifiers);				
			sendIntent.putExtra("SARequestStartIndex", 0);
			sendIntent.putExtra("SARequestName", requestId);
	
			sendIntent.setClass(ContextHelper.getApplicationContext(), SARequestService.class);
			ContextHelper.getApplicationContext().startService(sendIntent);
	
			// The progress indicator stays on until the result receiver calls
			// refreshProgress(false).
			refreshProgress(true);
		}
	}	

	@Override
	public GettingProductsHelper.EListenerId getListenerId() 
	{
		return GettingProductsHelper.EListenerId.LIST_DOWNLOADS_ALL;
	}
	
	@Override
	public void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{		
		// The list is inflated and added to the left container before viewWasCreated, which reads
		// its selection.
		_fragmentList = (StoreProductsFragmentList)inflater.inflate(R.layout.store_fragmentlist_layout, null, false);		
		_fragmentList.setDelegate(this);		
		_fragmentList.onCreateView(getListenerId());
	    ((ViewGroup)findViewById(R.id.content_store_downloads_all_sub_landscape_left)).addView(_fragmentList);			
		
		// BeginRequest may register again. Each call replaces the previous receivers, so they are
		// not doubled.
		registerReciever(getCurrentRequestId(), false);			
		viewWasCreated();
	}
	
	/**
	 * Unregisters whatever receivers remain, but only when the garbage collector finalizes the
	 * view.
	 */
	@Override 
    protected void finalize() throws Throwable
    {    
		if (_receiver != null) 
		{
			ContextHelper.getApplicationContext().unregisterReceiver(_receiver);
			_receiver = null;
		}		
		
		if (_receiverChangedProducts != null) 
		{
			ContextHelper.getApplicationContext().unregisterReceiver(_receiverChangedProducts);
			_receiverChangedProducts = null;
		}	
		
		if (_productRemoveReceiver != null) 
		{
			ContextHelper.getApplicationContext().unregisterReceiver(_productRemoveReceiver);
			_productRemoveReceiver = null;
		}		
		
		super.finalize();
    }	
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
			// The null check registers the change receiver once per instance. Detaching does not
			// unregister it.
			if (_receiverChangedProducts == null)
			{
		
				_receiverChangedProducts = new BroadcastReceiver() 
				{			
		    		@Override
		    		public void onReceive(Context context, Intent intent) 
		    		{
		    			_existProducts = null;
						if (_fragmentList != null)
						{
							_fragmentList.clear();
		    				viewWasCreated();
						}
		    		}
				};
				
				IntentFilter intentFilter = new IntentFilter("ActiveProdcutsChanged");				
				ContextHelper.getApplicationContext().registerReceiver(_receiverChangedProducts, intentFilter);
			}		
	}
	
	@Override
	public void viewWasCreated() {	
		// Re-reports the current selection to the parent before the list is refilled.
		if (_fragmentList.getSelected() != null)
		{
			itemClicked(_fragmentList.getSelected());
		}
		
		BeginRequest();
	}		
	
	
    @Override
	public void itemClicked(StoreCommon.IStoreCellItem iStoreCellItem) {
    	// обработка события выбора конкретного продукта    			
		if (_parent != null)
		{
			_parent.itemClicked(iStoreCellItem);
		}		
	}
	
    @Override
	public void reloadAll() {
    	actionMenuClicked(ActivityStore.EStoreActionMenuType.Refresh);	
	}

	@Override
	public void actionMenuClicked(ActivityStore.EStoreActionMenuType type) {
		if (type == ActivityStore.EStoreActionMenuType.Refresh)
		{ 
			// Refresh drops both the local map and the service's data for this request id, so
			// BeginRequest takes the path that starts a new service request.
			_existProducts = null;
			SARequestService.getInstance().removeDataForId(getCurrentRequestId());
			_fragmentList.clear();
			viewWasCreated();
		}
		else if (type == ActivityStore.EStoreActionMenuType.Sort)
		{
			// Sort keeps the cached response, so BeginRequest refills from it and the comparator
			// applies the newly stored mode.
			_fragmentList.clear();
			viewWasCreated();
		}	
	}
    
	public IStoreProductsListParent get_parent() {
		return _parent;
	}
	
	public void set_parent(IStoreProductsListParent parent) {
		_parent = parent;
	}	
	
	@Override
	public void setCurrentTab(ActivityStore.EStoreTabs tab) {
		
	}

	@Override
	public ActivityStore.EStoreTabs getSelectedTabType() {
		// Always returns null.
		return null;
	}
	
	@Override
	public void scrolledToEnd() {
		// ничего не делаю
	}
	
	@Override
	public void setTabListener(ITabListener tabListener) {
		// ничего не делаю		
	}
		
}
