/*
 * Response for a product query that carries valid products, invalid products and a fulfilled-item
 * count, plus optional app-update prompt data. The constructor fixes the lists and count. The
 * update fields are written together through setUpdateData, and each one reads null until that
 * call.
 */
package com.zallerex.littlereader.StoreApi;

import java.util.ArrayList;

/**
 * Store api response entity products
 */
public class SAResponseProducts extends SAResponseBase
{
	// App update
	
	private Boolean _updateIsForce;	
	/**
	 * Boxed Boolean, so this returns null when setUpdateData was never called.
	 */
	public Boolean getUpdateIsForce()
	{		
		return _updateIsForce;
	}	

	private StoreCommon.EServerButtonStatus _updateBtnType;
	/**
	 * Returns the value stored as _updateBtnType by setUpdateData.
	 */
	public StoreCommon.EServerButtonStatus getUpdateBtnStatus()
	{
		return _updateBtnType;
	}
	
	private String _updateHeader;
	public String getUpdateHeader()
	{
		return _updateHeader;
	}	
	
	private String _updateMessage;
	public String getUpdateMessage()
	{
		return _updateMessage;
	}
	
	private String _updateBtnTxt;
	public String getUpdateBtnTxt()
	{
		return _updateBtnTxt;
	}

	private String _updateUrl;
	public String getUpdateUrl()
	{		
		return _updateUrl;
	}

	private String _updateDetails;
	public String getUpdateDetails()
	{		
		return _updateDetails;
	}	
	
	
	// Other	
	
	private ArrayList<SAProductMain> _products;
	public ArrayList<SAProductMain> getProducts()
	{
		return _products;
	}
	
	private ArrayList<SAProductMain> _invalidProducts;
	public ArrayList<SAProductMain> getInvalidProducts() { 
		return _invalidProducts;
	}
	
	private int _countOfItemsFulfillRequest;
	public int getCountOfItemsFulfillRequest()
	{
		return _countOfItemsFulfillRequest;
	}	

    /**
     * The lists are kept as references, not copies, and either may be null if the caller passes
     * null.
     */
    public SAResponseProducts(ArrayList<SAProductMain> products, ArrayList<SAProductMain> invalidProducts, int countOfItemsFulfillRequest)
	{
		_products = products;
		_invalidProducts = invalidProducts;
		_countOfItemsFulfillRequest = countOfItemsFulfillRequest;
	}
	
	/**
	 * Sets every update field in one call; there are no separate setters, so a partial update
	 * means passing the old values again.
	 */
	public void setUpdateData(Boolean isForce, StoreCommon.EServerButtonStatus btnType, String header, String message, String btnTxt, String url, String details)
	{
		_updateIsForce = isForce;	
		_updateBtnType = btnType;
		_updateHeader = header;
		_updateMessage = message;
		_updateBtnTxt = btnTxt;	
		
		_updateUrl = url;
		_updateDetails = details;		
	}
}
