/*
 * Runs the store's product queue as a bound Android service: it takes a tapped store product
 * through a purchase request, a file download and an import, then removes it.
 * processClickForProduct checks the product and asks the user where needed, then
 * addProductToProcess puts it in the queue. requestProcess asks SARequestService for content
 * links, and the broadcast receiver built in attachReciever reacts to the request and download
 * results. The import service reports back through ProgressListener, which ends the item as
 * finished or failed. The _products map holds the items and _productSortedId keeps their order;
 * both are written to a JSON file on most changes and read back in the constructor, so unfinished
 * work resumes after a restart. Each item has a status notification, and state changes are also
 * sent to receivers registered by EListenerId.
 */
package com.zallerex.littlereader.StoreApi;

import android.app.AlertDialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.Notification.Builder;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.ResultReceiver;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.zallerex.littlereader.StoreApi.StoreCommon.EProductDetailProcessState;
import com.zallerex.littlereader.StoreApi.StoreCommon.EProductProcessState;
import com.zallerex.littlereader.StoreApi.StoreCommon.EStoreDownloadResult;
import com.zallerex.littlereader.billing.BillingService;
import com.zallerex.littlereader.data_access_layer.ProviderFolder;
import com.zallerex.littlereader.data_access_layer.ProviderProduct;
import com.zallerex.littlereader.data_access_layer.ProviderProductItem;
import com.zallerex.littlereader.data_access_layer.content.QueueRemoveProduct;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.productEntities.ProductEntity;
import com.zallerex.littlereader.entities.productEntities.ProductItemEntity;
import com.zallerex.littlereader.entities.proxy.IProxyEntity;
import com.zallerex.littlereader.help_classes.AccountHelper;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.DownloadHelper;
import com.zallerex.littlereader.help_classes.DownloadHelper.DownloadItem;
import com.zallerex.littlereader.help_classes.DownloadHelper.EDownloadItemState;
import com.zallerex.littlereader.help_classes.EntryProductState;
import com.zallerex.littlereader.help_classes.EntryProductStateProgress;
import com.zallerex.littlereader.help_classes.EntryProductStateProgress.EProgress;
import com.zallerex.littlereader.help_classes.FlurryService;
import com.zallerex.littlereader.help_classes.IntentHelper;
import com.zallerex.littlereader.help_classes.NetworkStateReceiver;
import com.zallerex.littlereader.help_classes.Pathes;
import com.zallerex.littlereader.help_classes.SettingsHelper;
import com.zallerex.littlereader.help_classes.UrlHelper;
import com.zallerex.littlereader.help_classes.UrlHelper.EWebActionType;
import com.zallerex.littlereader.help_classes.images_from_web.WebImagesCache;
import com.zallerex.littlereader.intents.IntentHomeViaNotification;
import com.zallerex.littlereader.intents.IntentHomeViaNotification.EDeferredAction;
import com.zallerex.littlereader.intents.IntentImport;
import com.zallerex.littlereader.intents.IntentNotificationDelete;
import com.zallerex.littlereader.intents.IntentNotificationOpen;
import com.zallerex.littlereader.intents.IntentPlayback;
import com.zallerex.littlereader.intents.IntentStore;
import com.zallerex.littlereader.intents.IntentWebBrowser;
import com.zallerex.littlereader.ui.activities.ActivityWebBrowser;
import com.zallerex.littlereader.ui.activities.Store.ActivityStore;
import com.zallerex.littlereader.ui.activities.Store.ActivityStore.EStoreTabs;
import com.zallerex.littlereaderandroid.R;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
 * Static helpers reach the running service only through _instance, which onCreate sets, so every
 * static entry point sees null until the service has been created by start().
 */
public class GettingProductsHelper extends IntentService implements NetworkStateReceiver.INetworkStateListener {
	/**
	 * Returned to any client that binds; start() ignores the connection it gets back, so the
	 * binder is only a way to get the instance.
	 */
	private GettingProductHelperBinder mBinder = null;
	private static final String Name = "GettingProductHelper_Service";
	/**
	 * Set once by start() and never cleared in this class, so bindService is called at most once
	 * per process, however many screens call start().
	 */
	private static volatile boolean IsCreated = false;
	private static GettingProductsHelper _instance = null;
	/**
	 * Action used by start() for the binding intent; onHandleIntent does not react to it.
	 */
	public final static String TBIND = "BIND";
	/**
	 * Action of the intent that addToProcessListProductMain sends through startService;
	 * onHandleIntent then requests processing for each queued item that already has a content
	 * link.
	 */
	public final static String TWAIT = "WAIT";
	/**
	 * Id taken once from WebImagesCache and passed with each icon fetch; the image receiver
	 * compares it with the "what" value of each result and ignores results meant for other
	 * listeners.
	 */
	private static final int NOTIFICATION_ICON_LISTENER = WebImagesCache.nextListenerId();

	/**
	 * List of processed products
	 */
	private Map<String, ProductProcessingItem> _products = new ConcurrentHashMap<String, ProductProcessingItem>();

	/**
	 * List sort products by downloading
	 */
	private ArrayList<String> _productSortedId = new ArrayList<String>();

	/**
	 * Last known state of each product
	 */
	private Map<String, EntryProductState> _stateEntries = new HashMap<String, EntryProductState>();

	/**
	 * One receiver per EListenerId, so adding a receiver under a used id replaces the old one.
	 * Soft references let the receivers be collected, and notifyExternalListeners skips the ones
	 * that were.
	 */
	private final Map<EListenerId, SoftReference<ResultReceiver>> _listeners = new HashMap<EListenerId, SoftReference<ResultReceiver>>();

	/**
	 * When the service has not been created yet, getInstance() returns null, the put throws, and
	 * the exception is swallowed, so the receiver is never registered and the caller is not told.
	 */
	public static void addProcessListener(EListenerId lstId, ResultReceiver receiver) {
		try {
			GettingProductsHelper inst = GettingProductsHelper.getInstance();
			inst._listeners.put(lstId, new SoftReference<ResultReceiver>(receiver));
		} catch (Exception ex) {
		}
	}

