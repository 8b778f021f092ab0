/*
 * Shows one store product as a list cell: title, size, category and language, a discount badge, an
 * icon and one action button, or a progress layout with a cancel control while the product is
 * processed. initializeView inflates the layout, caches its views, wires the cancel and action
 * buttons and draws the current state. setItem re-registers a delete broadcast receiver and
 * redraws when a different item is bound, and applyContent fills the texts and badge.
 * receiveNotification sends image-fetched and process-state codes into initializeState, which
 * picks the layout. onCellHided releases the receiver that registerReceivers registered.
 */
package com.zallerex.littlereader.ui.custom.Store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallerex.littlereader.StoreApi.GettingProductsHelper;
import com.zallerex.littlereader.StoreApi.SAProductMain;
import com.zallerex.littlereader.StoreApi.StoreCommon.EProductDetailProcessState;
import com.zallerex.littlereader.StoreApi.StoreCommon.EStoreDiscountType;
import com.zallerex.littlereader.StoreApi.StoreCommon.EStoreDownloadResult;
import com.zallerex.littlereader.StoreApi.StoreCommon.EStoreDownloadType;
import com.zallerex.littlereader.StoreApi.StoreCommon.EStorePriceType;
import com.zallerex.littlereader.StoreApi.StoreCommon.IStoreCellItem;
import com.zallerex.littlereader.data_access_layer.ProviderProduct;
import com.zallerex.littlereader.data_access_layer.content.QueueRemoveProduct;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.productEntities.ProductEntity;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.EntryProductState;
import com.zallerex.littlereader.help_classes.EntryProductStateProgress;
import com.zallerex.littlereader.help_classes.EntryProductStateProgress.EProgress;
import com.zallerex.littlereader.help_classes.ToastStoreHelper;
import com.zallerex.littlereader.help_classes.UIHelper;
import com.zallerex.littlereader.help_classes.images_from_web.WebImagesCache;
import com.zallerex.littlereaderandroid.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Cell that renders a SAProductMain item and reacts to its download, import, conversion and remove
 * states.
 */
public class CellCommon extends BaseStoreCell {

	private TextView _name;
	private TextView _size;
	private ImageView _icon;
	private TextView _category;
	private ProgressBar _progressBar;
	private TextView _txtInfo;
	private Button _button;
	private TextView _actionState;
	private TextView _actionStateValue;
	private TextView _txtCategoryAndLanguage;
	private ImageView _badgeImage;
	private TextView _badgeText;
	private ImageView _cancel;
	/**
	 * Armed by the first tap on the cancel icon and cleared by a second tap or by a timer; a tap
	 * at 0 ms shows a hint toast at 500 ms if still armed and disarms at about 3000 ms.
	 */
	private boolean _isRemoveAllowed;
	
	public ImageView getIcon() {
		return _icon;
	}

	public void setIcon(ImageView icon) {
		this._icon = icon;
	}

	public TextView getName() {
		return _name;
	}

	public void setName(TextView name) {
		this._name = name;
	}

	public TextView getSize() {
		return _size;
	}

	public void setSize(TextView size) {
		this._size = size;
	}
	
	@Override
	public void setItem(IStoreCellItem item) {

		// Reference comparison, so binding the same object again skips receiver registration and
		// the state redraw.
		if (item != getItem()) {
			super.setItem(item);
			SAProductMain prod = (SAProductMain) item;
			registerReceivers();
			// Before initializeView has run there is no view to update; initializeView calls
			// beginInitializeState itself.
			if (getView() != null)
				beginInitializeState();
		}
	}

