/*
 * Base for a billing back end. Subclasses own the store connection and implement starting,
 * stopping, buying, inventory checks and activity-result handling. This class supplies the shared
 * reporting. When a purchase ends, a subclass hands it to the store API service through
 * sendPurchaseData or broadcasts a failure through sendPurchaseCanceled, and it logs each step to
 * Flurry.
 */
package com.zallerex.littlereader.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zallerex.littlereader.StoreApi.GettingProductsHelper;
import com.zallerex.littlereader.StoreApi.SARequestService;
import com.zallerex.littlereader.billing.procedures.google_play.BillingProduct;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BillingProcedure
{
    protected Context _context;
    /**
     * Set by subclasses while a purchase flow is open; callers read it through isPurchaseInActive.
     */
    protected boolean _isPurchaseInActive;

    protected BillingProcedure(Context context)
    {
        _context = context;
    }

    public abstract void start();

    public abstract EBillingProcedure getType();

    public abstract void stop();

    public abstract void buyProduct(Activity activity, String productId);

    public abstract boolean isProductInInventory(String productId);

    public abstract List<BillingProduct> getDetailProductsInfo(ArrayList<String> productIds);

    public abstract boolean handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity);

    public boolean isPurchaseInActive()
    {
        return _isPurchaseInActive;
    }

    public abstract void resetInventory();

    /**
     * The message becomes the Flurry event name, and the product id is always attached. "Result"
     * is added only for a non-null, non-empty result, so "Purchase started" with a null result
     * carries just the product id.
     */
    protected void loggedToFlurry(String productId, String message, String result)
    {
        // log into Flurry
        Map<String, String> flurryParams = new HashMap<String, String>();
        flurryParams.put("Product id", productId);
        if (result != null && !result.isEmpty())
        {
            flurryParams.put("Result", result);
        }

        FlurryAgent.logEvent(message, flurryParams);
    }

    protected void sendPurchaseData(String productId,String receiptData,boolean isFree)
    {
        // Does nothing unless both singletons exist. It also skips any product id SARequestService
        // already holds a request for, so a purchase is not reported twice while its request is
        // pending.
        if (GettingProductsHelper.getInstance() != null && SARequestService.getInstance() != null)
        {
            if (SARequestService.getInstance().getRequest(productId) == null)
            {
                Intent intent = new Intent("SARequestSTART");
                intent.putExtra("SARequestType", SARequestService.ESARequestType.PurchaseContent.value);
                intent.putExtra("SARequestName", productId);
                intent.putExtra("BroadcastNameType", false);
                // Free items carry no receipt, while the product id is always sent as the free id.
                if (!isFree) intent.putExtra("SARequestReceiptData", receiptData);
                intent.putExtra("SARequestFreeId", productId);
                intent.setClass(ContextHelper.getApplicationContext(), SARequestService.class);
                ContextHelper.getApplicationContext().startService(intent);
            }
        }
    }

    protected void sendPurchaseCanceled(String message,String productId)
    {
        // The action name is "SARequestFailed_" followed by the PurchaseContent type's number, so
        // only listeners for that request type's failures receive it. SARequestFailed_HideMessage
        // is always true here.
        Intent intentFailed = new Intent("SARequestFailed_" + String.valueOf(SARequestService.ESARequestType.PurchaseContent.value));
        intentFailed.putExtra("SARequestName", productId);
        intentFailed.putExtra("SARequestErrorMessage", message);
        intentFailed.putExtra("SARequestFailed_HideMessage",true);
        ContextHelper.getApplicationContext().sendBroadcast(intentFailed);
    }
}
