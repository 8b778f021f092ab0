// Stand-in for the Google Play in-app billing helper's inventory (Inventory): the purchases the account
// owns, and the details of those owned skus, as one query found them.
package com.zallerex.littlereader.billing.procedures.google_play;

import java.util.Map;

public class Inventory
{
	private final Map<String, BillingProduct> _skuMap;
	private final Map<String, Purchase> _purchaseMap;

	Inventory(Map<String, BillingProduct> skuMap, Map<String, Purchase> purchaseMap)
	{
		_skuMap = skuMap;
		_purchaseMap = purchaseMap;
	}

	/** Details of the owned skus, by sku. */
	public Map<String, BillingProduct> getSkuMap()
	{
		return _skuMap;
	}

	/** Owned purchases, by sku. */
	public Map<String, Purchase> getPurchaseMap()
	{
		return _purchaseMap;
	}
}