	@Override
	public void applyContent(int position) {
		View v = this.getView();

		if (getItem() != null) {
			SAProductMain product = (SAProductMain) getItem();
			
			_name.setText(product.getTitle());
			_size.setText(product.getFriendlySize());
			_category.setText(product.getFriendlyCategory());
			_txtCategoryAndLanguage.setText(product.getFriendlyLangAndLessonType());
			// A disabled price on a non-restore product gives the red button, enabled only when a
			// discount link URL is present and non-empty.
			if (product.getPriceType() == EStorePriceType.EStorePriceTypeDisable
					&& product.getDownloadType() != EStoreDownloadType.Restore) {
				_button.setBackgroundDrawable(_button.getResources()
						.getDrawable(R.drawable.button_download_red));
				if (product.getDiscLinkUrl() == null
						|| product.getDiscLinkUrl().isEmpty())
					_button.setEnabled(false);
				else
					_button.setEnabled(true);
			} else {
				_button.setBackgroundDrawable(_button.getResources()
						.getDrawable(R.drawable.button_download_purple));
				_button.setEnabled(true);
			}

			// The badge is handled only for products neither cached locally nor being processed;
			// otherwise the button goes purple and the badge is hidden.
			if (!ProviderProduct.getCachedProducts().containsKey(
					product.getProductId())
					&& !GettingProductsHelper.getInstance().isProductProcessing(
							product.getProductId())) {

				if (product.getDiscountType() == EStoreDiscountType.None
						|| product.getDownloadType() == EStoreDownloadType.Restore) {
					// Badge text is hidden through alpha, so the other branch has to set alpha
					// back to 255.
					_badgeText.setAlpha(0);
					_badgeImage.setVisibility(View.INVISIBLE);
				}

				else {
					_badgeImage
							.setBackgroundResource(getBadgeImageResource(product
									.getDiscountType()));
					_badgeImage.setImageBitmap(null);
					_badgeText.setText(product.getDiscountValue());
					_badgeImage.setAlpha(255);
					_badgeText.setAlpha(255);
					_badgeImage.setVisibility(View.VISIBLE);
				}
			} else {
				_button.setBackgroundDrawable(_button
						.getResources().getDrawable(
								R.drawable.button_download_purple));
				_badgeImage.setVisibility(View.INVISIBLE);
			}
			// The icon is requested at the view's current size with a generic placeholder; a later
			// CODE_IMAGE_FETCHED notification redraws it once loaded.
			_icon.setImageBitmap(WebImagesCache.fetchScaledImage(product
					.getImageUrl(), _icon.getWidth(), _icon.getHeight(),
					R.drawable.icon_store_generic, position));

		}
	}
	
	/**
	 * Maps the three special-offer types to badge drawables; any other type, None included, falls
	 * back to the first badge.
	 */
	int getBadgeImageResource(EStoreDiscountType discountType)
	{
		switch (discountType) {
		case SpecialOfferGreen:
			return R.drawable.store_product_badge_1;

		case SpecialOfferYellow:
			return R.drawable.store_product_badge_2;

		case SpecialOfferRed:
			return R.drawable.store_product_badge_3;
		default:
			return R.drawable.store_product_badge_1;
		}
	}

	/**
	 * Listens for delete broadcasts for the bound product; null while nothing is registered.
	 */
	BroadcastReceiver _productRemoveReceiver;

	@Override
	public void onCellHided() {
		// Nulling after unregistering makes a second call, or a later registerReceivers, skip the
		// unregister.
		if (_productRemoveReceiver != null)
			ContextHelper.getApplicationContext().unregisterReceiver(
					_productRemoveReceiver);
		_productRemoveReceiver = null;
	}

	@Override
	public void receiveNotification(int notificationId, Bundle b) {
		super.receiveNotification(notificationId, b);

		// The bundle's "url" is refetched from the cache, with -1 as the position argument.
		if (notificationId == WebImagesCache.CODE_IMAGE_FETCHED) // bitmap loaded
		{
			String url = b.getString("url");
			_icon.setImageBitmap(WebImagesCache.fetchScaledImage(url, _icon
					.getWidth(), _icon.getHeight(),
					R.drawable.icon_store_generic, -1));
		} else {
			// Any other notification id is read as a process state code.
			EProductDetailProcessState state = EProductDetailProcessState
					.fromInt(notificationId);
			
			// Progress data is built only for import and downloading, from the bundle's "total",
			// "current" and "what" keys; "what" indexes EProgress.values().
			EntryProductStateProgress progress = state == EProductDetailProcessState.PROGRESS_IMPORT
					|| state == EProductDetailProcessState.PROGRESS_DOWNLOADING ? EntryProductStateProgress
					.create(state, b.getInt("total"), b.getInt("current"), EProgress.values()[b.getInt("what")])
					: null;
			initializeState(state, progress);
		}
	}

