/*
 * Exercises the billing procedure that BillingService hands out, using IabHelper's test hooks.
 * Each test seeds owned purchases and product details, or none, and restarts the procedure so it
 * reads them. It then checks the inventory, the prices and the purchase flow. IabHelper's test
 * state outlives a test, so tearDown clears it to keep one test's owned product or price out of
 * the next.
 */
package com.zallerex.littlereader.billing.procedures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.zallerex.littlereader.AppHost;
import com.zallerex.littlereader.StoreApi.SARequestService;
import com.zallerex.littlereader.billing.BillingProcedure;
import com.zallerex.littlereader.billing.BillingService;
import com.zallerex.littlereader.billing.procedures.google_play.BillingProduct;
import com.zallerex.littlereader.billing.procedures.google_play.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Google Play billing as the app's billing procedure sees it. */
@RunWith(RobolectricTestRunner.class)
public class BillingProcedureGooglePlayTest
{
	@After
	public void tearDown()
	{
		IabHelper.clearForTest();
	}

	/** With no purchase made, nothing is owned or priced and a purchase ends cancelled. */
	@Test
	public void unpaidPurchaseIsCancelled()
	{
		BillingProcedure billing = restartBilling();
		assertFalse(billing.isProductInInventory("paid.product"));
		assertTrue(billing.getDetailProductsInfo(new ArrayList<String>(Arrays.asList("paid.product"))).isEmpty());

		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		// buyProduct marks a purchase active at once. The cancel only arrives through the main
		// looper, so the flag stays set until the looper is idled.
		billing.buyProduct(activity, "paid.product");
		assertTrue(billing.isPurchaseInActive());
		ShadowLooper.idleMainLooper();
		assertFalse(billing.isPurchaseInActive());

		// A cancelled purchase comes back as a failed PurchaseContent request, named by the
		// product id and with the hide-message flag set.
		List<Intent> failed = AppHost.broadcasts("SARequestFailed_" + SARequestService.ESARequestType.PurchaseContent.value);
		assertFalse(failed.isEmpty());
		// The newest failed broadcast is the one this purchase raised.
		Intent cancelled = failed.get(failed.size() - 1);
		assertEquals("paid.product", cancelled.getStringExtra("SARequestName"));
		assertTrue(cancelled.getBooleanExtra("SARequestFailed_HideMessage", false));
	}

	/** An owned product is in the inventory (restore); a product the store knows gets its price. */
	@Test
	public void ownedProductIsRestoredAndKnownProductIsPriced()
	{
		IabHelper.setOwnedPurchaseForTest("owned.product", "token-1");
		IabHelper.setProductDetailsForTest(new BillingProduct("$1.99", "priced.product", "Title", "Description", "USD"));
		BillingProcedure billing = restartBilling();

		assertTrue(billing.isProductInInventory("owned.product"));
		// Having store details does not put a product in the inventory; only an owned purchase
		// does.
		assertFalse(billing.isProductInInventory("priced.product"));
		// unknown.product has no details and is dropped rather than returned empty: two ids go in
		// and one product comes out.
		List<BillingProduct> products = billing.getDetailProductsInfo(new ArrayList<String>(Arrays.asList("priced.product", "unknown.product")));
		assertEquals(1, products.size());
		assertEquals("$1.99", products.get(0).getPrice());
	}

	/** A fresh procedure, set up and with its inventory read, as at the app's start. */
	private static BillingProcedure restartBilling()
	{
		// Stopping first forces getBillingProcedure to build a new procedure that sees the seeded
		// IabHelper state. Idling then runs its setup and inventory work queued on the main looper
		// before the test reads it.
		BillingService.stopBillingProcedure();
		BillingProcedure billing = BillingService.getBillingProcedure();
		ShadowLooper.idleMainLooper();
		return billing;
	}
}
