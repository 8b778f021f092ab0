package com.zallerex.littlereader.entities;

import com.zallerex.littlereader.entities.helpers.Common;

/**
 * The type System item license.
 */
public class SystemItemLicense extends SystemItem {
	
	/**
	 * Instantiates a new System item license.
	 */
	protected SystemItemLicense() {
	}
	
	/**
	 * Instantiates a new System item license.
	 *
	 * @param source the source
	 */
	public SystemItemLicense(final SystemItemBase source) {
		super(source);
	}
	
	@Override
	protected void initializeDefault() {
		super.initializeDefault();
		// Only the system type differs from SystemItem; no extra parameters are stored.
		setSystemType(Common.ESystemItemType.LICENSE);
	}
	
	/**
	 * Create system item license.
	 *
	 * @return the system item license
	 */
	public static SystemItemLicense create() {
		// The system type comes from initializeDefault run during build.
		return build(new SystemItemLicense());
	}
}
