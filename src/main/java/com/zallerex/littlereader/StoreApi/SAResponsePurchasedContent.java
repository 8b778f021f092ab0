/*
 * Response carrying purchased-content items and, optionally, the inherited token.
 */
package com.zallerex.littlereader.StoreApi;

import java.util.ArrayList;

/**
 * Store api response entity purchased content
 *
 */
public class SAResponsePurchasedContent extends SAResponseBase
{
	ArrayList<SAPurchasedContent> _items;

	public ArrayList<SAPurchasedContent> getItems()
	{
		return _items;
	}

	public void setItems(ArrayList<SAPurchasedContent> items)
	{
		_items = items;
	}

	/**
	 * Leaves the items null until setItems is called.
	 */
	public SAResponsePurchasedContent()
	{
	}

	public SAResponsePurchasedContent(ArrayList<SAPurchasedContent> items, String token)
	{
		_items = items;
        // Sets the token field inherited from SAResponseBase directly.
        _token = token;
	}	
}
