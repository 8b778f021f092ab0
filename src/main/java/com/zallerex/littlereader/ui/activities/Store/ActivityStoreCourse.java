/*
 * A store tab view that lists course products page by page, with an optional side pane for the
 * chosen product's details. It starts a request service with an intent for each page of 12 and
 * learns the outcome from broadcasts whose action ends with a request name: a base id plus the
 * page number. Before asking again, it rebuilds the list from the requests and responses the
 * service already holds. The selection and the loading flag are static, so they outlive one view
 * instance. onCreateView must run first, because it creates the list that receivers and requests
 * write into.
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

import com.zallerex.littlereader.StoreApi.GettingProductsHelper.EListenerId;
import com.zallerex.littlereader.StoreApi.SAProductMain;
import com.zallerex.littlereader.StoreApi.SARequestProducts;
import com.zallerex.littlereader.StoreApi.SARequestService;
import com.zallerex.littlereader.StoreApi.SARequestService.ESARequestType;
import com.zallerex.littlereader.StoreApi.SAResponseProducts;
import com.zallerex.littlereader.StoreApi.StoreCommon;
import com.zallerex.littlereader.StoreApi.StoreCommon.EStoreCellType;
import com.zallerex.littlereader.StoreApi.StoreCommon.EStoreProductType;
import com.zallerex.littlereader.StoreApi.StoreCommon.EStoreSourceType;
import com.zallerex.littlereader.StoreApi.StoreCommon.IStoreCellItem;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.SettingsHelper;
import com.zallerex.littlereader.help_classes.store.IStoreFragmentActionsExtended;
import com.zallerex.littlereader.help_classes.store.IStoreProductsListParent;
import com.zallerex.littlereader.help_classes.store.ITabListener;
import com.zallerex.littlereader.ui.activities.Store.ActivityStore.EStoreActionMenuType;
import com.zallerex.littlereader.ui.activities.Store.ActivityStore.EStoreTabs;
import com.zallerex.littlereader.ui.custom.Store.StoreFragmentProductDetails;
import com.zallerex.littlereader.ui.custom.Store.StoreProductsFragmentList;
import com.zallerex.littlereaderandroid.R;

import java.util.ArrayList;

public class ActivityStoreCourse extends LinearLayout implements IStoreProductsListParent, IStoreFragmentActionsExtended {

	public ActivityStoreCourse(Context context) {super(context);}
	public ActivityStoreCourse(Context context, AttributeSet attrs) {super(context, attrs);}
	public ActivityStoreCourse(Context context, AttributeSet attrs, int defStyle) {super(context, attrs, defStyle);}

	@Override public StoreCommon.IStoreCellItem getSelected() { return _selected; }

	private ITabListener _listener;
	/**
	 * Page index, not an item offset; the start index sent is currentOffset*12, so page 2 asks
	 * from item 24.
	 */
	private int currentOffset = 0;
	private boolean _canRequestMore = true;
	/**
	 * Static, shared by every instance of this view and kept after it is detached.
	 */
	private static SAProductMain _selected;
	private static boolean _isLoadingInProcess = false;
	private static final String RequestId = "SARequestStore_Courses";
	private StoreProductsFragmentList _fragmentList;
	private StoreFragmentProductDetails _productDetails;
	private LayoutInflater _inflater;
	/**
	 * Page 0 uses the bare base id; page 3 gives the base id followed by "3".
	 */
	private String getCurrentRequestId() {
		return RequestId + (currentOffset == 0 ? "" : String.valueOf(currentOffset));
	}

	private BroadcastReceiver _receiver;
	/**
	 * Replaces any earlier receiver, so at most one listens at a time, and listens for the
	 * finished, failed and server-stop actions of this one request name. withAppened tells the
	 * list to add the page after existing items instead of replacing them.
	 */
	private void registerReciever(String requestId, final boolean withAppened) {
		if(_receiver!=null) {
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
				_isLoadingInProcess = false;
				ArrayList<IStoreCellItem> items;
				// On failure or server stop, paging stops and the list gets an empty page. The two
				// known network messages show a connection notice; otherwise a server stop shows
				// the cached response for that name as an activity message.
				if(intent.getAction().contains("SARequestFailed_")||intent.getAction().contains("SARequestServerStop_")) {
					_canRequestMore = false;
					items = new ArrayList<IStoreCellItem>();
					String message = intent.getStringExtra("SARequestErrorMessage");
					boolean specified = false;
					if(message!=null){
						if("Unknown Host Error".compareTo(message)==0 || "Socket Timeout Error".compareTo(message)==0 ) {
							specified = true;
							_fragmentList.showInfoMessage(getContext().getString(R.string.there_is_a_connection_problem_with_our_server_now));
						}
					}
					if(!specified) {
						if(intent.getAction().contains("SARequestServerStop_")){
							specified = true;
							_fragmentList.hideInfoMessage();
							ActivityStore.showActivityMessage(SARequestService.getInstance().getCachedResponse().get(intent.getStringExtra("SARequestName")));
						}
					}
				} else if(intent.getAction().contains(getCurrentRequestId())) {
					_fragmentList.hideInfoMessage();
					String name = intent.getStringExtra("SARequestName");
					SAResponseProducts response = (SAResponseProducts)SARequestService.getInstance().getCachedResponse().get(name);
					SARequestProducts request = (SARequestProducts)SARequestService.getInstance().getRequest(name);
					// More pages remain while the server's total exceeds the start index plus the
					// items received, with a negative start counted as 0. With a total of 30, 12
					// items from start 12 give 24, so paging goes on.
					_canRequestMore = response.getCountOfItemsFulfillRequest()>response.getProducts().size() + (request.getStartingFrom()<0?0:request.getStartingFrom());
					items = new ArrayList<IStoreCellItem>(response.getProducts());
				} else {
					_fragmentList.hideInfoMessage();
					items = new ArrayList<IStoreCellItem>();
					beginRequest(currentOffset);
				}
				// Each receiver serves one broadcast only. It is unregistered and the field cleared
				// only if no newer receiver has replaced this one, as a replaced one is already unregistered.
				if(_receiver==this) {
					ContextHelper.getApplicationContext().unregisterReceiver(this);
					_receiver = null;
				}
				_fragmentList.applyItems(items, withAppened, _canRequestMore);
				refreshProgress(false);
			}
		};
		ContextHelper.getApplicationContext().registerReceiver(_receiver, filter);
	}

	@Override
	public void refreshProgress(boolean present) {
		if(_listener!=null){
			_listener.refreshProgress(present);
		}
	}

	/**
	 * An offset of -1 keeps the current page, and a negative page is clamped to 0. A service
	 * request starts only when the name has neither a pending request nor a cached response;
	 * otherwise the list is rebuilt from what the service holds.
	 */
	private void beginRequest(int offset) {
		if(offset!=-1)
			currentOffset = offset;
		if(currentOffset<0) {
			currentOffset = 0;
		}
		final String requestId = getCurrentRequestId();
		if(	null == SARequestService.getInstance().getRequest(requestId)
				&&	 !SARequestService.getInstance().getCachedResponse().containsKey(requestId))
		{
			// A positive page appends to the list; page 0 or -1 replaces it.
			registerReciever(requestId, offset>0);
			_isLoadingInProcess = true;
			Intent intent = new Intent("SARequestSTART");
			intent.putExtra("SARequestSourceType", EStoreSourceType.General.value);
			intent.putExtra("SARequestType", ESARequestType.Products.value);
			intent.putExtra("RequestDisableRestore", SettingsHelper.getSettingsExtended().isExtSetDisableRestoreFunction());
			intent.putExtra("SARequestProductType", EStoreProductType.Course.value);
			intent.putExtra("SARequestCount", 12);
			intent.putExtra("SARequestStartIndex", currentOffset*12);
			intent.putExtra("SARequestName", requestId);
			intent.setClass(ContextHelper.getApplicationContext(), SARequestService.class);
			ContextHelper.getApplicationContext().startService(intent);
			refreshProgress(true);
		} else {
			// Walks pages from 0 upward, adding each page that has both a request and a response;
			// it stops at the first later page missing either. currentOffset ends on the last page
			// walked.
			_canRequestMore = true;
			boolean cached = false;
			ArrayList<IStoreCellItem> items = new ArrayList<IStoreCellItem>();
			try {
				for(int i=0; i<Integer.MAX_VALUE; i++) {
					String name = RequestId + (i == 0 ? "" : String.valueOf(i));
					SAResponseProducts r = (SAResponseProducts) SARequestService.getInstance().getCachedResponse().get(name);
					SARequestProducts rr = (SARequestProducts) SARequestService.getInstance().getRequest(name);
					if (i > 0 && (r == null || rr == null))
						break;
					// Page 0 requested but not yet answered: listen for its result instead of
					// requesting again.
					if (i == 0 && r == null && rr != null) {
						registerReciever(name, i != 0);
						break;
					}
					if (r != null && rr != null) {
						items.addAll(r.getProducts());
						// Same remaining-items test as in the receiver, here using the start index
						// as stored.
						_canRequestMore = r.getCountOfItemsFulfillRequest()>r.getProducts().size()+(rr.getStartingFrom());
						cached = true;
					}
					currentOffset = i;
				}
				if (cached) {
					_fragmentList.applyItems(items, currentOffset!=0, _canRequestMore);
				}
			} catch (Exception e) {

			}
			// Brings the list's highlighted row back in line with the current selection.
			_fragmentList.updateToSelected();
		}
	}

	@Override
	public EListenerId getListenerId() {
		return EListenerId.LIST_COURSES;
	}

	@Override
	public void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Paging restarts from page 0 for each new view.
		currentOffset = 0;
		_canRequestMore = false;
		_inflater = inflater;
		// A load flagged as running by an earlier instance leaves partial data; the stored data
		// for consecutive names is removed up to the first missing one so all pages are fetched
		// anew.
		if(_isLoadingInProcess) {
			_isLoadingInProcess = false;
			for(int i=0;i<Integer.MAX_VALUE; i++) {
				String name = RequestId + (i==0?"":String.valueOf(i));
				if(SARequestService.getInstance().isRequestExist(name)) {
					SARequestService.getInstance().removeDataForId(name);
				} else break;
			}
		}
		_fragmentList = (StoreProductsFragmentList)inflater.inflate(R.layout.store_fragmentlist_layout, null, false);
		_fragmentList.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		_fragmentList.setDelegate(this);
		((ViewGroup)findViewById(R.id.content_store_course_landscape_left)).addView(_fragmentList);
		_fragmentList.onCreateView(getListenerId());
		// The right container exists only in the two-pane layout. The details pane is built, or
		// rebuilt when its kind differs, using the extended layout when the selection has a
		// nonzero specific preview type.
		if(findViewById(R.id.content_store_course_landscape_right)!=null){
			boolean isAdvanced = _selected!=null && (_selected.getSpecificPreviewType()!=0);
			if(_productDetails ==null){
				_productDetails = (StoreFragmentProductDetails) inflater.inflate((isAdvanced?R.layout.store_fragment_product_details_extended:R.layout.store_fragment_product_details), null, false);
				_productDetails.IsAdvanced =isAdvanced;
				_productDetails.onCreateView(_inflater, (ViewGroup)findViewById(R.id.content_store_course_landscape_right), null);
				((ViewGroup)findViewById(R.id.content_store_course_landscape_right)).addView(_productDetails);
			} else if(_productDetails.IsAdvanced!=isAdvanced) {
				((ViewGroup)findViewById(R.id.content_store_course_landscape_right)).removeView(_productDetails);
				_productDetails = (StoreFragmentProductDetails) inflater.inflate(isAdvanced?R.layout.store_fragment_product_details_extended:R.layout.store_fragment_product_details, null, false);
				_productDetails.IsAdvanced = isAdvanced;
				_productDetails.onCreateView(_inflater, (ViewGroup)findViewById(R.id.content_store_course_landscape_right), null);
				((ViewGroup)findViewById(R.id.content_store_course_landscape_right)).addView(_productDetails);
			}
			_productDetails.putProduct(_selected);
		} else {
			// Without the right container the pane is dropped, so clicks open a separate details
			// activity.
			if(_productDetails !=null) {
				 _productDetails = null;
			}
		}
		_canRequestMore = false;
		// currentOffset was reset to 0 above, so the call below normally takes the -1 path and
		// keeps page 0.
		registerReciever(getCurrentRequestId(), false);
		if(currentOffset!=0) {
			beginRequest(currentOffset);
		} else {
			beginRequest(-1);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The receiver is held by the application context, so it is unregistered here to stop
		// broadcasts reaching a detached view.
		if(_receiver!=null) {
			ContextHelper.getApplicationContext().unregisterReceiver(_receiver);
			_receiver = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	public void viewWasCreated() {
		// Shows again the item the list still marks as selected, then loads or restores the pages.
		if(_fragmentList.getSelected()!=null)
			itemClicked(_fragmentList.getSelected());
		beginRequest(-1);
	}

	@Override
	public void scrolledToEnd() {
		// The flag is cleared before the request so repeated end-of-scroll events cannot start the
		// same page twice; the receiver sets it again.
		if(_canRequestMore) {
			_canRequestMore = false;
			beginRequest(currentOffset+1);
		}
	}

	@Override
	public void itemClicked(IStoreCellItem item) {
		// Only product, update and course cells can be selected; other cell types are ignored. In
		// two-pane mode the pane shows the item, its layout swapped if the kind changed.
		if(item.itemType()==EStoreCellType.Product || item.itemType()==EStoreCellType.Update || item.itemType()==EStoreCellType.Course) {
			_selected = (SAProductMain) (item);
			if(_productDetails!=null) {
				boolean isAdvanced = _selected!=null && (_selected.getSpecificPreviewType()!=0);
				if(_productDetails.IsAdvanced !=isAdvanced){
					((ViewGroup)findViewById(R.id.content_store_course_landscape_right)).removeView(_productDetails);
					_productDetails = (StoreFragmentProductDetails) _inflater.inflate((isAdvanced?R.layout.store_fragment_product_details_extended:R.layout.store_fragment_product_details), null, false);
					_productDetails.IsAdvanced =isAdvanced;
					_productDetails.onCreateView(_inflater, (ViewGroup)findViewById(R.id.content_store_course_landscape_right), null);
					((ViewGroup)findViewById(R.id.content_store_course_landscape_right)).addView(_productDetails);
				}
				_productDetails.putProduct(_selected);
			} else {
				// The product is passed through a static field, and the activity is started from
				// the application context, which needs the new-task flag.
				ActivityStoreProductDetails.toShow = _selected;
				Intent intent = new Intent(ContextHelper.getApplicationContext(), ActivityStoreProductDetails.class);
				intent.putExtra("TitleTextExtra", "Courses");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ContextHelper.getApplicationContext().startActivity(intent);
			}
		}
	}

	private void clearDetailsView() {
		_selected = null;
		if(_productDetails!=null){
			_productDetails.putProduct(null);
		}
	}

	@Override
	public void actionMenuClicked(EStoreActionMenuType menuType) {
		switch(menuType) {
			case Refresh:
				// Marks a load as running and removes the stored data for pages 0 to
				// currentOffset, so with currentOffset 2 the base id and the ids ending in 1 and 2
				// are removed; viewWasCreated then reloads page 0.
				_isLoadingInProcess = true;
				_selected = null;
				clearDetailsView();
				int rem = currentOffset + 1;
				for(int i=0; i<rem; i++) {
					String id = RequestId + (i==0?"":String.valueOf(i));
					SARequestService.getInstance().removeDataForId(id);
				}
				currentOffset = 0;
				_fragmentList.clear();
				_canRequestMore = false;
				viewWasCreated();
				break;
			default:
				break;
		}
	}

	@Override
	public void setCurrentTab(EStoreTabs tab) {
	}

	@Override
	public void setTabListener(ITabListener listener) {
		_listener = listener;
	}

	@Override
	public EStoreTabs getSelectedTabType() {
		return EStoreTabs.Courses;
	}

	@Override
	public void reloadAll() {
		// A full reload is the same as the Refresh menu action.
		actionMenuClicked(EStoreActionMenuType.Refresh);
	}
}
