/*
 * Response that wraps a list of product details handed over at construction and replaceable
 * through the setter.
 */
package com.zallerex.littlereader.StoreApi;

import java.util.ArrayList;

/**
 * Store api response entity products details
 * 
 */
public class SAResponseProductsDetails extends SAResponseBase
{
	ArrayList<SAProductDetails> _productDetails = new ArrayList<SAProductDetails>();

	public SAResponseProductsDetails(ArrayList<SAProductDetails> productDetails)
	{		
		// The constructor argument replaces the empty initial list, so passing null leaves the
		// list null.
		_productDetails = productDetails;
	}

	public ArrayList<SAProductDetails> getProductDetails()
	{
		return _productDetails;
	}

	public void setProductDetails(ArrayList<SAProductDetails> ProductDetails)
	{
		_productDetails = ProductDetails;
	}			
}