	/**
	 * Any earlier receiver is unregistered first, so a cell holds at most one registration on the
	 * application context.
	 */
	private void registerReceivers() {
		if (_productRemoveReceiver != null)
			ContextHelper.getApplicationContext().unregisterReceiver(
					_productRemoveReceiver);

		_productRemoveReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (getItem() != null) {
					SAProductMain prod = (SAProductMain) getItem();

					String id = intent.getStringExtra("id");

					String action = intent.getAction();
					// Action and id are compared ignoring case; a before-delete for this product
					// shows the removing label, and an after-delete redraws through NONE, which
					// rebuilds the button.
					if (action.equalsIgnoreCase("BeforeDeleteProduct")) {

						if (id.equalsIgnoreCase(prod.getProductId())) {
							initializeState(
									EProductDetailProcessState.REMOVE_BEGIN,
									null);
						}
					} else if (action
							.equalsIgnoreCase("AfterDeleteProduct")) {
						if (id.equalsIgnoreCase(prod.getProductId())) {
						initializeState(
								EProductDetailProcessState.NONE, null);
						}
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter("BeforeDeleteProduct");
		filter.addAction("AfterDeleteProduct");
		ContextHelper.getApplicationContext().registerReceiver(
				_productRemoveReceiver, filter);
	}

	/**
	 * true shows the normal layout (button, size, category and language, plus the badge only for a
	 * discounted non-restore product); false shows the progress bar, action label and cancel icon,
	 * with the badge hidden.
	 */
	private void updateVisibleState(boolean showusual) {
		if (showusual) {
			_button.setVisibility(View.VISIBLE);
			_size.setVisibility(View.VISIBLE);
			_txtCategoryAndLanguage.setVisibility(View.VISIBLE);
			_progressBar.setVisibility(View.INVISIBLE);
			_actionState.setVisibility(View.INVISIBLE);
			_cancel.setVisibility(View.INVISIBLE);
			SAProductMain product = (SAProductMain) getItem();
			if (product != null
					&& product.getDiscountType() != EStoreDiscountType.None
					&& product.getDownloadType() != EStoreDownloadType.Restore) {
				_badgeImage.setVisibility(View.VISIBLE);
				_badgeText.setVisibility(View.VISIBLE);
			} else {
				_badgeImage.setVisibility(View.INVISIBLE);
				_badgeText.setVisibility(View.INVISIBLE);
			}
		} else {
			_button.setVisibility(View.INVISIBLE);
			_size.setVisibility(View.INVISIBLE);
			_txtCategoryAndLanguage.setVisibility(View.INVISIBLE);
			_progressBar.setVisibility(View.VISIBLE);
			_actionState.setVisibility(View.VISIBLE);
			_cancel.setVisibility(View.VISIBLE);
			_badgeImage.setVisibility(View.INVISIBLE);
			_badgeText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Progress states need a progress object as detailstate and are skipped entirely when
	 * _actionStateValue is null; every other state goes through the ordered chain below, and a
	 * state matching none of its branches leaves the views unchanged.
	 */
	private void initializeState(EProductDetailProcessState state,
			EntryProductState detailstate) {
		String productId = "-";
		if (getItem() != null)
			productId = ((SAProductMain) getItem()).getProductId();

		Context ctx = ContextHelper.getApplicationContext();
		if (detailstate != null
				&& (detailstate.getState() == EProductDetailProcessState.PROGRESS_DOWNLOADING || detailstate
						.getState() == EProductDetailProcessState.PROGRESS_IMPORT)) {
			EntryProductStateProgress progressState = (EntryProductStateProgress) detailstate;

			if (_actionStateValue != null) {
				_actionStateValue.setVisibility(View.VISIBLE);

				updateVisibleState(false);
				_progressBar.setIndeterminate(false);
				_progressBar.setMax(100);

				// The label and limits follow the state argument, while the branch choice above
				// follows detailstate; receiveNotification passes matching values.
				if (state == EProductDetailProcessState.PROGRESS_DOWNLOADING) {
					this._actionState.setText(ctx
							.getString(R.string.downloading));
					// Byte counts are used directly as progress; current of 2.5 × BYTES_IN_MB and
					// total of 5 × BYTES_IN_MB display "2.5/5.0" followed by the MB string.
					_progressBar.setMax(progressState.getTotal());
					_progressBar.setProgress(progressState.getCurrent());

					String ex = ctx.getString(R.string.MB);
					float mbcurrent = progressState.getCurrent() / (float) Common.BYTES_IN_MB;
					float mbmax = progressState.getTotal() / (float) Common.BYTES_IN_MB;
					_actionStateValue.setText(String.format("%.1f/%.1f %s",
							mbcurrent, mbmax, ex));

				} else {
					// Import cannot be cancelled from here, and current is taken as a percentage
					// of 100: current 42 shows "42%".
					this._cancel.setVisibility(View.INVISIBLE);
					_actionState.setText(ctx.getString(R.string.importing));
					_progressBar.setMax(100);
					_progressBar.setProgress(progressState.getCurrent());
					_actionStateValue.setText(String.format("%d%s",
							progressState.getCurrent(), "%"));
				}
			}
		} else {
			if (_actionStateValue != null)
				_actionStateValue.setVisibility(View.INVISIBLE);

			if (state == EProductDetailProcessState.CONVERSATION_BEGIN) {
				updateVisibleState(false);
				_actionState.setText(ctx.getString(R.string.processing));
				_progressBar.setIndeterminate(true);
			} else if (state == EProductDetailProcessState.CONVERSATION_FINISH) {

				// After conversion, more than one active product means this one is queued;
				// otherwise it is still processing.
				String statusText = GettingProductsHelper
						.activeProductsCount() > 1 ? ctx
						.getString(R.string.waiting_in_queue) : ctx
						.getString(R.string.processing);
				updateVisibleState(false);
				_actionState.setText(statusText);
				_progressBar.setIndeterminate(true);

			} else if (state == EProductDetailProcessState.BEGIN) {
				updateVisibleState(false);
				_actionState.setText(ctx.getString(R.string.processing));
				_progressBar.setIndeterminate(true);
			} else if (state == EProductDetailProcessState.DOWNLOAD_FINISH) {
				updateVisibleState(false);
				_actionState.setText(ctx.getString(R.string.importing));
				_progressBar.setIndeterminate(true);
			} else if (state == EProductDetailProcessState.REMOVE_BEGIN
					|| QueueRemoveProduct.contains(productId)) {
				// The queue check comes before the terminal states, so a product queued for
				// removal keeps the removing label even when its state is NONE or FINISH.
				updateVisibleState(true);
				_button.setVisibility(View.INVISIBLE);
				_txtInfo.setText(ctx.getString(R.string.removing_upper));
				_txtInfo.setVisibility(View.VISIBLE);

			} else if (state == EProductDetailProcessState.NONE
					|| state == EProductDetailProcessState.FINISH
					|| state == EProductDetailProcessState.CONVERSATION_CANCEL
					|| state == EProductDetailProcessState.FAILED) {
				// Terminal states rebuild the button: an uncached product gets its discount link
				// title (disabled without a URL), its billing price, FREE, or RESTORE for
				// non-normal download types; a cached one gets UPDATE when the store version is
				// newer, else OPEN.
				if (getItem() != null) {
					
					_button.setVisibility(View.VISIBLE);
					_txtInfo.setVisibility(View.INVISIBLE);
					SAProductMain product = (SAProductMain) getItem();
					if (!(ProviderProduct.getCachedProducts().containsKey(
							product.getProductId()))) {
						String buttonTitle = product.getDiscLinkTitle();

						if (product.getDownloadType() == EStoreDownloadType.Normal
								&& buttonTitle != null
								&& !buttonTitle.isEmpty()) {
							_button.setText(buttonTitle);
							if (product.getDiscLinkUrl() == null
									|| product.getDiscLinkUrl().isEmpty())
								_button.setEnabled(false);
						} else if (product.getDownloadType() == EStoreDownloadType.Normal) {
							if (product.getBillingProduct()==null)
							_button.setText(ctx.getString(R.string.free_upper));
							else 
								_button.setText(product.getBillingProduct().getPrice());
						} else {
							_button.setText(ctx.getString(R.string.restore_upper));
						}

					}

					else if (product.getVersion() > ProviderProduct
							.getCachedProducts().get(product.getProductId())
							.getProductVersion())
						_button.setText(ctx.getString(R.string.update_upper));
					else
						_button.setText(ctx.getString(R.string.open_upper));
				}

				// Runs even with no item bound, so the normal layout is shown in either case.
				updateVisibleState(true);
			}
		}
	}

	/**
	 * Falls back to NONE when there is no item, no helper instance or no recorded state, so
	 * initializeState always gets a state.
	 */
	protected void beginInitializeState() {
		IStoreCellItem item = getItem();
		EntryProductState state = item == null
				|| GettingProductsHelper.getInstance() == null ? null
				: GettingProductsHelper.getInstance().getProductState(
						item.getId());

		if (state == null)
			state = new EntryProductState(EProductDetailProcessState.NONE);

		initializeState(state.getState(), state);
	}

	/**
	 * Protected so subclasses can supply another layout.
	 */
	protected int layoutId() {
		return R.layout.view_storecell_product2;
	}

	@Override
	protected View initializeView() {
		View convertView = View.inflate(ContextHelper.getApplicationContext(),
				layoutId(), null);

		_name = (TextView) convertView.findViewById(R.id.txtProductCellName);
		_size = (TextView) convertView.findViewById(R.id.txtProductCellSize);
		_icon = (ImageView) convertView
				.findViewById(R.id.ivProductCellImageView);
		_category = (TextView) convertView
				.findViewById(R.id.txtProductCellCategory);
		_progressBar = (ProgressBar) convertView
				.findViewById(R.id.pbProductCellProgress);
		_txtInfo = (TextView) convertView.findViewById(R.id.txtInfo);
		_button = (Button) convertView.findViewById(R.id.product_cell_button);
		// getDimension returns pixels, hence COMPLEX_UNIT_PX.
		_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, ContextHelper
				.getApplicationContext().getResources()
				.getDimension(R.dimen.store_btn_txt_size));
		_actionState = (TextView) convertView
				.findViewById(R.id.txtProductCellActionState);
		UIHelper.increaseTextSize(_actionState, 0.8f);
		_actionStateValue = (TextView) convertView
				.findViewById(R.id.txtProductCellActionStateValue);
		UIHelper.increaseTextSize(_actionStateValue, 0.8f);
		_txtCategoryAndLanguage = (TextView) convertView
		.findViewById(R.id.txtStorecell_product_langaugeandcategory);
		_badgeImage = (ImageView) convertView
		.findViewById(R.id.store_product_cell_badge_img);
		_badgeText = (TextView) convertView
		.findViewById(R.id.store_product_cell_badge_text);
		// The cancel icon uses a two-tap scheme so one accidental tap does not cancel a download.
		_cancel = (ImageView) convertView.findViewById(R.id.ivProductCell_cance);
		_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(getItem()!=null)
				{
					SAProductMain product = (SAProductMain) getItem();
					// the first tap only arms cancelling; a second tap while armed cancels
					if (_isRemoveAllowed) {
						// Second tap while armed: cancels processing with a success message and a
						// user-cancel result, then disarms.
						GettingProductsHelper
								.getInstance()
								.cancelProcessProduct(
										product.getProductId(),
										ContextHelper
												.getApplicationContext()
												.getResources()
												.getString(
														R.string.canceled_successfully),
										EStoreDownloadResult.CancelledByUserDuringDownload);
						_isRemoveAllowed = false;
					} else {
						_isRemoveAllowed = true;
						// Timer tasks run off the UI thread, so the toast is posted through the
						// view to run on the UI thread.
						Timer t = new Timer();
						t.schedule(new TimerTask() {

							@Override
							public void run() {
								if (_isRemoveAllowed)
									_cancel.post(new Runnable() {

										@Override
										public void run() {
											ToastStoreHelper
													.ShowToastWithText(
															ContextHelper
																	.getApplicationContext()
																	.getString(
																			R.string.to_cancel_the_download_info),
															0);
										}
									});
								// A second timer disarms 2500 ms after the first fires, closing
								// the window for the confirming tap.
								Timer t = new Timer();
								t.schedule(new TimerTask() {

									@Override
									public void run() {
										if (_isRemoveAllowed)
											_isRemoveAllowed = false;
									}
								}, 2500);
							}
						}, 500);

					}
				}
				
				

			}

		});
		// Cached and older than the store version means an update, cached and current means open,
		// and uncached means a first download; the two processClickForProduct calls differ only in
		// their first flag.
		_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IStoreCellItem item = getItem();
				if (item != null) {
					SAProductMain aProduct = (SAProductMain) item;
					if (ProviderProduct.getCachedProducts().containsKey(
							aProduct.getProductId())) {

						ProductEntity product = ProviderProduct
								.getCachedProducts().get(aProduct.getProductId());
						if (product.getProductVersion() < aProduct.getVersion()) {
							GettingProductsHelper.processClickForProduct(
									aProduct, true, true, false);
						}else
							
							GettingProductsHelper.openProduct(product, "Product Cell");
					} else {
						GettingProductsHelper.processClickForProduct(aProduct,
								false, true, false);

					}
				}
			}
		});

		// The tag lets code holding only the view get this cell back.
		convertView.setTag(this);

		// Draws the current process state at creation, so a product already downloading shows
		// progress at once.
		beginInitializeState();

		return convertView;
	}

}
