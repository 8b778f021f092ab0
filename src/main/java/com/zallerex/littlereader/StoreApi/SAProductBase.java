/*
 * Abstract base for store products that also serve as store cell items. It holds the product id, a
 * display state, an install state and a buy-from type. The display state chooses the cell type,
 * and getId exposes the product id.
 */
package com.zallerex.littlereader.StoreApi;

abstract public class SAProductBase implements StoreCommon.IStoreCellItem
{
	private int _buyFromType;

	private String _productId;

	public String getProductId()
	{
		return _productId;
	}


	public void setProductId(String productId)
	{
		_productId = productId;
	}


	/**
	 * Defaults to Normal, so itemType reports a plain product until the state changes.
	 */
	private StoreCommon.EProductState _state = StoreCommon.EProductState.Normal;

	public StoreCommon.EProductState getState()
	{
		return _state;
	}


	public void setState(StoreCommon.EProductState state)
	{
		_state = state;
	}


	private StoreCommon.EProductInstallState _productInstallState = StoreCommon.EProductInstallState.Normal;

	public StoreCommon.EProductInstallState getProductInstallState()
	{
		return _productInstallState;
	}


	public void setProductInstallState(StoreCommon.EProductInstallState productInstallState)
	{
		_productInstallState = productInstallState;
	}

	public int getBuyFromType() {
		return _buyFromType;
	}

	public void setBuyFromType(int _buyFromType) {
		this._buyFromType = _buyFromType;
	}


	public SAProductBase(String productId)
	{
		this._productId = productId;
	}

	@Override
	public String getId()
	{
		return getProductId();
	}

	@Override
	public StoreCommon.EStoreCellType itemType()
	{
		// UnAvailable maps to the Unavailable cell and Upgrade to the Update cell; every other
		// state gives a plain product cell.
		switch (_state)
		{
			case UnAvailable:
				return StoreCommon.EStoreCellType.Unavailable;
			case Upgrade:
				return StoreCommon.EStoreCellType.Update;
			default:
				return StoreCommon.EStoreCellType.Product;
		}
	}

	@Override
	public String toString()
	{
		// Uses %d, so the install state's value field must be an integer type or formatting
		// throws.
		return String.format("{id = %s, installState = %d}", _productId, _productInstallState.value);
	}

	@Override
	public String getImageUrl() {
		// Always returns an empty string; subclasses can override it to supply a real image URL.
		return "";
	}
	
	
}
