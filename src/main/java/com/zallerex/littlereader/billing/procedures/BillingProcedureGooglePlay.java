/*
 * Runs billing through Google Play via IabHelper. start creates the helper and begins setup. A
 * successful setup triggers an inventory query, whose listener caches the known SKUs for
 * isProductInInventory. buyProduct launches the purchase flow, handleActivityResult forwards the
 * returning activity result to the helper, and the purchase listener reports the outcome through
 * the base class and refreshes the inventory. mHelper is the shared state: null means not started,
 * stopped or failed setup. Public calls that find it unusable restart setup and return an empty or
 * failed answer.
 */
package com.zallerex.littlereader.billing.procedures;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zallerex.littlereader.billing.BillingProcedure;
import com.zallerex.littlereader.billing.EBillingProcedure;
import com.zallerex.littlereader.billing.procedures.google_play.BillingProduct;
import com.zallerex.littlereader.billing.procedures.google_play.IabHelper;
import com.zallerex.littlereader.billing.procedures.google_play.IabResult;
import com.zallerex.littlereader.billing.procedures.google_play.Inventory;
import com.zallerex.littlereader.billing.procedures.google_play.Purchase;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereaderandroid.R;

import java.util.ArrayList;
import java.util.List;

public class BillingProcedureGooglePlay extends BillingProcedure
{

    private final int REQUEST_CODE = 10001;
    /**
     * Set by resetInventory so the next inventory result also consumes every owned purchase. The
     * inventory listener clears it after each result.
     */
    private boolean _resetInventory;
    /**
     * SKUs from the last successful inventory query. It starts empty, so isProductInInventory
     * returns false until the first query completes.
     */
    private ArrayList<String> _inventoryProducts = new ArrayList<String>();
    /**
     * Product of the flow started by buyProduct. The purchase listener reports and logs under this
     * id.
     */
    private String _currentProductId;
    private IabHelper mHelper;

    // Assembled from several parts
    private final String base64EncodedPublicKey = ContextHelper.getB1() + ContextHelper.getB2() + "vUTS6yVf9HqPhLAjHcYTNdvIgblHJ9ntL+95UIOhdmX0KCyNfbhVioKnef6z4rVq7BqhH2zT3/u4lz8n3aK/UoNfVWnXD+" + _context.getString(R.string.asd) + "xBdlZfaYSBhxAmuzG9i8lbBivBSKFv3mOvBDMrHyN/W0jcty/ltQoYi2Ik+cHH9CD5M+NCYvXqMwIDAQAB";

    public BillingProcedureGooglePlay(Context context)
    {
        super(context);
    }

    //********************** Callbacks **********************//

    private IabHelper.OnIabSetupFinishedListener mSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener()
    {
        @Override
        public void onIabSetupFinished(IabResult result)
        {
            // A null result counts as success. On failure the helper is dropped, so later public
            // calls find it null and call start again.
            if (result == null || result.isSuccess())
            {
                // At this point, the helper is set up, and can start making API calls.
                if (mHelper != null) mHelper.queryInventoryAsync(mGotInventoryListener);
            }
            else
            {
                mHelper = null;
            }
        }
    };

