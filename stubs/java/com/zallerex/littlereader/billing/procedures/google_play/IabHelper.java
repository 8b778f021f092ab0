// Stand-in for the Google Play in-app billing helper (IabHelper, with the app's changes): no store is reached.
// It answers unpaid: setup succeeds, nothing is owned or priced, every purchase flow ends without a purchase.
package com.zallerex.littlereader.billing.procedures.google_play;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers come back on the main looper, after the call that asked for them has returned, as they would
 * from the store. What the store knows (owned purchases, product details) is empty; only a test may fill
 * it, through the *ForTest methods.
 */
public class IabHelper
{
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	private static final String TAG = "IabHelper";

	// The store's side: owned purchases and product details, by sku. Empty unless a test fills them.
	private static final Map<String, Purchase> _ownedPurchases = new LinkedHashMap<String, Purchase>();
	private static final Map<String, BillingProduct> _productDetails = new LinkedHashMap<String, BillingProduct>();

	private final Handler _handler = new Handler(Looper.getMainLooper());
	private boolean _setupDone;
	private boolean _disposed;
	private boolean _debugLog;

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info, Activity activity);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnConsumeMultiFinishedListener
	{
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	/** The key would check the store's signed answers; there are none here, so it is not kept. */
	public IabHelper(Context context, String base64PublicKey)
	{
	}

	public void enableDebugLogging(boolean enable)
	{
		_debugLog = enable;
	}

	/**
	 * Setup always succeeds here without binding to anything. Google's IabHelper binds to the Play
	 * billing service and can report that billing is unavailable.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		_setupDone = true;
		deliver(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public boolean isSetupDone()
	{
		return _setupDone;
	}

	/** Pending answers are dropped; the helper is not used again. */
	public void dispose()
	{
		_disposed = true;
		_setupDone = false;
		_handler.removeCallbacksAndMessages(null);
	}

	/** The inventory is read when the answer is delivered. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
	{
		deliver(new Runnable()
		{
			@Override
			public void run()
			{
				Map<String, BillingProduct> skuMap = new LinkedHashMap<String, BillingProduct>();
				Map<String, Purchase> purchaseMap;
				synchronized (IabHelper.class)
				{
					purchaseMap = new LinkedHashMap<String, Purchase>(_ownedPurchases);
					for (String sku : purchaseMap.keySet())
					{
						BillingProduct details = _productDetails.get(sku);
						skuMap.put(sku, details != null ? details : new BillingProduct(null, sku, null, null, null));
					}
				}
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory(skuMap, purchaseMap));
			}
		});
	}

	/** Each given purchase is consumed: it is no longer owned. */
	public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener)
	{
		deliver(new Runnable()
		{
			@Override
			public void run()
			{
				List<IabResult> results = new ArrayList<IabResult>();
				for (Purchase purchase : purchases)
				{
					synchronized (IabHelper.class)
					{
						_ownedPurchases.remove(purchase.getSku());
					}
					results.add(new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku(), purchase.getSku()));
				}
				listener.onConsumeMultiFinished(purchases, results);
			}
		});
	}

	/**
	 * No purchase screen exists, so nothing is bought: an owned sku answers "already owned" (as the store
	 * does), any other sku "item unavailable", without a purchase.
	 */
	public void launchPurchaseFlow(final Activity activity, final String sku, int requestCode, final OnIabPurchaseFinishedListener listener, String extraData)
	{
		deliver(new Runnable()
		{
			@Override
			public void run()
			{
				boolean owned;
				synchronized (IabHelper.class)
				{
					owned = _ownedPurchases.containsKey(sku);
				}
				IabResult result = owned ? new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned", sku)
						: new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Item unavailable", sku);
				listener.onIabPurchaseFinished(result, null, activity);
			}
		});
	}

	/** No purchase screen is started for a result, so no activity result belongs to the helper. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity)
	{
		return false;
	}

	/** Details of the asked skus that the store knows, in the asked order. */
	public List<BillingProduct> getDetailsInfo(ArrayList<String> skus)
	{
		List<BillingProduct> products = new ArrayList<BillingProduct>();
		synchronized (IabHelper.class)
		{
			for (String sku : skus)
			{
				BillingProduct details = _productDetails.get(sku);
				if (details != null)
					products.add(details);
			}
		}
		return products;
	}

	private void deliver(final Runnable answer)
	{
		_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (_disposed)
					return;
				if (_debugLog)
					Log.d(TAG, "answer delivered");
				answer.run();
			}
		});
	}

	//********************** For tests only: nothing in the app calls these **********************//

	/** The store's account owns the sku, with the given purchase token. */
	public static synchronized void setOwnedPurchaseForTest(String sku, String token)
	{
		_ownedPurchases.put(sku, new Purchase(sku, token));
	}

	/** The store knows (and prices) the product. */
	public static synchronized void setProductDetailsForTest(BillingProduct product)
	{
		_productDetails.put(product.getProductId(), product);
	}

	/** Back to the unpaid store: nothing owned, nothing priced. */
	public static synchronized void clearForTest()
	{
		_ownedPurchases.clear();
		_productDetails.clear();
	}
}