	/**
	 * Removing an id that was never added has no effect; before the service exists the call does
	 * nothing and reports no error.
	 */
	public static void removeProcessListener(EListenerId lstId) {
		try {
			GettingProductsHelper inst = GettingProductsHelper.getInstance();
			inst._listeners.remove(lstId);
		} catch (Exception ex) {
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////
	// System
	public GettingProductsHelper() {
		// The worker thread name is passed to IntentService. The receiver is registered and the
		// saved queue is loaded in the constructor, before onCreate sets _instance. requestProcess
		// therefore returns early for the PROCESSING entries restored here, and those entries
		// start again only on a TWAIT intent or when the network comes back.
		super(Name);
		mBinder = new GettingProductHelperBinder();
		attachReciever();
		loadFromFile();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		// getAction() is compared directly, so every intent delivered here must have an action.
		// Items are visited in queue order. Items without a content link are skipped, and
		// requestProcess itself skips ids that SARequestService is already handling.
		if (TWAIT.compareTo(intent.getAction()) == 0) {
			for (String itemId : getInstance()._productSortedId) {
				ProductProcessingItem item = getInstance()._products.get(itemId);
				if (item == null) {
					continue;
				}
				if (item.getLinkToContent() != null) {
					requestProcess(itemId);
				}
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// _instance must be set before any static helper is used; getInstance() returns null until
		// this line runs.
		_instance = this;
		// Registered under Name, so onDestroy can remove this listener by the same key.
		ContextHelper.getApplication().getNetworkStateReceiver().addListener(Name, this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ContextHelper.getApplication().getNetworkStateReceiver().removeListener(Name);
	}

	// -------------------------------------------------------------------//
	// ... implements NetworkStateReceiver.INetworkStateListener ...
	// -------------------------------------------------------------------//
	@Override
	public void networkStateChanged(boolean networkState) {
		// Runs only when the network becomes available. PROCESSING items are requested again.
		// DOWNLOADING items are added back to DownloadHelper with the same destination that was
		// used first: the cache directory joined with the last part of the link, so a link ending
		// in /pack.zip gives <cacheDir>/pack.zip. Items in any other state are left as they are.
		if (networkState) {
			try {
				for (String itemId : _productSortedId) {
					ProductProcessingItem item = _products.get(itemId);
					if (item == null) {
						continue;
					}
					StoreCommon.EProductProcessState state = item.getProcessingState();
					String link = item.getLinkToContent();
					if (state == EProductProcessState.PROCESSING) {
						if (link != null) {
							requestProcess(itemId);
						}
					} else if (state == StoreCommon.EProductProcessState.DOWNLOADING) {
						if (link != null) {
							String destinationFile = FilenameUtils.concat(Pathes.getCacheDir(), FilenameUtils.getName(link));
							DownloadHelper.get_sharedInstance().addToDownload(item.getProductId(), link, destinationFile, false);
						}
					}
				}
			} catch (Exception ex) {
			}
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Static methods for access this helper
	public static GettingProductsHelper getInstance() {
		return _instance;
	}

	/**
	 * Synchronized, so two callers cannot both pass the IsCreated check. BIND_AUTO_CREATE creates
	 * the service and keeps it alive while the binding lasts. The callbacks are empty because the
	 * rest of the code reaches the service through getInstance() and not through the binder.
	 */
	public static synchronized void start() {
		if (IsCreated)
			return;
		IsCreated = true;

		// Open service
		ServiceConnection service = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName className, IBinder service) {

			}

			@Override
			public void onServiceDisconnected(ComponentName className) {

			}
		};

		Context context = ContextHelper.getApplicationContext();
		Intent intent = new Intent();
		intent.setAction(TBIND);
		intent.setClass(context, GettingProductsHelper.class);
		context.bindService(intent, service, Context.BIND_AUTO_CREATE);
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Path to save file
	public final static String PROCESSING_PRODUCTS_LST = "processing_products.lst";

	/**
	 * Save to file
	 */
	private void save() {
		// Uses the same monitor as the other methods that change the queue, so the JSON is built
		// from a consistent view. The whole file is rewritten on each call, and nothing is written
		// when the storage path is null. Any failure while building or writing the string is
		// logged under tag "LRT" and not rethrown.
		synchronized (this) {
			String errorMessage = null;
			String path = Pathes.getInternalStoragePath();
			if (path == null) {
				return;
			}
			File newFile = new File(path, PROCESSING_PRODUCTS_LST);
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(newFile);
				String bytes = generateSaveString();
				out.write(bytes.getBytes("UTF-8"));
				out.flush();
			} catch (Exception ex) {
				errorMessage = ex.getMessage();
				Log.v("LRT", "Failed save processing items\r\n" + errorMessage);
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	/**
	 * Read from file
	 */
	private void loadFromFile() {
		// A missing or unreadable file lands in the outer catch and leaves the queue empty. If
		// parsing throws partway through, the items read so far stay in the queue but none of them
		// is resumed, because the resume loop is in the same try block.
		synchronized (this) {
			_products.clear();
			String path = Pathes.getInternalStoragePath();
			if (path != null) {
				File file = new File(path, PROCESSING_PRODUCTS_LST);
				try {
					FileInputStream in = new FileInputStream(file);
					String bytes = IOUtils.toString(in, "UTF-8");
					try {
						parseFileString(bytes);
						// Resumes each item from its saved state: PROCESSING asks for the links
						// again, DOWNLOADING adds the download back to the same cache destination,
						// and INSTALLING starts the import again from the file already in the
						// cache. The order follows the saved queue.
						for (String itemId : _productSortedId) {
							ProductProcessingItem item = _products.get(itemId);
							if (item == null) {
								continue;
							}
							StoreCommon.EProductProcessState state = item.getProcessingState();
							String link = item.getLinkToContent();
							if (state == EProductProcessState.PROCESSING) {
								if (link != null) {
									requestProcess(itemId);
								}
							} else if (state == StoreCommon.EProductProcessState.DOWNLOADING) {
								if (link != null) {
									String destinationFile = FilenameUtils.concat(Pathes.getCacheDir(), FilenameUtils.getName(link));
									DownloadHelper.get_sharedInstance().addToDownload(item.getProductId(), link, destinationFile, false);
								}
							} else if (state == StoreCommon.EProductProcessState.INSTALLING) {
								File storeFile = new File(Pathes.getCacheDir(), FilenameUtils.getName(link));
								importProduct(item, storeFile.getAbsolutePath());
							}
						}
					} catch (Exception ex2) {
					}
					in.close();
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Writes {"products":[...]} in queue order, so a reload rebuilds _productSortedId in the same
	 * order. Each entry holds the id, the state fields, the flags, the optional content link and
	 * an optional main_param object.
	 */
	private String generateSaveString() {
		JsonObject obj = new JsonObject();
		JsonArray products = new JsonArray();

		for (String key : _productSortedId) {
			ProductProcessingItem product = _products.get(key);
			JsonObject productItem = new JsonObject();
			productItem.addProperty("prod_id", product.getProductId());

			// An item that has never received a state message is saved with NOAVAIBLE as its
			// state_type, and parseFileString skips such entries. An item added by
			// addToProcessListProductMain therefore survives a restart only once a state message
			// has been set on it.
			StoreCommon.EProductProcessState state = StoreCommon.EProductProcessState.NOAVAIBLE;
			if (product.getStateMessage() != null) {
				productItem.addProperty("state_key", product.getStateMessage().value);
				if (product.getStateValue() != null) {
					Class<? extends Object> type = product.getStateValue().getClass();
					if (type.isPrimitive()) {
						if (type.isInstance(String.class)) {
							productItem.addProperty("state_value", String.valueOf(product.getStateValue()));
						}
					}
				}
				state = product.getProcessingState();
			}
			// state_type is the coarse state that loadFromFile uses to choose how to resume the
			// item.
			productItem.addProperty("state_type", state.value);

			productItem.addProperty("is_update", product.isUpdate());
			productItem.addProperty("isRest", product.isRestored());
			if (product.getLinkToContent() != null) {
				productItem.addProperty("content_link", product.getLinkToContent());
			}

			// The short keys in main_param must match what serializeFromJson reads back; a field
			// added here has to be added there too, or it is lost on reload.
			SAProductMain main = product.getProductMain();
			if (main != null) {
				JsonObject mainParam = new JsonObject();
				mainParam.addProperty("id", main.getProductId());
				mainParam.addProperty("t", main.getProductType().value);
				if (main.getImageUrl() != null)
					mainParam.addProperty("im", main.getImageUrl());
				if (main.getCategory() != null)
					mainParam.addProperty("c", main.getCategory());
				mainParam.addProperty("r", main.getRating());
				if (main.getLanguage() != null)
					mainParam.addProperty("l", main.getLanguage());
				if (main.getAuthor() != null)
					mainParam.addProperty("a", main.getAuthor());
				mainParam.addProperty("dc", main.getDownloadsCount());
				mainParam.addProperty("s", main.getSize());
				mainParam.addProperty("v", main.getVersion());
				if (main.getReleaseDate() != null)
					mainParam.addProperty("d", DateFormat.format("yyyy-MM-dd HH:mm:ss", main.getReleaseDate()).toString());
				mainParam.addProperty("lt", main.getLessonType().value);
				mainParam.addProperty("pt", main.getPriceType().value);
				if (main.getLocalDescription() != null)
					mainParam.addProperty("ds", main.getLocalDescription());
				if (main.getTitle() != null)
					mainParam.addProperty("n", main.getTitle());
				// Saved as a float and read back with BigDecimal.valueOf(float), so the value can
				// change: a price of 1.99 comes back as 1.9900000095367432.
				mainParam.addProperty("price", main.getPrice().floatValue());
				mainParam.addProperty("si", main.getSortIndex());
				mainParam.addProperty("dct", main.getDiscountType().value);
				// The discount value is written only when there is a discount type;
				// serializeFromJson reads "dvc" only under the same condition.
				if (main.getDiscountType() != StoreCommon.EStoreDiscountType.None) {
					mainParam.addProperty("dvc", main.getDiscountValue());
				}
				// Zero is not written, and reading leaves the product's default in place when
				// "btype" is missing.
				if (main.getBuyFromType() != 0) {
					mainParam.addProperty("btype", main.getBuyFromType());
				}
				if (main.getSuffix() != null) {
					mainParam.addProperty("sfx", main.getSuffix());
				}
				productItem.add("main_param", mainParam);
			}

			products.add(productItem);
		}
		obj.add("products", products);

		try {
			Gson gson = new Gson();
			// Returns null if serialization fails; save then fails when it converts the string to
			// bytes, and logs the error.
			return gson.toJson(obj);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Entries saved as NOAVAIBLE are dropped. The keys state_type, prod_id, is_update and isRest
	 * must be present, or the call throws and stops at that entry. New items are appended to both
	 * the order list and the map, so if the same prod_id appears twice, its id is listed twice and
	 * the later entry replaces the earlier one in the map.
	 */
	private void parseFileString(String src) {
		JsonParser parser = new JsonParser();
		JsonObject catalog = (JsonObject) parser.parse(src);
		if (catalog == null)
			return;
		JsonArray products = catalog.getAsJsonArray("products");

		for (JsonElement element : products) {
			JsonObject prod = (JsonObject) element;
			StoreCommon.EProductProcessState state = StoreCommon.EProductProcessState.fromInt(prod.getAsJsonPrimitive("state_type").getAsInt());
			if (state == StoreCommon.EProductProcessState.NOAVAIBLE) {
				continue;
			}
			JsonPrimitive id = prod.getAsJsonPrimitive("prod_id");
			ProductProcessingItem item = new ProductProcessingItem(id.getAsString());
			JsonPrimitive stateMsg = prod.getAsJsonPrimitive("state_key");
			if (stateMsg != null) {
				// The state value is read back only when a state key was saved.
				item.setStateMessage(StoreCommon.EProductDetailProcessState.fromInt(stateMsg.getAsInt()));
				JsonPrimitive stateValue = prod.getAsJsonPrimitive("state_value");
				if (stateValue != null) {
					item.setStateValue(stateValue.getAsString());
				}
			}
			// The coarse state is taken as saved and is not derived again from the restored state
			// message.
			item.setProcessingState(state);
			item.setUpdate(prod.getAsJsonPrimitive("is_update").getAsBoolean());
			item.setRestored(prod.getAsJsonPrimitive("isRest").getAsBoolean());

			JsonPrimitive link = prod.getAsJsonPrimitive("content_link");
			if (link != null) {
				item.setLinkToContent(link.getAsString());
			}

			JsonObject main = prod.getAsJsonObject("main_param");
			if (main != null) {
				// The item's id is used as the product id of the rebuilt object; the saved "id"
				// key is not read.
				item.setProductMain(serializeFromJson(main, item.getProductId()));
			}

			_productSortedId.add(item.getProductId());
			_products.put(item.getProductId(), item);
		}
	}

	/**
	 * The keys t, r, dc, s and v must be present, or a NullPointerException is thrown. The other
	 * keys are optional and keep the product's defaults when missing. The response type is always
	 * Full.
	 */
	private SAProductMain serializeFromJson(JsonObject object, String defaultProductId) {
		JsonPrimitive prim = object.getAsJsonPrimitive("t");
		SAProductMain product = new SAProductMain(defaultProductId, StoreCommon.EStoreProductType.fromInt(prim.getAsInt()),
				StoreCommon.EStoreProductResponseType.Full);
		prim = object.getAsJsonPrimitive("im");
		if (prim != null)
			product.setImageUrl(prim.getAsString());
		prim = object.getAsJsonPrimitive("c");
		if (prim != null)
			product.setCategory(prim.getAsString());
		product.setRating(object.getAsJsonPrimitive("r").getAsFloat());
		prim = object.getAsJsonPrimitive("l");
		if (prim != null)
			product.setLanguage(prim.getAsString());
		prim = object.getAsJsonPrimitive("a");
		if (prim != null)
			product.setAuthor(prim.getAsString());
		product.setDownloadsCount(object.getAsJsonPrimitive("dc").getAsInt());
		product.setSize(object.getAsJsonPrimitive("s").getAsFloat());
		product.setVersion(object.getAsJsonPrimitive("v").getAsFloat());
		prim = object.getAsJsonPrimitive("d");
		if (prim != null) {
			// A date that cannot be parsed is replaced with the current time and does not fail the
			// load.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			Date date = null;
			try {
				date = format.parse(prim.getAsString());
			} catch (Exception ex) {
				date = new Date();
			}
			product.setReleaseDate(date);
		}
		prim = object.getAsJsonPrimitive("lt");
		if (prim != null) {
			product.setLessonType(StoreCommon.EStoreLessonType.fromInt(prim.getAsInt()));
		}
		prim = object.getAsJsonPrimitive("pt");
		if (prim != null) {
			product.setPriceType(StoreCommon.EStorePriceType.fromInt(prim.getAsInt()));
		}

		prim = object.getAsJsonPrimitive("n");
		// A missing title or description becomes "", and a missing price becomes 0. The three
		// values are grouped into one SAProductInfo.
		String name = (prim != null) ? prim.getAsString() : "";
		prim = object.getAsJsonPrimitive("ds");
		String desc = (prim != null) ? prim.getAsString() : "";
		prim = object.getAsJsonPrimitive("price");
		float price = (prim != null) ? prim.getAsFloat() : 0.0f;
		product.setInfo(new SAProductInfo(name, desc, BigDecimal.valueOf(price)));
		prim = object.getAsJsonPrimitive("si");
		if (prim != null) {
			product.setSortIndex(prim.getAsInt());
		}
		prim = object.getAsJsonPrimitive("dct");
		if (prim != null) {
			product.setDiscountType(StoreCommon.EStoreDiscountType.fromInt(prim.getAsInt()));
		}
		// "dvc" is read only after "dct" has set a discount type other than None, matching the
		// condition in generateSaveString.
		if (product.getDiscountType() != StoreCommon.EStoreDiscountType.None) {
			prim = object.getAsJsonPrimitive("dvc");
			if (prim != null) {
				product.setDiscountValue(prim.getAsString());
			}
			object.addProperty("dvc", product.getDiscountValue());
		}
		prim = object.getAsJsonPrimitive("btype");
		if (prim != null) {
			product.setBuyFromType(prim.getAsInt());
		}
		prim = object.getAsJsonPrimitive("sfx");
		if (prim != null) {
			product.setSuffix(prim.getAsString());
		}

		return product;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Getters

	public synchronized boolean isBusy() {
		return _products.size() > 0;
	}

	/**
	 * Get active tasks on downloading products
	 * 
	 * @return Collection of active downloads
	 */
	public Map<String, ProductProcessingItem> getActiveProducts() {
		// Returns the live map, not a copy, so callers see later changes, and anything they change
		// affects the queue directly.
		return _products;
	}

	/**
	 * An empty or null id gives null. Entries are kept after a product leaves the queue, so a
	 * finished or failed product still reports FINISH or FAILED here.
	 */
	public EntryProductState getProductState(String productId) {
		if (productId == null || productId.isEmpty()) {
			return null;
		}
		return _stateEntries.get(productId);
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Progress manager
	/**
	 * Schedule processing of a product
	 * 
	 * @param scheduleProduct
	 *            The product to be added to queue
	 * @param isUpdate
	 *            Is the product when updates
	 */
	private void addProductToProcess(SAProductMain scheduleProduct, boolean isUpdate) {
		boolean updated = addToProcessListProductMain(scheduleProduct, isUpdate);
		if (updated) {
			if (scheduleProduct.getBillingProduct() != null) {
				BillingService.getBillingProcedure().buyProduct(ContextHelper.getApplication().getCurrentActivity(), scheduleProduct.getProductId());
			} else {
				requestProcess(scheduleProduct.getProductId());
			}
			ProductProcessingItem item = getProcessedProductById(scheduleProduct.getProductId());
			notificationSendAction(item, "", -1, -1);
			ActivityStore.setSleepMode(false);
		}
	}

	/**
	 * A product goes to the queue when its download type is Restore or its price type is not
	 * EStorePriceTypeDisable. A free product of 10 MB or more, with checkSize set, first shows the
	 * size dialog, and its OK button calls this method again with checkSize false. A product with
	 * a billing product gets a payment confirmation first. A disabled product with a non-empty
	 * disc link opens that link after logging; otherwise nothing happens.
	 */
	public static void processClickForProduct(final SAProductMain scheduleProduct, final boolean isUpdate, boolean checkSize,
			final boolean isStoreDetails) {
		if (scheduleProduct.getDownloadType() == StoreCommon.EStoreDownloadType.Restore
				|| scheduleProduct.getPriceType() != StoreCommon.EStorePriceType.EStorePriceTypeDisable) {
			if ((scheduleProduct.getPriceType() == StoreCommon.EStorePriceType.EStorePriceTypeDisable && scheduleProduct.getDownloadType() != StoreCommon.EStoreDownloadType.Restore)
					|| (scheduleProduct.getBillingProduct() == null && checkSize && !getInstance().productSizeIsChecked(scheduleProduct, isUpdate, isStoreDetails))) {
				return; // size msg box is showing
			}
			// The dialog is built on the current activity, so this needs a foreground activity;
			// the queue is entered only from the positive button.
			if (scheduleProduct.getBillingProduct() != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ContextHelper.getApplication().getCurrentActivity());

				builder.setTitle(ContextHelper.getApplicationContext().getString(R.string.confirmation));
				builder.setMessage(ContextHelper.getApplicationContext().getString(R.string.about_pay_product));

				builder.setNegativeButton(ContextHelper.getApplicationContext().getString(R.string.cancel), null);

				builder.setPositiveButton(ContextHelper.getApplicationContext().getString(R.string.proceed), new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Map<String, String> parameters = new HashMap<String, String>();
						parameters.put("Product name", scheduleProduct.getTitle());
						parameters.put("Product id", scheduleProduct.getProductId());
						parameters.put("Product price type", FlurryService.getPriceTypeName(scheduleProduct.getPriceType()));
						parameters.put("Sender", isStoreDetails ? "Product Details" : "Product Cell");
						parameters.put("Action type", isUpdate ? "Update" : "Download");
						parameters.put("Summary access info", String.format("%s_%s_%s", scheduleProduct.getProductId(),
								FlurryService.getAccountStateName(AccountHelper.getAccountState()), FlurryService.getDownloadTypeName(scheduleProduct.getDownloadType())));
						FlurryAgent.logEvent("Store download product started", parameters);
						getInstance().addProductToProcess(scheduleProduct, isUpdate);
					}
				});

				builder.show();
			} else {
				// Same analytics event and queueing as the positive button above, but without
				// asking the user.
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("Product name", scheduleProduct.getTitle());
				parameters.put("Product id", scheduleProduct.getProductId());
				parameters.put("Product price type", FlurryService.getPriceTypeName(scheduleProduct.getPriceType()));
				parameters.put("Sender", isStoreDetails ? "Product Details" : "Product Cell");
				parameters.put("Action type", isUpdate ? "Update" : "Download");
				parameters.put("Summary access info", String.format("%s_%s_%s", scheduleProduct.getProductId(),
						FlurryService.getAccountStateName(AccountHelper.getAccountState()), FlurryService.getDownloadTypeName(scheduleProduct.getDownloadType())));
				FlurryAgent.logEvent("Store download product started", parameters);
				getInstance().addProductToProcess(scheduleProduct, isUpdate);
			}
		} else if (scheduleProduct.getDiscLinkUrl() != null && scheduleProduct.getDiscLinkUrl().length() > 0) {
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("Product name", scheduleProduct.getTitle());
			parameters.put("Product id", scheduleProduct.getProductId());
			parameters.put("Product price type", FlurryService.getPriceTypeName(scheduleProduct.getPriceType()));
			parameters.put("Sender", isStoreDetails ? "Product Details" : "Product Cell");
			FlurryAgent.logEvent("Store disabled button clicked", parameters);

			EWebActionType actionType = UrlHelper.checkUrl(scheduleProduct.getDiscLinkUrl());
			// External link types open a browser chooser; all other links open in the in-app
			// browser with the navigation bar hidden.
			if (actionType == EWebActionType.ExternalSilence || actionType == EWebActionType.ExternalBrowser) {
				ActivityWebBrowser.showChooseExternalBrowser(UrlHelper.removeParams(scheduleProduct.getDiscLinkUrl()));
			} else {
				IntentWebBrowser intent = new IntentWebBrowser();
				intent.setUrl(UrlHelper.removeParams(scheduleProduct.getDiscLinkUrl()));
				intent.setNavHide(true);
				// NEW_TASK is needed because the activity is started from the application context
				// and not from an activity.
				intent.getRealIntent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				ContextHelper.getApplicationContext().startActivity(intent.getRealIntent());
			}
		}
	}

	/**
	 * Returns true at once for products under 10 MB, or when the user has turned the warning off.
	 * Otherwise it shows the dialog and returns false, so the caller stops; for example, 9.9 MB
	 * passes, while 10.0 MB shows the dialog. Ticking the checkbox saves the setting immediately,
	 * even if the user then presses cancel.
	 */
	private boolean productSizeIsChecked(final SAProductMain scheduleProduct, final boolean isUpdate, final boolean isStoreDetails) {
		final float MAX_DOWNLOAD_SIZE = 10.0f;

		boolean checked = false;

		if (scheduleProduct.getSizeMb() >= MAX_DOWNLOAD_SIZE && !SettingsHelper.getSettingsUtils().isDoNotShowLargeContent()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ContextHelper.getApplication().getCurrentActivity());

			builder.setTitle(getString(R.string.data_warning));
			builder.setMessage(getString(R.string.about_large_content));

			builder.setNegativeButton(getString(R.string.cancel), null);

			builder.setPositiveButton(getString(R.string.ok), new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// checkSize is false on this call, so the dialog cannot appear a second time
					// for the same tap.
					processClickForProduct(scheduleProduct, isUpdate, false, isStoreDetails);
				}
			});
			
			CheckBox doNotShow = new CheckBox(ContextHelper.getApplicationContext());
			doNotShow.setText(getString(R.string.do_not_show_again));
			doNotShow.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					SettingsHelper.getSettingsUtils().setDoNotShowLargeContent(isChecked);
				}
			});
			builder.setView(doNotShow);
			builder.show();
		} else {
			checked = true;
		}
		return checked;
	}

	/**
	 * Goes to the product
	 */
	public static void openProductFromNotification(String productId) {
		if (productId == null || productId.isEmpty()) {
			return;
		}
		ProductEntity entity = ProviderProduct.getCachedProducts().get(productId);
		GettingProductsHelper producer = getInstance();
		if (producer != null) {
			producer._notificationsImportComplete.remove(productId);
		}
		if (entity != null) {
			openProduct(entity, "Notification");
		}
	}

	/**
	 * Chooses where to open the product. A folder item with flag 2 opens the Courses tab at the
	 * first such folder. With no such folder, a single preset with flag 0 opens that preset.
	 * Several presets open the first child of the root category that is also one of the product's
	 * flag-0 folders, in the order getProxyByParent returns them. Anything else opens the root
	 * category. The analytics event is logged only for a non-empty sender.
	 */
	public static void openProduct(ProductEntity product, String sender) {
		if (sender != null && !sender.isEmpty()) {
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("Product name", product.getTitle());
			parameters.put("Product id", product.getProductIdString());
			parameters.put("Sender", sender);
			FlurryAgent.logEvent("Store open button clicked", parameters);
		}
		IntentPlayback playback = null;

		ProviderProductItem productItems = new ProviderProductItem();
		// to courses
		List<ProductItemEntity> courses = productItems.getByProductIdAndTypeAndFlag(product.getId(), StoreCommon.EProductsEntities.FOLDER.value, 2);
		if (courses != null && courses.size() > 0) {
			playback = new IntentPlayback();
			playback.setFolderId(courses.get(0).getValueId());
			playback.setTabTag("Courses");
		} else {
			// to presets or to folders
			List<ProductItemEntity> presets = productItems.getByProductIdAndTypeAndFlag(product.getId(), StoreCommon.EProductsEntities.PRESET.value, 0);
			if (presets.size() > 0) {
				if (presets.size() == 1) {
					int presetId = presets.get(0).getValueId();
					playback = new IntentPlayback();
					playback.setTabTag("Categories");
					playback.setPresetId(presetId);
				} else {
					List<ProductItemEntity> rootFolders = productItems.getByProductIdAndTypeAndFlag(product.getId(), StoreCommon.EProductsEntities.FOLDER.value, 0);
					Set<Integer> ids = new HashSet<Integer>();
					for (ProductItemEntity rootFolder : rootFolders) {
						ids.add(rootFolder.getValueId());
					}
					List<IProxyEntity> childrenFolders = new ProviderFolder().getProxyByParent(ProviderFolder.RootCategoryId);
					IProxyEntity focusedFolder = null;
					for (IProxyEntity childrenFolder : childrenFolders) {
						if (ids.contains(childrenFolder.getId())) {
							focusedFolder = childrenFolder;
							break;
						}
					}
					if (focusedFolder != null) {
						playback = new IntentPlayback();
						playback.setTabTag("Categories");
						playback.setFolderId(focusedFolder.getId());
					} else {
						playback = new IntentPlayback();
						playback.setTabTag("Categories");
						playback.setFolderId(ProviderFolder.RootCategoryId);
					}
				}
			} else {
				playback = new IntentPlayback();
				playback.setTabTag("Categories");
				playback.setFolderId(ProviderFolder.RootCategoryId);
			}
		}
		// First ActivityStore is asked to open the intent with CLEAR_TOP. If it cannot, the flags
		// are replaced with NEW_TASK only, and the intent is started from the application context.
		Intent intent = playback.getRealIntent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (!ActivityStore.openActivity(intent)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ContextHelper.getApplicationContext().startActivity(intent);
		}
	}

	/**
	 * Begins goes process for product
	 * 
	 * @param productId
	 */
	private void requestProcess(String productId) {
		if (GettingProductsHelper.getInstance() != null && SARequestService.getInstance() != null) {
			if (SARequestService.getInstance().getRequest(productId) == null) {
				Intent intent = new Intent("SARequestSTART");
				intent.putExtra("SARequestName", productId);
				intent.putExtra("BroadcastNameType", false);
				intent.putExtra("SARequestType", SARequestService.ESARequestType.PurchaseContent.value);
				intent.putExtra("SARequestFreeId", productId);
				intent.setClass(ContextHelper.getApplicationContext(), SARequestService.class);
				ContextHelper.getApplicationContext().startService(intent);

				// CONVERSATION_BEGIN is one of the states passed on to updateProductStateValue, so
				// the item becomes PROCESSING and the queue file is written.
				setProductState(productId, EProductDetailProcessState.CONVERSATION_BEGIN, true);
			}
		}
	}

	/**
	 * Imports the downloaded content of a product
	 * 
	 * @param processProduct
	 * @param filePath
	 */
	private void importProduct(final ProductProcessingItem processProduct, final String filePath) {
		final String productId = processProduct.getProductId();
		final Messenger messenger = new Messenger(new Handler(new ProgressListener()));
		QueueRemoveProduct.add(productId, new Runnable() {
			@Override
			public void run() {
				IntentImport intent = new IntentImport();
				intent.setFilePath(filePath);
				intent.setProductId(productId);
				intent.setState(processProduct.isUpdate() ? 1 : 0);
				intent.setMessenger(messenger);
				ContextHelper.getApplicationContext().startService(intent.getRealIntent());
			}
		});
	}

	/**
	 * The DatabaseModified broadcast is sticky, so receivers registered later still get the last
	 * one. succeededProcessProduct then takes the item out of the queue. startNextProduct runs
	 * even when the id is empty.
	 */
	private void finishImportProduct(String productId) {
		if (productId != null && !productId.isEmpty()) {
			setProductState(productId, StoreCommon.EProductDetailProcessState.IMPORT_FINISH, true);
			Intent intent = new Intent("DatabaseModified");
			intent.putExtra("id", productId);
			ContextHelper.getApplicationContext().sendStickyBroadcast(intent);
			succeededProcessProduct(productId);
		}
		startNextProduct();
	}

	/**
	 * Failed processing product
	 * 
	 * @param productId
	 * @param message
	 */
	private void failedImportProduct(String productId, String message) {
		if (productId != null && !productId.isEmpty()) {
			setProductState(productId, StoreCommon.EProductDetailProcessState.IMPORT_FINISH, true);
			failedProcessProduct(productId, message);
		}
		startNextProduct();
	}

	/**
	 * Sends download result to server
	 * 
	 * @param productId
	 * @param downloadResult
	 */
	private void sendDownloadResult(String productId, EStoreDownloadResult downloadResult, String receiptToken) {
		synchronized (this) {
			String downloadResultString = SARequestDownloadResult.prepareDownloadItem(productId, downloadResult, receiptToken, new Date());
			if (downloadResultString != null) {
				Intent intent = new Intent("SARequestSTART");
				intent.putExtra("SARequestType", SARequestService.ESARequestType.DownloadResult.value);
				intent.putExtra("SARequestDownloads", new String[] { downloadResultString });
				intent.setClass(ContextHelper.getApplicationContext(), SARequestService.class);
				ContextHelper.getApplicationContext().startService(intent);
			}
		}
	}

	/**
	 * Import next downloaded product
	 */
	private void startNextProduct() {
		for (String productId : _productSortedId) {
			ProductProcessingItem item = getProcessedProductById(productId);
			if (item.getLinkToContent() != null) {
				DownloadItem download = DownloadHelper.get_sharedInstance().getActiveItem(productId);
				if (download != null && download.getState() == EDownloadItemState.Complete
						&& item.getProcessingState() != EProductProcessState.INSTALLING) {
					notificationSendAction(item, getString(R.string.importing), R.drawable.stat_store_import, R.string.importing_with_text);
					String storeDestination = DownloadHelper.get_sharedInstance().getActiveItem(productId).getDestination();
					IntentImport intent = new IntentImport();
					intent.setFilePath(storeDestination);
					intent.setProductId(productId);
					intent.setState(item.isUpdate() ? 1 : 0);
					intent.setMessenger(new Messenger(new Handler(new ProgressListener())));

					ContextHelper.getApplicationContext().startService(intent.getRealIntent());
				}
			}
		}
	}

	/**
	 * Gets the content links of the processed products
	 * 
	 * @return List of links
	 */
	public ArrayList<String> getLinkstoDownloads() {
		synchronized (this) {
			ArrayList<String> links = new ArrayList<String>();
			for (ProductProcessingItem item : _products.values()) {
				if (item.getLinkToContent() != null) {
					links.add(item.getLinkToContent());
				}
			}
			return links;
		}
	}

	public boolean isProductProcessing(String productId) {
		synchronized (this) {
			return _products.containsKey(productId);
		}
	}

	/**
	 * Succeeded process product
	 * 
	 * @param productId
	 *            Product id
	 */
	private void succeededProcessProduct(String productId) {
		setProductState(productId, EProductDetailProcessState.FINISH, true);
		removeProductFromProcessList(productId, true);
	}

	/**
	 * Failed process product
	 * 
	 * @param productId
	 *            Product id
	 */
	public void failedProcessProduct(String productId, String message) {
		if (message != null && !message.isEmpty()) {
			Toast.makeText(ContextHelper.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
		}
		setProductState(productId, EProductDetailProcessState.FAILED, true);
		removeProductFromProcessList(productId, false);
	}

	/**
	 * Set suggested state to product
	 * 
	 * @param msg
	 *            [in] Message code state
	 * @param value
	 *            [in] Data depended of state
	 */
	public void updateProductStateValue(String productId, StoreCommon.EProductDetailProcessState msg, Object value) {
		synchronized (this) {
			ProductProcessingItem item = _products.get(productId);
			if (item == null) {
				return;
			}

			if (item.getStateMessage() == null || (!item.getStateMessage().equals(msg) || item.getStateValue() != value)) {
				boolean notSave = item.getStateMessage() == msg;
				item.setStateMessage(msg);
				item.setStateValue(value);
				item.setProcessingState(getStateFromConstState(msg));
				if (!notSave) {
					save();
				}
			}
		}
	}

	/**
	 * Cancel processing product
	 * 
	 * @param productId
	 *            Product id
	 */
	public void cancelProcessProduct(String productId, String message, EStoreDownloadResult downloadResult) {
		ProductProcessingItem product = getProcessedProductById(productId);
		if (product != null) {
			if (product.getLinkToContent() != null) {
				DownloadHelper.get_sharedInstance().cancelDownload(product.getLinkToContent());
			}
			sendDownloadResult(productId, downloadResult, product.get_receiptToken());
			notificationCancel(product);
		}
		failedProcessProduct(productId, message);
	}

	/**
	 * Set content link to product
	 * 
	 * @param productId
	 *            Product id
	 * @param linkPath
	 *            Link to content
	 */
	private void setProductContentLink(String productId, String linkPath) {
		synchronized (this) {
			ProductProcessingItem item = _products.get(productId);
			if (item == null) {
				return;
			}
			if (item.getLinkToContent() == null || !item.getLinkToContent().equalsIgnoreCase(linkPath)) {
				item.setLinkToContent(linkPath);
				save();
			}
		}
	}

	/**
	 * Add restored product to process list
	 * 
	 * @param item
	 *            Product processing item
	 */
	private boolean restartProcessingProducts(ProductProcessingItem item) {
		synchronized (this) {
			ProductProcessingItem oldItem = _products.get(item.getProductId());
			if (oldItem != null && oldItem != item) {
				return false;
			}
			item.setStateMessage(StoreCommon.EProductDetailProcessState.BEGIN);
			item.setStateValue(null);
			// Add to sorted list
			_products.put(item.getProductId(), item);
			if (!_productSortedId.contains(item.getProductId())) {
				_productSortedId.add(item.getProductId());
			}
			save();
		}
		return true;
	}

	/**
	 * Add product main item to process list
	 * 
	 * @param product
	 *            ProductMain
	 * @return True So that the adding was made successfully, or false, if the product was already added
	 */
	private boolean addToProcessListProductMain(SAProductMain product, boolean isUpdate) {
		synchronized (this) {
			ProductProcessingItem item = _products.get(product.getProductId());
			if (item == null) {
				if (!_productSortedId.contains(product.getProductId())) {
					_productSortedId.add(product.getProductId());
				}
				item = new ProductProcessingItem(product.getProductId());
				item.setRestored(false);
				item.setProductMain(product);
				item.setProcessingState(StoreCommon.EProductProcessState.NOAVAIBLE);
				item.setUpdate(isUpdate);
				_products.put(item.getProductId(), item);
				save();
				Intent intent = new Intent();
				intent.setAction("ActiveProdcutsChanged");
				ContextHelper.getApplicationContext().sendBroadcast(intent);
				intent = new Intent();
				intent.setAction(TWAIT);
				intent.setClass(ContextHelper.getApplicationContext(), GettingProductsHelper.class);
				ContextHelper.getApplicationContext().startService(intent);
				return true;
			} else {
				item.setRestored(false);
				if (item.getProductMain() != product) {
					item.setProductMain(product);
					save();
					return true;
				}
				return false;
			}
		}
	}

	/**
	 * Gets the processed products in processing order
	 * 
	 * @return List of processed products
	 */
	public ArrayList<ProductProcessingItem> getProcessedProducts() {
		synchronized (this) {
			ArrayList<ProductProcessingItem> productList = new ArrayList<ProductProcessingItem>();
			for (String prodId : _productSortedId) {
				ProductProcessingItem item = _products.get(prodId);
				productList.add(item);
			}
			return productList;
		}
	}

	/**
	 * Throws if the service has not been created. The receiver uses a count above 1 to show
	 * "waiting in queue" in place of "processing".
	 */
	public static int activeProductsCount() {
		GettingProductsHelper instance = getInstance();
		return instance._products.size();
	}

	/**
	 * Gets the suggested product processing item
	 * 
	 * @param productId
	 *            [in] Product id
	 * @return ProductProcessingItem
	 */
	public ProductProcessingItem getProcessedProductById(String productId) {
		synchronized (this) {
			return _products.get(productId);
		}
	}

	/**
	 * Remove product from active download
	 * 
	 * @param productId
	 *            Product id
	 */
	private void removeProductFromProcessList(String productId, boolean incrementUpdateCount) {
		synchronized (this) {
			ProductProcessingItem ppi = _products.get(productId);

			DownloadHelper.get_sharedInstance().cancelDownload(productId);
			notificationCancel(ppi);
			_productSortedId.remove(productId);
			if (incrementUpdateCount && _products.containsKey(productId) && _products.get(productId).isUpdate()) {
				int updateCount = SettingsHelper.getSettingsUtils().getRequestDownloadValue();
				if (updateCount > 0) {
					updateCount--;
					SettingsHelper.getSettingsUtils().setRequestDownloadValue(updateCount);
				}
			}
			_products.remove(productId);
			if (_products.size() == 0) {
				ActivityStore.setSleepMode(true);
			}
			save();
			// Remove reqiest from prcess service
			Intent intent = new Intent("SARequestCANCEL");
			intent.putExtra("SARequestName", productId);
			intent.setClass(ContextHelper.getApplicationContext(), SARequestService.class);
			ContextHelper.getApplicationContext().startService(intent);
			SARequestService.getInstance().getCachedResponse().remove(productId);

			Intent intent2 = new Intent();
			intent2.setAction("ActiveProdcutsChanged");
			ContextHelper.getApplicationContext().sendBroadcast(intent2);
		}
	}

	/**
	 * Turns a detailed state into the coarse state that is saved. BEGIN and CONVERSATION_BEGIN
	 * give PROCESSING. CONVERSATION_FINISH through PROGRESS_DOWNLOADING give DOWNLOADING.
	 * DOWNLOAD_FINISH, IMPORT_BEGIN and PROGRESS_IMPORT give INSTALLING. Any other state gives
	 * NOAVAIBLE. For example, DOWNLOAD_LEHGHT gives DOWNLOADING.
	 */
	public static StoreCommon.EProductProcessState getStateFromConstState(StoreCommon.EProductDetailProcessState state) {
		if (state == StoreCommon.EProductDetailProcessState.BEGIN || state == StoreCommon.EProductDetailProcessState.CONVERSATION_BEGIN) {
			return StoreCommon.EProductProcessState.PROCESSING;
		} else if (state == StoreCommon.EProductDetailProcessState.CONVERSATION_FINISH || state == StoreCommon.EProductDetailProcessState.DOWNLOAD_BEGIN
				|| state == StoreCommon.EProductDetailProcessState.DOWNLOAD_LEHGHT || state == StoreCommon.EProductDetailProcessState.PROGRESS_DOWNLOADING) {
			return StoreCommon.EProductProcessState.DOWNLOADING;
		} else if (state == StoreCommon.EProductDetailProcessState.DOWNLOAD_FINISH || state == StoreCommon.EProductDetailProcessState.IMPORT_BEGIN
				|| state == StoreCommon.EProductDetailProcessState.PROGRESS_IMPORT) {
			return StoreCommon.EProductProcessState.INSTALLING;
		}
		return StoreCommon.EProductProcessState.NOAVAIBLE;
	}

	/**
	 * Keys for _listeners; NOTIFICATION_VIEW is also the key this service uses to register its own
	 * image receiver with WebImagesCache.
	 */
	public static enum EListenerId {
		NONE, LIST_FEATURED_OFFERS, LIST_FEATURED_POPULAR, LIST_FEATURED_NEWS, LIST_LESSONS_OTHER, LIST_LESSONS_PHONICS, LIST_LESSONS_PHRASES, LIST_LESSONS_STORIES, LIST_LESSONS_WORDS, LIST_COURSES, LIST_UPDATES, LIST_DOWNLOADS_ALL, LIST_DOWNLOADS_ACTIVE, DETAIL_VIEW, NOTIFICATION_VIEW
	};

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Broadcast listeners
	private BroadcastReceiver _receiver;

	/**
	 * ProgressListener looks results up with values()[msg.arg1], so arg1 0 means Succeed, 1 Failed
	 * and 2 Canceled; reordering these constants changes what the import results mean.
	 */
	public enum EActionResult {
		Succeed, Failed, Canceled
	};

	/**
	 * Handles messages from the import service. what -1 is progress, with the product id in obj
	 * and the percent in arg1. what -2 is the final result, with the EActionResult ordinal in arg1
	 * and, on failure, a code in arg2. Any exception is swallowed, and the message is then
	 * reported as not handled.
	 */
	private class ProgressListener implements Callback {
		@Override
		public boolean handleMessage(Message msg) {
			try {
				String productId = null;
				ProductProcessingItem item = null;
				if (msg.what == -1) {
					productId = (String) msg.obj;
					item = getProcessedProductById(productId);
					if (item != null) {
						notificationSendProgress(item, EProductDetailProcessState.PROGRESS_IMPORT, EProgress.PERCENTAGE, 1, msg.arg1);
					}
					return true;
				} else if (msg.what == -2) {
					productId = (String) msg.obj;
					EActionResult result = EActionResult.values()[msg.arg1];
					item = getProcessedProductById(productId);

					Builder notification = null;
					String statusMessage = null;
					switch (result) {
						case Succeed:
							// The item is taken out of the queue first. The local item reference
							// stays valid, so the notification and the receipt token can still be
							// read from it afterwards.
							finishImportProduct(productId);
							notification = getNotificationImportSuccess(item);
							if (notification != null) {
								Notification builtNotification = notification.getNotification();
								// Auto-cancel makes the notification disappear when tapped; it is
								// also stored so that notificationReset and late icon loads can
								// still find it.
								builtNotification.flags = builtNotification.flags | Notification.FLAG_AUTO_CANCEL;
								NotificationEntry notificationEntry = new NotificationEntry(item.getNotificationId(), builtNotification, item.getProductMain()
										.getImageUrl());
								_notificationsImportComplete.put(productId, notificationEntry);
								notificationSend(item.getNotificationId(), builtNotification);
							}

							sendDownloadResult(productId, EStoreDownloadResult.Success, item.get_receiptToken());

							break;
						case Failed:
							// -1 and -3 have their own messages; any other code gets the
							// unknown-error text. Each case reports ErrorWithImport to the server.
							int serverCode = msg.arg2;
							switch (serverCode) {
								case -1:
									statusMessage = getString(R.string.feature_not_valid);
									sendDownloadResult(productId, EStoreDownloadResult.ErrorWithImport, item.get_receiptToken());
									Log.v("LRTA", "Import failed: FeaturesNotValidException");
									break;
								case -3:
									statusMessage = getString(R.string.exception_file_is_corrupt);
									sendDownloadResult(productId, EStoreDownloadResult.ErrorWithImport, item.get_receiptToken());
									Log.v("LRTA", "Import failed: ReadFileException");
									break;
								default:
									statusMessage = getString(R.string.unknown_error);
									Log.v("LRTA", "Import failed: unknown error");
									sendDownloadResult(productId, EStoreDownloadResult.ErrorWithImport, item.get_receiptToken());
									break;
							}
							failedImportProduct(productId, statusMessage);
							notification = getNotificationImportFailed(item);
							if (notification != null) {
								Notification builtNotification = notification.getNotification();
								builtNotification.flags = builtNotification.flags | Notification.FLAG_AUTO_CANCEL;
								NotificationEntry notificationEntry = new NotificationEntry(item.getNotificationId(), builtNotification, item.getProductMain()
										.getImageUrl());
								_notificationsImportComplete.put(productId, notificationEntry);
								notificationSend(item.getNotificationId(), builtNotification);
							}
							break;
						case Canceled:
							cancelProcessProduct(productId, getString(R.string.sucessfully_canceled), EStoreDownloadResult.CancelledByUserDuringDownload);
							sendDownloadResult(productId, EStoreDownloadResult.CancelledByUserDuringImport, item.get_receiptToken());

							break;
					}
					return true;
				}
			} catch (Exception ex) {
			}
			return false;
		}
	}

	/**
	 * The receiver is registered on the application context and not on the service, and it serves
	 * every action in the filter at the end of this method. The actions arrive from the
	 * notifications, from SARequestService and from DownloadHelper.
	 */
	private void attachReciever() {
		final GettingProductsHelper obj = this;
		_receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// A notification the user dismissed turns off further notifications for that item,
				// so getNotificationProgress returns null for it from then on.
				if (intent.getAction().equals("NotificationDelete")) {
					obj.notificationDelete(intent);
				} else if (intent.getAction().equals("NotificationOpen")) {
					IntentNotificationOpen ino = new IntentNotificationOpen(intent);
					String prodcutId = ino.getId();

					ProductEntity product = ProviderProduct.getCachedProducts().get(prodcutId);
					_notificationsImportComplete.remove(prodcutId);
					if (product != null) {
						GettingProductsHelper.openProduct(product, "Notification");
					}
				} else {
					String productId = intent.getStringExtra("SARequestName");
					ProductProcessingItem item = null;
					// The request was named by the product id, so that id also finds the cached
					// response. Only the first link of each item is used. The billing product is
					// cleared so that a later addProductToProcess requests links and does not
					// start another purchase. Setting CONVERSATION_FINISH moves the item to
					// DOWNLOADING before the download is added. Items without an OK status or
					// without links are cancelled and explained in a dialog.
					if (action.contains("SARequestFinished_")) {
						SAResponsePurchasedContent respone = (SAResponsePurchasedContent) SARequestService.getInstance().getCachedResponse().get(productId);
						if (respone != null) {
							for (SAPurchasedContent purchasedItem : respone.getItems()) {
								if (purchasedItem.getProductId() == null) {
									continue;
								}

								if (purchasedItem.statusIsOk() && purchasedItem.getLinks().size() != 0) {
									item = getProcessedProductById(purchasedItem.getProductId());

									if (item != null) {
										try {
											if (activeProductsCount() > 1) {
												notificationSendAction(item, getString(R.string.waiting_in_queue), android.R.drawable.stat_sys_download, R.string.downloading_with_text);
											} else {
												notificationSendAction(item, getString(R.string.processing), android.R.drawable.stat_sys_download, R.string.downloading_with_text);
											}

											if (item.getProductMain() != null) {
												item.getProductMain().setBillingProduct(null);
											}
											// The receipt token is kept on the item, so every
											// later sendDownloadResult for this product passes it
											// along.
											item.set_receiptToken(respone.getToken());

											String linkToDownload = purchasedItem.getLinks().get(0);
											setProductContentLink(purchasedItem.getProductId(), linkToDownload);
											String fn = FilenameUtils.getName(linkToDownload);
											String storeDestination = FilenameUtils.concat(Pathes.getCacheDir(), fn);
											setProductState(item.getProductMain().getProductId(), EProductDetailProcessState.CONVERSATION_FINISH, true);
											DownloadHelper.get_sharedInstance().addToDownload(productId, linkToDownload, storeDestination, false);
										} catch (Exception ex) {
										}
									}
								} else {
									GettingProductsHelper.getInstance().cancelProcessProduct(purchasedItem.getProductId(), "", EStoreDownloadResult.CancelledByUserDuringDownload);
									showPurchaseMessage(purchasedItem._statusInfo, purchasedItem._statusButtonTitle, purchasedItem._statusButtonUrl);
								}
							}
						}
					} else if (action.contains("SARequestFailed_") || action.contains("SARequestFailed_")) {
						// An action ending in "HideMessage" passes an empty message, so the
						// cancellation shows no toast.
						GettingProductsHelper.getInstance().cancelProcessProduct(productId,
								action.contains("SARequestFailed_HideMessage") ? "" : getString(R.string.failed_connect_to_server),
								EStoreDownloadResult.CancelledByUserDuringDownload);
					} else if (action.compareTo("DOWNLOAD_FAILED") == 0) {
						try {
							item = getProcessedProductById(intent.getStringExtra("id"));
						} catch (Exception ex) {
						}
						if (item != null) {
							EProductDetailProcessState state = null;
							String message = null;
							String networkMessage = null;
							Builder notification = null;
							EStoreDownloadResult downloadResult = EStoreDownloadResult.CancelledByUserDuringDownload;
							// Code 1 means no space: the item fails and NoSpace is reported. Code
							// 2 means a lost connection: the notification shows the paused state
							// and the item stays queued, so networkStateChanged adds the download
							// again later. Any other code fails the item with a general message.
							int code = intent.getIntExtra("error", 0);
							if (code == 1) {
								networkMessage = getString(R.string.not_enough_space_for_download_detail);
								message = getString(R.string.not_enough_space_for_download);
								state = EProductDetailProcessState.DOWNLOAD_FAIL;
								downloadResult = EStoreDownloadResult.NoSpace;
							} else if (code == 2) {
								networkMessage = getString(R.string.failed_due_to_internet_connection);
								message = getString(R.string.failed_due_to_connection);
								state = EProductDetailProcessState.PROGRESS_DOWNLOADING;
								notificationSendProgress(item, state, EProgress.PAUSE, 1, 0);
							} else {
								networkMessage = getString(R.string.download_failed);
								message = getString(R.string.download_failed);
								state = EProductDetailProcessState.DOWNLOAD_FAIL;
							}

							// Only failures are cancelled and given an error notification; a
							// paused download is left in the queue.
							if (state == EProductDetailProcessState.DOWNLOAD_FAIL) {
								setProductState(item.getProductId(), state, true);
								GettingProductsHelper.getInstance().cancelProcessProduct(item.getProductId(), networkMessage, downloadResult);
								notification = getNotificationDownloadingFailed(item, message);
								if (notification != null) {
									Notification builtNotification = notification.getNotification();
									builtNotification.flags = builtNotification.flags | Notification.FLAG_AUTO_CANCEL;
									NotificationEntry notificationEntry = new NotificationEntry(item.getNotificationId(), builtNotification, item.getProductMain()
											.getImageUrl());
									_notificationsImportComplete.put(item.getProductMain().getId(), notificationEntry);
									notificationSend(item.getNotificationId(), builtNotification);
								}
							}
						}
					} else if (action.compareTo("DOWNLOAD_PROCENTAGE") == 0) {
						item = getProcessedProductById(intent.getStringExtra("id"));
						if (item != null) {
							// The defaults are a total of 1 and a current value of 0, so a
							// broadcast without these extras shows an empty bar and never divides
							// by a zero total.
							int total = intent.getIntExtra("total", 1);
							int current = intent.getIntExtra("current", 0);

							notificationSendProgress(item, EProductDetailProcessState.PROGRESS_DOWNLOADING, EProgress.DATA, total, current);
						}
					} else if (action.compareTo("DOWNLOAD_FINISH") == 0) {
						// Download is finished
						item = getProcessedProductById(intent.getStringExtra("id"));
						// DOWNLOAD_FINISH moves the item to INSTALLING and saves it, so a restart
						// resumes the import from the cached file. The import starts only while
						// DownloadHelper still has the finished item.
						if (item != null) {
							notificationSendAction(item, getString(R.string.importing), R.drawable.stat_store_import, R.string.importing_with_text);
							notificationSendProgress(item, EProductDetailProcessState.PROGRESS_IMPORT, EProgress.INDETERMINATE, 0, 0);
							String id = item.getProductId();
							setProductState(id, EProductDetailProcessState.DOWNLOAD_FINISH, true);
							DownloadItem downloaded = DownloadHelper.get_sharedInstance().getActiveItem(id);
							if (downloaded != null) {
								importProduct(item, downloaded.getDestination());
							}
						}
					}
				}
			}
		};

		// Filter
		IntentFilter filter = new IntentFilter();
		// Only PurchaseContent results are received, because the request type is part of the
		// action name.
		filter.addAction("SARequestFinished_".concat(String.valueOf(SARequestService.ESARequestType.PurchaseContent.value)));
		filter.addAction("SARequestFailed_".concat(String.valueOf(SARequestService.ESARequestType.PurchaseContent.value)));
		filter.addAction("DOWNLOAD_FINISH");
		filter.addAction("DOWNLOAD_FAILED");
		filter.addAction("DOWNLOAD_PROCENTAGE");
		filter.addAction("NotificationDelete");
		filter.addAction("ActivityDialogBroadcast");
		filter.addAction("NotificationOpen");

		ContextHelper.getApplicationContext().registerReceiver(_receiver, filter);
	}

	/**
	 * Show product purchase message
	 * 
	 * @param messageMsg
	 *            Status message
	 */
	private void showPurchaseMessage(String messageMsg, String buttonTitleMsg, final String buttonUrl) {
		String id = ContextHelper.getApplicationContext().getString(R.string.error_occurred_process_product);
		String message = messageMsg != null && !messageMsg.isEmpty() ? messageMsg : id;
		String btnTitle = buttonTitleMsg != null && !buttonTitleMsg.isEmpty() ? buttonTitleMsg : ContextHelper.getApplicationContext().getString(R.string.ok);

		AlertDialog.Builder builder = new AlertDialog.Builder(ContextHelper.getApplication().getCurrentActivity());

		builder.setMessage(message).setPositiveButton(btnTitle, new OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// send to url
				if (buttonUrl != null && !buttonUrl.isEmpty()) {
					Intent action = new Intent(Intent.ACTION_VIEW, Uri.parse(buttonUrl));
					if (IntentHelper.isIntentAvailable(ContextHelper.getApplication().getCurrentActivity(), action)) {
						action.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ContextHelper.getApplication().getCurrentActivity().startActivity(action);
					}
				}
			}
		});
		builder.show();
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Notify
	private static SimpleDateFormat getFormatLocal() {
		// A new formatter on every call, set to the device's current time zone, for the time shown
		// on the final notifications.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		sdf.setTimeZone(Calendar.getInstance().getTimeZone());
		return sdf;
	}

	/**
	 * Final success and failure notifications by product id. They are kept after the item leaves
	 * the queue, so they can be cancelled together and can still receive a late icon.
	 */
	private final Map<String, NotificationEntry> _notificationsImportComplete = new HashMap<String, NotificationEntry>();

	/**
	 * Cancels every stored final notification and forgets them all; any error is swallowed.
	 */
	public static void notificationReset() {
		try {
			GettingProductsHelper producer = getInstance();
			if (producer != null && producer._notificationsImportComplete.size() > 0) {
				NotificationManager mNotificationManager = (NotificationManager) ContextHelper.getService(Context.NOTIFICATION_SERVICE);
				for (Entry<String, NotificationEntry> entry : producer._notificationsImportComplete.entrySet()) {
					mNotificationManager.cancel(entry.getValue().Id);
				}
				producer._notificationsImportComplete.clear();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Cancels and forgets one product's final notification; an unknown id does nothing.
	 */
	public static void notificationReset(String prodcutId) {
		GettingProductsHelper producer = getInstance();
		if (producer != null) {
			try {
				if (producer._notificationsImportComplete.size() > 0) {
					NotificationEntry notification = producer._notificationsImportComplete.get(prodcutId);
					if (notification != null) {
						NotificationManager mNotificationManager = (NotificationManager) ContextHelper.getService(Context.NOTIFICATION_SERVICE);
						mNotificationManager.cancel(notification.Id);
						producer._notificationsImportComplete.remove(prodcutId);
					}
				}
			} catch (Exception ex) {
			}
		}
	}

	private ResultReceiver _notificationImageReceiver = null;

	/**
	 * Created once and reused. Its Handler uses the Looper of the thread that first calls this.
	 * Results are matched to notifications by image URL and only the first match is updated.
	 * Queued items are searched first, and stored final notifications are searched only when the
	 * queue is empty.
	 */
	private ResultReceiver notificationGetImageReceiver() {
		if (_notificationImageReceiver == null) {
			_notificationImageReceiver = new ResultReceiver(new Handler()) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					super.onReceiveResult(resultCode, resultData);
					if (resultData.getInt("what") != NOTIFICATION_ICON_LISTENER)
						return;
					String url = resultData.getString("url");
					GettingProductsHelper producer = GettingProductsHelper.getInstance();
					ArrayList<ProductProcessingItem> items = producer.getProcessedProducts();
					if (items.size() > 0) {
						for (ProductProcessingItem item : items) {
							SAProductMain main = item.getProductMain();
							if (url.equals(main.getImageUrl())) {
								NotificationManager mNotificationManager = (NotificationManager) ContextHelper.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
								Notification notif = item.getCurrentNotification().getNotification();
								notif.contentView.setImageViewBitmap(R.id.notification_image, WebImagesCache.fetchScaledImage(main.getImageUrl(), 100, 100));
								mNotificationManager.notify(item.getNotificationId(), notif);
								break;
							}
						}
					} else {
						try {
							if (GettingProductsHelper.this._notificationsImportComplete.size() > 0) {
								for (NotificationEntry notif : GettingProductsHelper.this._notificationsImportComplete.values()) {
									if (url.equals(notif.ImageUrl)) {
										NotificationManager mNotificationManager = (NotificationManager) ContextHelper.getApplicationContext().getSystemService(
												Context.NOTIFICATION_SERVICE);
										notif.Notification.contentView.setImageViewBitmap(R.id.notification_image, WebImagesCache.fetchScaledImage(url, 100, 100));
										mNotificationManager.notify(notif.Id, notif.Notification);
										break;
									}
								}
							}
						} catch (Exception ex) {
						}
					}
				}
			};
		}
		return _notificationImageReceiver;
	}

	/**
	 * The image-receiver registration happens at most once, under NOTIFICATION_VIEW. The fetch
	 * passes the generic store icon and this service's listener id; when the real image arrives
	 * later, the receiver above puts it into the notification.
	 */
	private Bitmap notificationGetImage(ProductProcessingItem item) {
		Bitmap bitmap = null;
		if (item.getProductMain() != null) {
			if (!WebImagesCache.containsListener(EListenerId.NOTIFICATION_VIEW)) {
				WebImagesCache.addListener(EListenerId.NOTIFICATION_VIEW, notificationGetImageReceiver());
			}
			bitmap = WebImagesCache.fetchScaledImage(item.getProductMain().getImageUrl(), 100, 100, R.drawable.icon_store_generic, NOTIFICATION_ICON_LISTENER);
		}
		return bitmap;
	}

	/**
	 * Records the progress as the item's state without the plain notify and without saving, then
	 * sends the listeners a bundle with total, current and the EProgress ordinal as "what".
	 * PERCENTAGE shows for example 42 as "42%" on a bar out of 100. DATA shows the values in MB
	 * with one decimal on a bar of max. INDETERMINATE clears the text and spins the bar. PAUSE
	 * changes only the texts.
	 */
	private void notificationSendProgress(ProductProcessingItem item, EProductDetailProcessState processState, EProgress state, int max, int value) {
		EntryProductStateProgress stateItem = EntryProductStateProgress.create(processState, max, value, state);
		setProductState(item.getProductId(), stateItem, false);

		Bundle data = new Bundle();
		data.putInt("total", max);
		data.putInt("current", value);
		data.putInt("what", state.ordinal());
		notifyExternalListeners(processState, data, item.getProductId());

		String caption = state == EntryProductStateProgress.EProgress.PERCENTAGE ? getString(R.string.importing_with_text) : getString(R.string.downloading_with_text);
		Notification.Builder notification = getNotificationProgress(item, caption);
		if (notification == null) {
			return;
		}
		Notification notif = notification.getNotification();

		switch (state) {
			case INDETERMINATE:
				notif.contentView.setTextViewText(R.id.store_precess_state_value, "");
				notif.contentView.setProgressBar(R.id.store_precess_progressbar, 0, 0, true);
				break;

			case PERCENTAGE:
				notif.contentView.setTextViewText(R.id.store_precess_state, getString(R.string.importing));
				notif.contentView.setTextViewText(R.id.store_precess_state_value, String.format("%d%s", value, "%"));
				notif.contentView.setProgressBar(R.id.store_precess_progressbar, 100, value, false);
				break;
			case DATA:
				notif.contentView.setTextViewText(R.id.store_precess_state, getString(R.string.downloading));
				String txt = getString(R.string.MB);
				float div = Common.BYTES_IN_MB;
				// Both values are divided by Common.BYTES_IN_MB as floats, so the text has a
				// fraction even when the byte counts are whole numbers.
				notif.contentView.setTextViewText(R.id.store_precess_state_value, String.format("%.1f/%.1f %s", value / div, max / div, txt));
				notif.contentView.setProgressBar(R.id.store_precess_progressbar, max, value, false);
				break;
			case PAUSE:
				notif.contentView.setTextViewText(R.id.store_precess_state, getString(R.string.paused_due_connection));
				notif.contentView.setTextViewText(R.id.store_precess_state_value, "");
				break;
		}

		notificationSend(item.getNotificationId(), notification.getNotification());
	}

	/**
	 * A caption of 0 or less gives an empty ticker prefix, and an icon of 0 or less keeps the
	 * current small icon. The ticker text only takes effect when this call creates the item's
	 * builder.
	 */
	private void notificationSendAction(ProductProcessingItem item, String action, int icon, int caption) {
		Notification.Builder notification = getNotificationProgress(item, caption > 0 ? getString(caption) : "");

		if (notification == null) {
			return;
		}

		if (icon > 0) {
			notification.setSmallIcon(icon);
		}
		Notification notif = notification.getNotification();
		notif.contentView.setTextViewText(R.id.store_precess_state, action);
		notificationSend(item.getNotificationId(), notif);
	}

	/**
	 * Returns null for a missing item or one whose notification was dismissed. Otherwise it reuses
	 * the builder stored on the item, so the ticker, the title and the pending intents are set
	 * only on first creation.
	 */
	private Notification.Builder getNotificationProgress(ProductProcessingItem item, String tickerPrefix) {
		Builder builder = null;
		if (item == null || !item.isNotificationEnabled()) {
			return builder;
		}
		builder = item.getCurrentNotification();
		if (builder != null) {
			return builder;
		}
		Context context = ContextHelper.getApplicationContext();

		builder = new Notification.Builder(context);

		RemoteViews caption = new RemoteViews(context.getPackageName(), R.layout.layout_store_notification_download);

		caption.setImageViewBitmap(R.id.notification_image, notificationGetImage(item));

		caption.setTextViewText(R.id.store_precess_productname, item.getProductMain() == null ? item.getProductId() : item.getProductMain().getTitle());

		builder.setTicker(item.getProductMain() != null ? String.format("%s \"%s\"...", tickerPrefix, item.getProductMain().getTitle()) : tickerPrefix);
		builder.setSmallIcon(android.R.drawable.stat_sys_download);
		builder.setContent(caption);
		builder.setDefaults(Notification.DEFAULT_LIGHTS);
		PendingIntent deleteIntent = notificationGetDeleteIntent(context, item);
		builder.setDeleteIntent(deleteIntent);
		PendingIntent notificationIntent = notificationGetOpenStoreIntent(context);
		builder.setContentIntent(notificationIntent);

		item.setCurrentNotification(builder);

		return builder;
	}

	/**
	 * Sends with no tag; the item's notification id alone identifies the notification.
	 */
	private void notificationSend(int id, Notification notification) {
		notificationSend(null, id, notification);
	}

	private void notificationSend(String tag, int id, Notification notification) {
		NotificationManager mNotificationManager = (NotificationManager) ContextHelper.getService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(tag, id, notification);
	}

	/**
	 * Opens the store on its active-downloads tab. Every download notification gets this same
	 * pending intent, with request code 0.
	 */
	private PendingIntent notificationGetOpenStoreIntent(Context context) {
		IntentHomeViaNotification intent = new IntentHomeViaNotification("store", EDeferredAction.OPEN_STORE);
		intent.setStoreTab(EStoreTabs.Downloads_Active);
		return PendingIntent.getActivity(context, 0, intent.getRealIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private PendingIntent notificationGetDeleteIntent(Context context, ProductProcessingItem item) {
		Intent deleteIntent = new IntentNotificationDelete(item.getProductMain().getProductId()).getRealIntent();
		// One pending intent per notification: with one action for all, only the request code keeps their ids apart.
		return PendingIntent.getBroadcast(context, item.getNotificationId(), deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Opens this product through the home screen's deferred action; the intent carries the product
	 * id both as its name and as the id to open.
	 */
	private PendingIntent notificationGetOpenProductIntent(Context context, ProductProcessingItem item) {
		String id = item.getProductMain().getProductId();
		IntentHomeViaNotification intentOpen = new IntentHomeViaNotification(id, EDeferredAction.OPEN_PRODUCT);
		intentOpen.setOpenProductId(id);
		return PendingIntent.getActivity(context, 0, intentOpen.getRealIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * A null item does nothing; otherwise the notification with the item's id is cancelled.
	 */
	private void notificationCancel(ProductProcessingItem ppi) {
		if (ppi == null)
			return;

		NotificationManager mNotificationManager = (NotificationManager) ContextHelper.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(ppi.getNotificationId());
	}

	/**
	 * The dismissal only turns off later notifications for the item; the item keeps its place in
	 * the queue.
	 */
	private void notificationDelete(Intent intent) {
		IntentNotificationDelete inotif = new IntentNotificationDelete(intent);
		String id = inotif.getId();
		ProductProcessingItem item = getProcessedProductById(id);
		if (item != null) {
			item.disableNotification();
		}
	}

	/**
	 * Always builds a new builder and stores it on the item, replacing the progress builder.
	 * Tapping the notification opens the imported product, and the delete intent still turns off
	 * later notifications for the item.
	 */
	private Notification.Builder getNotificationImportSuccess(ProductProcessingItem item) {
		Builder builder = null;
		if (item == null) {
			return builder;
		}
		Context context = ContextHelper.getApplicationContext();

		builder = new Notification.Builder(context);

		RemoteViews caption = new RemoteViews(context.getPackageName(), R.layout.layout_store_notification_import);

		caption.setImageViewBitmap(R.id.notification_image, notificationGetImage(item));

		caption.setTextViewText(R.id.store_precess_productname, item.getProductMain() == null ? item.getProductId() : item.getProductMain().getTitle());

		caption.setTextViewText(R.id.store_caption, getString(R.string.successfully_imported));
		caption.setTextViewText(R.id.notification_time, getFormatLocal().format(new Date()));
		caption.setImageViewResource(R.id.notification_image_small, R.drawable.stat_store_import);

		builder.setTicker(item.getProductMain() != null ? String.format("%s \"%s\"", getString(R.string.successfully_imported), item.getProductMain().getTitle()) : getString(R.string.successfully_imported));
		builder.setSmallIcon(R.drawable.stat_store_import);
		builder.setContent(caption);
		builder.setDefaults(Notification.DEFAULT_LIGHTS);
		PendingIntent deleteIntent = notificationGetDeleteIntent(context, item);
		builder.setDeleteIntent(deleteIntent);

		PendingIntent notificationIntent = notificationGetOpenProductIntent(context, item);
		builder.setContentIntent(notificationIntent);

		item.setCurrentNotification(builder);

		return builder;
	}

	/**
	 * Reuses the item's builder when there is one and replaces its content with the failure
	 * layout; tapping it opens the store.
	 */
	private Notification.Builder getNotificationImportFailed(ProductProcessingItem item) {
		Builder builder = null;
		if (item == null) {
			return builder;
		}
		Context context = ContextHelper.getApplicationContext();

		if (item.getCurrentNotification() != null) {
			builder = item.getCurrentNotification();
		} else {
			builder = new Notification.Builder(context);
		}

		RemoteViews caption = new RemoteViews(context.getPackageName(), R.layout.layout_store_notification_import);

		caption.setImageViewBitmap(R.id.notification_image, notificationGetImage(item));

		caption.setTextViewText(R.id.store_precess_productname, item.getProductMain() == null ? item.getProductId() : item.getProductMain().getTitle());

		caption.setTextViewText(R.id.store_caption, getString(R.string.import_failed));
		caption.setTextViewText(R.id.notification_time, getFormatLocal().format(new Date()));
		caption.setImageViewResource(R.id.notification_image_small, android.R.drawable.stat_notify_error);
		builder.setTicker(item.getProductMain() != null ? String.format("%s \"%s\"", getString(R.string.import_failed), item.getProductMain().getTitle()) : getString(R.string.import_failed));
		builder.setSmallIcon(android.R.drawable.stat_notify_error);
		builder.setContent(caption);
		builder.setDefaults(Notification.DEFAULT_LIGHTS);
		PendingIntent deleteIntent = notificationGetDeleteIntent(context, item);
		builder.setDeleteIntent(deleteIntent);

		PendingIntent notificationIntent = PendingIntent.getActivity(context, 0, new IntentStore().getRealIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(notificationIntent);

		item.setCurrentNotification(builder);

		return builder;
	}

	/**
	 * Same as the import failure notification, but the caption shows the download error message
	 * passed in and the ticker says the download failed.
	 */
	private Notification.Builder getNotificationDownloadingFailed(ProductProcessingItem item, String message) {
		Builder builder = null;
		if (item == null) {
			return builder;
		}
		Context context = ContextHelper.getApplicationContext();

		if (item.getCurrentNotification() != null) {
			builder = item.getCurrentNotification();
		} else {
			builder = new Notification.Builder(context);
		}

		RemoteViews caption = new RemoteViews(context.getPackageName(), R.layout.layout_store_notification_import);

		caption.setImageViewBitmap(R.id.notification_image, notificationGetImage(item));

		caption.setTextViewText(R.id.store_precess_productname, item.getProductMain() == null ? item.getProductId() : item.getProductMain().getTitle());

		caption.setTextViewText(R.id.store_caption, message);
		caption.setTextViewText(R.id.notification_time, getFormatLocal().format(new Date()));
		caption.setImageViewResource(R.id.notification_image_small, android.R.drawable.stat_notify_error);
		builder.setTicker(item.getProductMain() != null ? String.format("%s \"%s\"", getString(R.string.download_failed), item.getProductMain().getTitle()) : getString(R.string.download_failed));
		builder.setSmallIcon(android.R.drawable.stat_notify_error);
		builder.setContent(caption);
		builder.setDefaults(Notification.DEFAULT_LIGHTS);
		PendingIntent deleteIntent = notificationGetDeleteIntent(context, item);
		builder.setDeleteIntent(deleteIntent);

		PendingIntent notificationIntent = PendingIntent.getActivity(context, 0, new IntentStore().getRealIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(notificationIntent);

		item.setCurrentNotification(builder);

		return builder;
	}

	/**
	 * Wraps a plain state in an EntryProductState without progress data.
	 */
	private void setProductState(String productId, EProductDetailProcessState processState, boolean notify) {
		EntryProductState item = new EntryProductState(processState);
		setProductState(productId, item, notify);
	}

	/**
	 * Always stores the state for getProductState and notifies listeners only when asked. Only the
	 * six milestone states reach updateProductStateValue and may be saved. Progress, FINISH,
	 * FAILED, IMPORT_FINISH and DOWNLOAD_FAIL stay in memory only; for example,
	 * PROGRESS_DOWNLOADING from notificationSendProgress is never written to the file.
	 */
	private void setProductState(String productId, EntryProductState item, boolean notify) {
		_stateEntries.put(productId, item);
		EProductDetailProcessState processState = item.getState();
		if (notify) {
			notifyExternalListeners(processState, new Bundle(), productId);
		}
		if (processState == EProductDetailProcessState.CONVERSATION_BEGIN || processState == EProductDetailProcessState.BEGIN
				|| processState == EProductDetailProcessState.CONVERSATION_FINISH || processState == EProductDetailProcessState.DOWNLOAD_BEGIN
				|| processState == EProductDetailProcessState.DOWNLOAD_FINISH || processState == EProductDetailProcessState.IMPORT_BEGIN) {
			updateProductStateValue(productId, processState, item);
		}
	}

	/**
	 * Puts the product id into the given bundle, then sends the state's value as the result code
	 * to each receiver that is still reachable; collected receivers are skipped and stay in the
	 * map.
	 */
	private void notifyExternalListeners(EProductDetailProcessState state, Bundle params, String productId) {
		params.putString("id", productId);
		for (SoftReference<ResultReceiver> receiver : _listeners.values()) {
			ResultReceiver res = receiver.get();
			if (res != null) {
				res.send(state.value, params);
			}

		}
	}

	/**
	 * Handed out by onBind; gives bound clients the running service itself.
	 */
	public class GettingProductHelperBinder extends Binder {
		public GettingProductsHelper getServerInstance() {
			return GettingProductsHelper.this;
		}
	}
}