    // Callback for when a purchase is finished
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info, Activity act)
        {
            // Results arriving after stop has cleared mHelper are ignored, including the
            // in-progress flag.
            if (mHelper != null)
            {
                _isPurchaseInActive = false;
                String message = "";
                boolean success = false;
                // Error codes only set a message. Success is set only for OK with a Purchase, or
                // for already-owned with a known SKU. Every other case is reported as canceled,
                // including OK without a Purchase and codes this switch does not name.
                switch (result.getResponse())
                {
                    case IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
                        message = "Billing unavailable";
                        break;
                    case IabHelper.BILLING_RESPONSE_RESULT_DEVELOPER_ERROR:
                        message = "Developer error";
                        break;
                    case IabHelper.BILLING_RESPONSE_RESULT_ERROR:
                        message = "Error";
                        break;
                    case IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
                    {
                        if (result!=null && result.getSku() != null && !result.getSku().isEmpty())
                        {
                            message = "Item already owned";
                            // An owned item is reported as free with no receipt, under the SKU
                            // from the result rather than _currentProductId, and then the
                            // inventory is refreshed.
                            BillingProcedureGooglePlay.super.sendPurchaseData(result.getSku(), null, true);
                            if (mHelper != null)
                                mHelper.queryInventoryAsync(mGotInventoryListener);
                            success = true;
                        }
                    }
                    break;
                    case IabHelper.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED:
                        message = "Item not owned";
                        break;
                    case IabHelper.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE:
                        message = "Item unavailable";
                        break;
                    case IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED:
                        message = "User Canceled";
                        break;
                    case IabHelper.BILLING_RESPONSE_RESULT_OK:
                    {
                        if (info != null)
                        {
                            message = "Ok";
                            success = true;

                            String transactionReceipt = info.getToken();
                            // The purchase token is sent as the receipt for the product recorded
                            // by buyProduct.
                            BillingProcedureGooglePlay.super.sendPurchaseData(_currentProductId, transactionReceipt, false);
                            if (mHelper != null)
                                mHelper.queryInventoryAsync(mGotInventoryListener);
                        }
                    }
                    break;
                }
                if (!success)
                {
                    BillingProcedureGooglePlay.super.sendPurchaseCanceled(message, _currentProductId);
                }
                // Message stays empty for unnamed codes, already-owned without a SKU, and OK
                // without a Purchase. Those are still broadcast as canceled but are not logged.
                if (message.compareTo("") != 0)
                    loggedToFlurry(_currentProductId, "Purchase finished", message);
            }
        }
    };

    // Listener that's called when we finish querying the items and subscriptions we own
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
    {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
            // A failed query or missing inventory keeps the previous _inventoryProducts.
            if (mHelper != null && result != null && result.isSuccess())
            {
                if (inventory != null)
                {
                    updateInventoryProducts(inventory);
                    if (_resetInventory)
                    {
                        _resetInventory = false;
                        // Consumes every owned purchase in one batch. Afterwards it shows a toast
                        // on the current activity and queries again so the cache matches. The flag
                        // is already cleared, so that second query does not consume again.
                        mHelper.consumeAsync(new ArrayList<Purchase>(inventory.getPurchaseMap().values()), new IabHelper.OnConsumeMultiFinishedListener()
                        {
                            @Override
                            public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results)
                            {
                                boolean success = true;
                                // Any single failed consume marks the whole reset as failed; an
                                // empty results list counts as success.
                                for (IabResult result : results)
                                {
                                    if (!result.isSuccess())
                                    {
                                        success = false;
                                        break;
                                    }
                                }
                                String text = success ? ("Reset Inventory success") : ("Reset Inventory failed");
                                Toast.makeText(ContextHelper.getApplication().getCurrentActivity(), text, Toast.LENGTH_LONG).show();
                                mHelper.queryInventoryAsync(mGotInventoryListener);
                            }
                        });
                    }
                }
            }
            // Cleared on every result, successful or not, so one reset request affects at most one
            // query.
            _resetInventory = false;
        }
    };

    private void updateInventoryProducts(Inventory inventory)
    {
        // The SKU map wins when present; the purchase map is used only without it. If both are
        // null, the old list is kept.
        if (inventory.getSkuMap() != null)
            _inventoryProducts = new ArrayList<String>(inventory.getSkuMap().keySet());
        else if (inventory.getPurchaseMap() != null)
            _inventoryProducts = new ArrayList<String>(inventory.getPurchaseMap().keySet());
    }

    //********************** Public Methods **********************//

    @Override
    public void buyProduct(Activity activity, String productId)
    {
        // Needs a helper whose setup is done. Otherwise the purchase is broadcast as canceled with
        // an empty message and setup is restarted, so a later attempt can succeed.
        if (mHelper != null && mHelper.isSetupDone())
        {
            _currentProductId = productId;
            loggedToFlurry(_currentProductId, "Purchase started", null);
            mHelper.launchPurchaseFlow(activity, productId, REQUEST_CODE, mPurchaseFinishedListener, "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
            // Cleared again by the purchase listener or by handleActivityResult.
            _isPurchaseInActive = true;
        }
        else
        {
            super.sendPurchaseCanceled("", productId);
            start();
        }
    }

    @Override
    public boolean isProductInInventory(String productId)
    {
        return _inventoryProducts.contains(productId);
    }

    @Override
    public void resetInventory()
    {
        // Only arms the reset here; the consumption itself happens in the inventory listener.
        if (mHelper != null)
        {
            mHelper.queryInventoryAsync(mGotInventoryListener);
            _resetInventory = true;
        }
    }

    @Override
    public void start()
    {
        if (mHelper == null)
        {
            // Setup is asynchronous; mSetupFinishedListener continues into the first inventory
            // query once it finishes.
            mHelper = new IabHelper(_context, base64EncodedPublicKey);
            mHelper.enableDebugLogging(false);
            mHelper.startSetup(mSetupFinishedListener);
        }
    }

    @Override
    public void stop()
    {
        if (mHelper != null)
            mHelper.dispose();
        // With mHelper null, the listeners drop any results still pending from the disposed
        // helper.
        mHelper = null;
    }

    @Override
    public List<BillingProduct> getDetailProductsInfo(ArrayList<String> productIds)
    {
        if (mHelper != null && mHelper.isSetupDone())
        {
            // Before setup is done this returns an empty list and starts setup, so details appear
            // only on a later call.
            return mHelper.getDetailsInfo(productIds);
        }
        else
        {
            start();
            return new ArrayList<BillingProduct>();
        }
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity)
    {
        // Cleared before the helper check, so any returning activity ends the in-progress state
        // even when the result cannot be handled.
        _isPurchaseInActive = false;
        if (mHelper != null && mHelper.isSetupDone())
        {
            return mHelper.handleActivityResult(requestCode, resultCode, data, activity);
        }
        else
        {
            start();
            return false;
        }
    }

    @Override
    public EBillingProcedure getType()
    {
        return EBillingProcedure.GooglePlay;
    }
}
