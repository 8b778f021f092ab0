/*
 * Renders one store product row and keeps its buttons, progress bar and status text in step with
 * that product's download, import and removal state. setItem and initializeView both reach
 * beginInitializeState, which reads the stored state from GettingProductsHelper. Later changes
 * arrive through receiveNotification and a broadcast receiver for delete actions, and every path
 * ends in initializeState, which picks the visible widgets and their texts. The main button and
 * the cancel icon each need two taps: the first arms a flag and timers show a hint toast and later
 * clear it, and only a second tap while armed removes or cancels. The receiver lives on the
 * application context and is released in onCellHided or when a new one replaces it.
 */
package com.zallerex.littlereader.ui.custom.Store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zallerex.littlereader.StoreApi.GettingProductsHelper;
import com.zallerex.littlereader.StoreApi.SAProductMain;
import com.zallerex.littlereader.StoreApi.StoreCommon.EProductDetailProcessState;
import com.zallerex.littlereader.StoreApi.StoreCommon.EStoreDownloadResult;
import com.zallerex.littlereader.StoreApi.StoreCommon.EStoreDownloadType;
import com.zallerex.littlereader.StoreApi.StoreCommon.IStoreCellItem;
import com.zallerex.littlereader.data_access_layer.ProviderProduct;
import com.zallerex.littlereader.data_access_layer.content.QueueRemoveProduct;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.EntryProductState;
import com.zallerex.littlereader.help_classes.EntryProductStateProgress;
import com.zallerex.littlereader.help_classes.EntryProductStateProgress.EProgress;
import com.zallerex.littlereader.help_classes.FlurryService;
import com.zallerex.littlereader.help_classes.SettingsHelper;
import com.zallerex.littlereader.help_classes.ToastStoreHelper;
import com.zallerex.littlereader.help_classes.UIHelper;
import com.zallerex.littlereader.help_classes.images_from_web.WebImagesCache;
import com.zallerex.littlereaderandroid.R;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadCell extends BaseStoreCell {
	
	private ImageView _icon;
	private TextView _name;
	private TextView _size;
	private ProgressBar _progressBar;
	private Button _button;
	private TextView _actionState;
	private TextView _actionStateValue;
	private Button _btnOpen;
	/**
	 * True for a short window after the first tap on the main button of a cached product; a second
	 * tap inside that window starts removal.
	 */
	private boolean _isRemoveAllowed;
	/**
	 * Same two-tap arming flag, used by the cancel icon.
	 */
	private boolean _isCancelAllowed;
	private TextView _txtInfo;
	private ImageView _cancel;

	public ImageView getIcon() {
		return _icon;
	}
	public void setIcon(ImageView _icon) {
		this._icon = _icon;
	}
	public TextView getName() {
		return _name;
	}
	public void setName(TextView _name) {
		this._name = _name;
	}
	public TextView getSize() {
		return _size;
	}
	public void setSize(TextView _size) {
		this._size = _size;
	}

	/**
	 * Listener for the delete broadcasts; at most one per cell, registered on the application
	 * context.
	 */
	private BroadcastReceiver _productRemoveReceiver;
	
	@Override
	public void setItem(IStoreCellItem value) {
		// The same-instance check skips rebinding, so calling setItem again with the current item
		// neither re-registers the receiver nor redraws.
		if (value != getItem()) {
			super.setItem(value);
			// One receiver per cell: registerReceivers releases the previous item's receiver.
			registerReceivers(((SAProductMain)getItem()).getProductId());
			// State is redrawn here only once a view exists; otherwise initializeView calls
			// beginInitializeState when it builds the view.
			if (getView() != null) {
				beginInitializeState();
			}
		}
	}

	@Override
	public void applyContent(int requestId) {
		getView();
		if (getItem() != null){
			SAProductMain item = (SAProductMain)getItem();
			_name.setText(item.getTitle());
			_size.setText(item.getFriendlySize());
			
			// Asks the cache for the icon scaled to the ImageView's current width and height, with
			// icon_store_generic as the fallback resource, passing requestId through.
			_icon.setImageBitmap(WebImagesCache.fetchScaledImage(item.getImageUrl(), _icon.getWidth(), _icon.getHeight(), R.drawable.icon_store_generic, requestId));
		} else{
			_icon.setImageResource(R.drawable.icon_store_generic);
		}
	}
	
	@Override
	public void onCellHided() {
		// Nulling the field after unregistering keeps registerReceivers from unregistering the
		// same receiver again.
		if (_productRemoveReceiver != null){
			ContextHelper.getApplicationContext().unregisterReceiver(_productRemoveReceiver);
			_productRemoveReceiver = null;
		}
	}

	@Override
	public void onCellShowed() {
	}

	@Override
	public void appenedToView(String string) {
		super.appenedToView(string);
	}
	
	public void OnButtonClicked(View button){
		
	}
	
	private void registerReceivers(final String id){
		// Dropping the previous receiver first keeps one registration per cell; without it every
		// rebind would leave another receiver registered.
		if (_productRemoveReceiver != null)
			ContextHelper.getApplicationContext().unregisterReceiver(_productRemoveReceiver);

		_productRemoveReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				// The intent's "id" extra is compared, ignoring case, with whatever item the cell
				// holds at delivery time.
				if (getItem() == null){
					return;
				}
				SAProductMain currentProduct = (SAProductMain)getItem();
				String productId = intent.getStringExtra("id");
				String action = intent.getAction();
				// BeforeDeleteProduct switches the row to its removing look; AfterDeleteProduct
				// redraws it as NONE, the idle layout.
				if (action.equalsIgnoreCase("BeforeDeleteProduct")){
					if (productId.equalsIgnoreCase(currentProduct.getProductId())){
						initializeState(EProductDetailProcessState.REMOVE_BEGIN, null);
					}
				} else if (action.equalsIgnoreCase("AfterDeleteProduct")){
					if (productId.equalsIgnoreCase(currentProduct.getProductId())){
						initializeState(EProductDetailProcessState.NONE, null);
					}
				}
			}
		};
		
		IntentFilter intentFilter = new IntentFilter("BeforeDeleteProduct");
		intentFilter.addAction("AfterDeleteProduct");
		ContextHelper.getApplicationContext().registerReceiver(_productRemoveReceiver, intentFilter);
	}
	
	/**
	 * isCancel true shows the idle controls (main button, open button, size) and hides progress,
	 * status and cancel icon; false shows the reverse.
	 */
	void updateVisibleState(boolean isCancel){
		if(isCancel){
			_button.setVisibility(View.VISIBLE);
			_btnOpen.setVisibility(View.VISIBLE);
			_size.setVisibility(View.VISIBLE);
			_progressBar.setVisibility(View.INVISIBLE);
			_actionState.setVisibility(View.INVISIBLE);
			_cancel.setVisibility(View.INVISIBLE);
		} else {
			_button.setVisibility(View.INVISIBLE);
			_btnOpen.setVisibility(View.INVISIBLE);
			_size.setVisibility(View.INVISIBLE);
			_progressBar.setVisibility(View.VISIBLE);
			_actionState.setVisibility(View.VISIBLE);
			_cancel.setVisibility(View.VISIBLE);
		} 
	}

	@Override
	public void receiveNotification(int what, Bundle bndl) {
		super.receiveNotification(what, bndl);
		
		// thumbnail image notification
		if (what == WebImagesCache.CODE_IMAGE_FETCHED){
			// Redraws the icon from the url in the bundle at the ImageView's current size.
			String thumbnailUrl = bndl.getString("url");
			_icon.setImageBitmap(WebImagesCache.fetchScaledImage(thumbnailUrl, _icon.getWidth(), _icon.getHeight(), R.drawable.icon_store_generic, -1));
			return;
		}
		
		// Every other code is read as an EProductDetailProcessState value.
		EProductDetailProcessState state = EProductDetailProcessState.fromInt(what);
		EntryProductState entryState = null;
		// Only the two progress states carry "total", "current" and "what" (an EProgress ordinal)
		// in the bundle; every other state passes a null entry.
		if (state ==  EProductDetailProcessState.PROGRESS_IMPORT || state ==  EProductDetailProcessState.PROGRESS_DOWNLOADING){
			int total = bndl.getInt("total");
			int current = bndl.getInt("current");
			entryState = EntryProductStateProgress.create(state, total, 
					current, EProgress.values()[bndl.getInt("what")]);
		}
		initializeState(state, entryState);
	}
	
	@SuppressWarnings("deprecation")
	private void initializeState(EProductDetailProcessState state, EntryProductState entryState){
		String productId = ((getItem() != null) ? ((SAProductMain)getItem()).getProductId() : "-");
		// Progress drawing needs the entry's own state to be a progress state; a progress state
		// with a null entry drops into the else chain, where only a queued removal can match it.
		boolean isRequiredProgress = ((entryState != null) && ((entryState.getState() == EProductDetailProcessState.PROGRESS_IMPORT) ||
				entryState.getState() == EProductDetailProcessState.PROGRESS_DOWNLOADING));
		
		Context applicationContext = ContextHelper.getApplicationContext();
		if (isRequiredProgress){
			EntryProductStateProgress entryProgress = (EntryProductStateProgress) entryState;
			_actionStateValue.setVisibility(View.VISIBLE);
			updateVisibleState(false);
			_progressBar.setIndeterminate(false);
			_progressBar.setMax(100);
			// Download progress uses raw byte counts for max and progress; the label divides both
			// by Common.BYTES_IN_MB, e.g. current 2.5 × BYTES_IN_MB of total 10 × BYTES_IN_MB
			// shows "2.5/10.0" plus the MB string.
			if (state ==  EProductDetailProcessState.PROGRESS_DOWNLOADING){
				_actionState.setText(applicationContext.getString(R.string.downloading));
				_progressBar.setMax(entryProgress.getTotal());
				_progressBar.setProgress(entryProgress.getCurrent());
				String megaBytes = applicationContext.getString(R.string.MB);
				_actionStateValue.setText(String.format("%.1f/%.1f %s", (float)entryProgress.getCurrent() / (float) Common.BYTES_IN_MB, (float)entryProgress.getTotal() / (float) Common.BYTES_IN_MB, megaBytes));
			} else {
				// Import runs on a 0–100 scale with current taken as a percent, e.g. 42 shows
				// "42%"; the cancel icon is hidden while importing.
				_cancel.setVisibility(View.INVISIBLE);
				_actionState.setText(applicationContext.getString(R.string.importing));
				_progressBar.setMax(100);
				_progressBar.setProgress(entryProgress.getCurrent());
				_actionStateValue.setText(String.format("%d%s", entryProgress.getCurrent(), "%"));
			}
		} else {
			if (_actionStateValue != null){
				_actionStateValue.setVisibility(View.INVISIBLE);
			}
			if (state == EProductDetailProcessState.CONVERSATION_BEGIN){
				updateVisibleState(false);
				_actionState.setText(applicationContext.getString(R.string.processing));
				_progressBar.setIndeterminate(true);
			} else if (state == EProductDetailProcessState.CONVERSATION_FINISH){
				// With more than one active product, the row reads waiting_in_queue instead of
				// processing after conversion finishes.
				String textQueue = ((GettingProductsHelper.activeProductsCount() > 1) ? applicationContext.getString(R.string.waiting_in_queue) : applicationContext.getString(R.string.processing));
				updateVisibleState(false);
				_actionState.setText(textQueue);
				_progressBar.setIndeterminate(true);
			} else if (state == EProductDetailProcessState.BEGIN){
				updateVisibleState(false);
				_actionState.setText(applicationContext.getString(R.string.processing));
				_progressBar.setIndeterminate(true);
			} else if (state == EProductDetailProcessState.DOWNLOAD_FINISH){
				updateVisibleState(false);
				_actionState.setText(applicationContext.getString(R.string.prepare_for_import));
				_progressBar.setIndeterminate(true);
			} else if (state == EProductDetailProcessState.REMOVE_BEGIN || QueueRemoveProduct.contains(productId)){
				// updateVisibleState(true) restores the idle row, and then both buttons are hidden
				// again so _txtInfo's removing text takes their place.
				updateVisibleState(true);
				_btnOpen.setVisibility(View.INVISIBLE);
				_button.setVisibility(View.INVISIBLE);
				_txtInfo.setText(applicationContext.getString(R.string.removing_upper));
				_txtInfo.setVisibility(View.VISIBLE);
			} else if (state == EProductDetailProcessState.NONE ||
					state == EProductDetailProcessState.FINISH ||
					state == EProductDetailProcessState.CONVERSATION_CANCEL ||
					state == EProductDetailProcessState.FAILED){
					// With no item, only the updateVisibleState(true) call below runs and the
					// button texts keep their previous values.
					if (getItem() != null){
						_btnOpen.setVisibility(View.VISIBLE);
						_button.setVisibility(View.VISIBLE);
						_button.setEnabled(true);
						_txtInfo.setVisibility(View.INVISIBLE);
						SAProductMain item = (SAProductMain)getItem();
						
						// For a cached product the open button reads update when the store version
						// is newer, e.g. 1.2 over cached 1.1; an equal or lower version reads
						// open. The main button's text is left unchanged here.
						if (ProviderProduct.getCachedProducts().containsKey(item.getProductId())){
							
							float itemVersion = item.getVersion();
							float cachedVersion = ProviderProduct.getCachedProducts().get(item.getProductId()).getProductVersion();
							if (itemVersion > cachedVersion){
								_btnOpen.setText(applicationContext.getString(R.string.update_upper));
							} else {
								_btnOpen.setText(applicationContext.getString(R.string.open_upper));
							}
						} else {
							
							String discLinkTitle = item.getDiscLinkTitle();
							// For an uncached product, a Normal download with a disc link title
							// shows that title, disabled when the link URL is null or empty; a
							// Normal one without a title shows free or the billing price; any
							// other download type reads restore.
							if (item.getDownloadType() == EStoreDownloadType.Normal && discLinkTitle != null && !discLinkTitle.isEmpty())
							{
								_button.setText(discLinkTitle);
								if (item.getDiscLinkUrl() == null || item.getDiscLinkUrl().isEmpty())
					            {
									_button.setEnabled(false);
					            }

							} else if (item.getDownloadType() == EStoreDownloadType.Normal){
								
								if (item.getBillingProduct() == null){
									_button.setText(applicationContext.getString(R.string.free_upper));
								}
								else{
									_button.setText(item.getBillingProduct().getPrice());
								}
							} else {
								_button.setText(applicationContext.getString(R.string.restore_upper));
							}
						}
					}
					// Runs for every idle state, with or without an item, after the labels are
					// set.
					updateVisibleState(true);
				} 
		}
	}
	
	/**
	 * Looks up the stored state by the item's id; with no item or no stored state it falls back to
	 * NONE, which draws the idle layout.
	 */
	protected void beginInitializeState(){
		IStoreCellItem item = getItem();
		EntryProductState entryState = null;
		if (item != null){
			entryState = GettingProductsHelper.getInstance().getProductState(item.getId());
		}
		if (entryState == null){
			entryState = new EntryProductState(EProductDetailProcessState.NONE);
		}
		initializeState(entryState.getState(), entryState);
	}
	
	@Override
	protected View initializeView() {
		// Every widget field is assigned here, and the other methods use these fields directly.
		View view = View.inflate(ContextHelper.getApplicationContext(), R.layout.view_storecell_download, null);
		_name = (TextView) view.findViewById(R.id.txtProductCellName);
		_size = (TextView) view.findViewById(R.id.txtProductCellSize);
		_icon = (ImageView) view.findViewById(R.id.ivProductCellImageView);
		_progressBar = (ProgressBar) view.findViewById(R.id.pbProductCellProgress);
		_button = (Button) view.findViewById(R.id.product_cell_button);
        _button.setTextSize(TypedValue.COMPLEX_UNIT_PX, ContextHelper.getApplicationContext().getResources().getDimension(R.dimen.store_btn_txt_size));
		_actionState = (TextView) view.findViewById(R.id.txtProductCellActionState);
		UIHelper.increaseTextSize(_actionState, 0.8f);
		_actionStateValue = (TextView) view.findViewById(R.id.txtProductCellActionStateValue);
		UIHelper.increaseTextSize(_actionStateValue, 0.8f);
		_btnOpen = (Button) view.findViewById(R.id.product_cell_download_open);
		_btnOpen.setTextSize(TypedValue.COMPLEX_UNIT_PX, ContextHelper.getApplicationContext().getResources().getDimension(R.dimen.store_btn_txt_size));
		_txtInfo = (TextView) view.findViewById(R.id.txtInfo);
		_btnOpen.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SAProductMain item = (SAProductMain)getItem();
				if (item != null){
					// A store version newer than the cached one starts an update through
					// processClickForProduct; otherwise the cached product is opened with "Product
					// Cell" as the sender label.
					if (item.getVersion() > ProviderProduct.getCachedProducts().get(item.getProductId()).getProductVersion())
					{
						GettingProductsHelper.processClickForProduct(item, true, true, false);
					}
					else
					{
						GettingProductsHelper.openProduct(ProviderProduct.getCachedProducts().get(item.getProductId()), "Product Cell");
					}	
				}
			}
		});
		
		_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View button) {
				SAProductMain item = (SAProductMain)getItem();
				// Only products already in the cache can be removed with this button; for any
				// other product the tap does nothing here.
				if (ProviderProduct.getCachedProducts().containsKey(item.getProductId())){
					// A second tap while armed logs a Flurry event and marks the item Restore, so
					// the idle layout later reads restore. It also queues the id for removal and,
					// for an outdated cached copy, lowers the stored request-download counter by
					// one, never below zero.
					if(_isRemoveAllowed){
						boolean isVersionOfCachedProductOlder = isProductWithOldVersion(); 
						//send to flurry event with details
						HashMap<String, String> flurryParams = new HashMap<String, String>();
						flurryParams.put("Product name", item.getTitle());
						flurryParams.put("Product id", item.getProductId());
						flurryParams.put("Product price type", FlurryService.getPriceTypeName(item.getPriceType()));
						flurryParams.put("Sender", "Product Cell");
						FlurryAgent.logEvent("Store remove product started", flurryParams);
						
						item.setDownloadType(EStoreDownloadType.Restore);
						
						QueueRemoveProduct.add(item.getProductId());
						
						if (isVersionOfCachedProductOlder)
						{
							int requestedDownloadsCount = SettingsHelper.getSettingsUtils().getRequestDownloadValue();
							if (requestedDownloadsCount > 0)
							{
								requestedDownloadsCount--;
								SettingsHelper.getSettingsUtils().setRequestDownloadValue(requestedDownloadsCount);
							}
						}
						// Disarms the flag, so the next tap starts a fresh two-tap cycle.
						_isRemoveAllowed = false;
					}
					else{
						// A first tap arms removal. After 500 ms a hint toast is posted to the
						// button, so it runs on the UI thread, if the flag is still armed; 2500 ms
						// after that the flag clears, leaving about 3 s for the second tap.
						_isRemoveAllowed = true;
						new Timer().schedule(new TimerTask() {
							
							@Override
							public void run() {
								if(_isRemoveAllowed) {
									_button.post(new Runnable() {
										@Override
										public void run() {
											ToastStoreHelper.ShowToastWithText(ContextHelper.getApplicationContext().getString(R.string.to_remove_product_info), Toast.LENGTH_SHORT);
											}
									});
								}
								new Timer().schedule(new TimerTask() {
									
									@Override
									public void run() {
										if(_isRemoveAllowed)
											_isRemoveAllowed = false;
									}
								}, 2500);
							}
						}, 500);	
					}
				}
			}
		});
		
		_cancel = (ImageView) view.findViewById(R.id.ivProductCell_cance);
		_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (getItem() != null) {
					SAProductMain item = (SAProductMain)getItem();
					if(_isCancelAllowed)
					{
						// A confirmed cancel passes the product id, a success message and
						// CancelledByUserDuringDownload to GettingProductsHelper.
						GettingProductsHelper.getInstance().cancelProcessProduct(item.getProductId(), ContextHelper.getApplicationContext().getResources().getString(R.string.canceled_successfully), EStoreDownloadResult.CancelledByUserDuringDownload);
						_isCancelAllowed = false;
					}
					else{
						// Same timing as the remove button: a hint toast after 500 ms, then the
						// flag clears 2500 ms later.
						_isCancelAllowed = true;
						new Timer().schedule(new TimerTask() {
							
							@Override
							public void run() {
								if(_isCancelAllowed) {
									_cancel.post(new Runnable() {
										@Override
										public void run() {
											ToastStoreHelper.ShowToastWithText(ContextHelper.getApplicationContext().getString(R.string.to_cancel_the_download_info), Toast.LENGTH_SHORT);
											}
									});
								}
								new Timer().schedule(new TimerTask() {
									
									@Override
									public void run() {
										if(_isCancelAllowed)
											_isCancelAllowed = false;
									}
								}, 2500);
							}
						}, 500);	
					}
				}
			}
		});
		
		// The tag points back at this cell, so code holding only the view can reach it.
		view.setTag(this);
		// State is drawn only after all widgets and listeners are in place.
		beginInitializeState();
		return view;
	}
	
	/**
	 * Same comparison as the open button makes, but any exception, such as one from an uncached
	 * product whose lookup returns null, yields false.
	 */
	private boolean isProductWithOldVersion()
	{
		try
		{
			SAProductMain item = (SAProductMain)getItem();
			float oldVersion = ProviderProduct.getCachedProducts().get(item.getProductId()).getProductVersion();
			float newVersion = item.getVersion();
			return (oldVersion < newVersion);
		}
		catch(Exception ex)
		{
			return false;
		}		
	}
}
