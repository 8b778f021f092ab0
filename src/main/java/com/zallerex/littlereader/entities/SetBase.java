package com.zallerex.littlereader.entities;

import com.zallerex.littlereader.entities.helpers.Common;

/**
 * The type Set base.
 */
public class SetBase extends CompoundEntityBase {
	private int _setTypeBase;
	private String _title;
	
	/**
	 * Instantiates a new Set base.
	 *
	 * @param entityType the entity type
	 */
	protected SetBase(final int entityType) {
		super(entityType);
	}
	
	/**
	 * Instantiates a new Set base.
	 *
	 * @param entityType the entity type
	 * @param id the id
	 * @param groupId the group id
	 * @param orderId the order id
	 * @param setType the set type
	 * @param status the status
	 * @param name the name
	 * @param title the title
	 * @param protocol the protocol
	 * @param params the params
	 * @param tags the tags
	 * @param statistics the statistics
	 * @param createDate the create date
	 * @param parametersValue the parameters value
	 */
	public SetBase(final int entityType, final int id, final int groupId, final int orderId, final int setType, final int status, final String name, final String title, final String protocol, final String params, final String tags, final String statistics, final int createDate, final String parametersValue) {
		super(entityType, id, groupId, orderId, status, name, protocol, params, tags, statistics, createDate, parametersValue);
		_title = title;
		_setTypeBase = setType;
	}
	
	protected SetBase(final SetBase source) {
		super(source);
		// Copies only the set type and title; the base copy constructor handles the remaining
		// fields.
		initialize(source);
	}

	@Override
	public Common.EType getBaseType() {
		return Common.EType.SET;
	}
	
	/**
	 * Gets set type base.
	 *
	 * @return the set type base
	 */
	public int getSetTypeBase() {
		return _setTypeBase;
	}
	
	/**
	 * Sets set type base.
	 *
	 * @param value the value
	 */
	public void setSetTypeBase(final int value) {
		_setTypeBase = value;
	}
	
	/**
	 * Gets title.
	 *
	 * @return the title
	 */
	public String getTitle() {
		return _title;
	}
	
	/**
	 * Sets title.
	 *
	 * @param value the value
	 */
	public void setTitle(final String value) {
		_title = value;
	}
	
	protected void initialize(final SetBase source) {
		_setTypeBase = source._setTypeBase;
		_title = source._title;
	}
	
	@Override
	protected void initializeDefault() {
		super.initializeDefault();
		// Defaults are type 0 and an empty title, so toString never returns null for a default
		// set.
		_setTypeBase = 0;
		_title = "";
	}
	
	@Override
	public int getProtocol() {
		// Highest parameters protocol this class can parse; stored data with a higher version is
		// skipped.
		return 1;
	}
	
	@Override
	public String toString() {
		// Returns the title, which may be null when the full constructor is given a null title.
		return getTitle();
	}
}
