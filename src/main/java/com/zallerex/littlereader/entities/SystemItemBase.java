package com.zallerex.littlereader.entities;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.proxy.IProxyEntity;

/**
 * The type System item base.
 */
public class SystemItemBase extends EntityBase implements IProxyEntity {
	
	
	private Common.ESystemItemType _systemType;
	
	/**
	 * Gets system type.
	 *
	 * @return the system type
	 */
	public Common.ESystemItemType getSystemType() {
		return _systemType;
	}
	
	/**
	 * Sets system type.
	 *
	 * @param value the value
	 */
	protected void setSystemType(final Common.ESystemItemType value) {
		_systemType = value;
	}
	
	protected SystemItemBase(final int entityType, final int id) {
		super(entityType);
		setId(id);
	}
	
	/**
	 * Instantiates a new System item base.
	 *
	 * @param entityType the entity type
	 * @param id the id
	 * @param groupId the group id
	 * @param systemType the system type
	 * @param status the status
	 * @param name the name
	 * @param protocolVersion the protocol version
	 * @param params the params
	 * @param tags the tags
	 * @param createDate the create date
	 */
	public SystemItemBase(final int entityType, final int id, final int groupId, final int systemType, final int status, final String name, final String protocolVersion, final String params, final String tags, final int createDate) {
		super(entityType, id, groupId, status, name, protocolVersion, params, tags, createDate, "");
		// Throws ArrayIndexOutOfBoundsException when the stored type is outside ESystemItemType.
		_systemType = Common.ESystemItemType.values()[systemType];
	}
	
	protected SystemItemBase(final SystemItemBase source) {
		super(source);
		initialize((source));
	}
	
	@Override
	public Common.EType getBaseType() {
		return Common.EType.SYSTEM_ITEM;
	}
	
	private void initialize(final SystemItemBase source) {
		_systemType = source._systemType;
	}
	
	@Override
	protected void copyFrom(final EntityBase value) {
		// Assumes value is a SystemItemBase; any other EntityBase throws ClassCastException.
		this._systemType = ((SystemItemBase) value)._systemType;
		super.copyFrom(value);
	}
	
	@Override
	public int compareTo(final String another) {
		// Compares by name only; a null name throws NullPointerException.
		return getName().compareTo(another);
	}
	
	@Override
	public int getProtocol() {
		return 1;
	}

	@Override
	public int getParentId() {
		// System items never have a parent.
		return -1;
	}
}
