package com.zallerex.littlereader.StoreApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zallerex.littlereader.AppHost;
import com.zallerex.littlereader.AppTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/** The store's product lists: the app's products request against the stub server's catalogue. */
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

		assertTrue(AppHost.runUntil(() -> received("SARequestFinished_popular") || received("SARequestFailed_popular"), 20000));
		assertTrue(received("SARequestFinished_popular"));
		SAResponseProducts response = (SAResponseProducts) SARequestService.getInstance().getCachedResponse().get("popular");
		List<String> ids = new ArrayList<>();
		for (SAProductMain product : response.getProducts())
			ids.add(product.getProductId());
		assertEquals(Arrays.asList("com.example.lrt.animals", "com.example.lrt.abc"), ids);
		assertEquals(2, response.getCountOfItemsFulfillRequest());
	}

	private static boolean received(String action)
	{
		for (Intent intent : shadowOf(AppHost.app()).getBroadcastIntents())
		{
			if (action.equals(intent.getAction()))
				return true;
		}
		return false;
	}
}
