/*
 * Sends SARequestService the same start intents the store screens send, then waits on the
 * broadcasts the service raises when a request finishes or fails. After that it reads the parsed
 * response from the service's cache under the request's name. The server rule gives each test a
 * stub server. purchaseNeedsRecordedReceipt adds a receipt to that server between requests.
 */
package com.zallerex.littlereader.StoreApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zallerex.littlereader.AppHost;
import com.zallerex.littlereader.AppTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/** The store's requests against the stub server: a product list, and a paid product's purchase. */
@RunWith(AppTestRunner.class)
public class SARequestProductsTest
{
	@Rule
	public final AppHost.ServerRule stub = new AppHost.ServerRule();

	/** The popular tab's request (as ActivityStoreFeaturedPopular sends it) lists the server's popular products. */
	@Test
	public void popularTabListsServerProducts()
	{
		Intent intent = new Intent("SARequestSTART");
		intent.putExtra("SARequestSourceType", StoreCommon.EStoreSourceType.WhatIsHot.value);
		intent.putExtra("SARequestType", SARequestService.ESARequestType.Products.value);
		intent.putExtra("RequestDisableRestore", false);
		intent.putExtra("SARequestCount", 12);
		intent.putExtra("SARequestStartIndex", 0);
		intent.putExtra("SARequestName", "popular");
		intent.setClass(AppHost.app(), SARequestService.class);
		AppHost.app().startService(intent);

		// Either broadcast ends the wait, so a failed request stops it early and is reported by
		// the next assertion rather than by a 20 s timeout.
		assertTrue(AppHost.runUntil(() -> !AppHost.broadcasts("SARequestFinished_popular").isEmpty()
				|| !AppHost.broadcasts("SARequestFailed_popular").isEmpty(), 20000));
		assertFalse(AppHost.broadcasts("SARequestFinished_popular").isEmpty());
		// The cache is keyed by SARequestName, "popular" here, which is also the suffix of both
		// broadcast names.
		SAResponseProducts response = (SAResponseProducts) SARequestService.getInstance().getCachedResponse().get("popular");
		List<String> ids = new ArrayList<>();
		for (SAProductMain product : response.getProducts())
			ids.add(product.getProductId());
		assertEquals(Arrays.asList("com.example.lrt.animals", "com.example.lrt.abc"), ids);
		// The stub lists two popular products, so the count that fulfils the request is 2 although
		// SARequestCount asked for 12.
		assertEquals(2, response.getCountOfItemsFulfillRequest());
	}

	/** A purchase's receipt buys a paid product only once the server has recorded it for that product. */
	@Test
	public void purchaseNeedsRecordedReceipt()
	{
		String rhymes = "com.example.lrt.rhymes";
		// Trace: token-1 fails before any receipt. Once the server records token-1 for rhymes,
		// token-2 still fails, so the token must match and not just the product. Only token-1 then
		// succeeds, with one link.
		assertEquals("This product has not been purchased.", purchase(rhymes, "token-1").getStatusInfo());
		stub.server.addReceipt(rhymes, "token-1");
		assertEquals("This product has not been purchased.", purchase(rhymes, "token-2").getStatusInfo());
		SAPurchasedContent bought = purchase(rhymes, "token-1");
		assertTrue(bought.statusIsOk());
		assertEquals(1, bought.getLinks().size());
	}

	/** The request that BillingProcedure.sendPurchaseData sends for a paid purchase, and its answer. */
	private static SAPurchasedContent purchase(String productId, String receipt)
	{
		// The finished broadcast's name does not carry the product id, so every purchase in a test
		// shares it. Counting the earlier ones first lets the wait below see this request's answer
		// and not an older one.
		int answered = AppHost.broadcasts("SARequestFinished_2").size();
		Intent intent = new Intent("SARequestSTART");
		intent.putExtra("SARequestType", SARequestService.ESARequestType.PurchaseContent.value);
		intent.putExtra("SARequestName", productId);
		intent.putExtra("BroadcastNameType", false);
		intent.putExtra("SARequestReceiptData", receipt);
		intent.putExtra("SARequestFreeId", productId);
		intent.setClass(AppHost.app(), SARequestService.class);
		AppHost.app().startService(intent);
		assertTrue(AppHost.runUntil(() -> AppHost.broadcasts("SARequestFinished_2").size() > answered, 20000));
		// The answer is cached under SARequestName, which is the product id here; only its first
		// item is returned.
		return ((SAResponsePurchasedContent) SARequestService.getInstance().getCachedResponse().get(productId)).getItems().get(0);
	}
}
