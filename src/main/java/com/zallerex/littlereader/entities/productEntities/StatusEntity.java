package com.zallerex.littlereader.entities.productEntities;

/**
 * Per-object status for a product, with counters of new and updated events.
 */
public class StatusEntity {
	private int _id;
	private int _productId;
	/**
	 * Time is kept as a raw string; no format is applied here.
	 */
	private String _time;
	private int _objectId;
	private int _objectType;
	private int _parentId;

	/**
	 * These are counts, not booleans: incrementStatus raises them by one per call.
	 */
	private int _flagNew;
	private int _flagUpdate;
	public int getProductId() {
		return _productId;
	}

	public void setProductId(int productId) {
		this._productId = productId;
	}

	

	public String getTime() {
		return _time;
	}

	public void setTime(String time) {
		this._time = time;
	}

	/**
	 * @return the objectId
	 */
	public int getObjectId() {
		return _objectId;
	}

	/**
	 * @param objectId
	 *            the objectId to set
	 */
	public void setObjectId(int objectId) {
		this._objectId = objectId;
	}

	/**
	 * @return the objectType
	 */
	public int getObjectType() {
		return _objectType;
	}

	/**
	 * @param objectType
	 *            the objectType to set
	 */
	public void setObjectType(int objectType) {
		this._objectType = objectType;
	}

	/**
	 * @return the parentId
	 */
	public int getParentId() {
		return _parentId;
	}

	/**
	 * @param parentId
	 *            the parentId to set
	 */
	public void setParentId(int parentId) {
		this._parentId = parentId;
	}

	/**
	 * @return the flagNew
	 */
	public int getFlagNew() {
		return _flagNew;
	}

	/**
	 * @param flagNew
	 *            the flagNew to set
	 */
	public void setFlagNew(int flagNew) {
		this._flagNew = flagNew;
	}

	/**
	 * @return the flagUpdate
	 */
	public int getFlagUpdate() {
		return _flagUpdate;
	}

	/**
	 * @param flagUpdate
	 *            the flagUpdate to set
	 */
	public void setFlagUpdate(int flagUpdate) {
		this._flagUpdate = flagUpdate;
	}	

	/**
	 * The id can only be set here; there is no getter for it.
	 */
	public void setId(int id) {
		this._id = id;
	}

	/**
	 * Each call adds one to exactly one counter. Two new events and one update give 2 and 1.
	 */
	public void incrementStatus(boolean isNew) {
		if (isNew) {
			_flagNew++;
		} else {
			_flagUpdate++;
		}
	}

	
}
