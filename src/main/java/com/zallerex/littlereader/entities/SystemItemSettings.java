package com.zallerex.littlereader.entities;

import com.zallerex.littlereader.entities.helpers.Common;

import java.util.Map;

/**
 * The type System item settings.
 */
public class SystemItemSettings extends SystemItem {
	
	/**
	 * Instantiates a new System item settings.
	 */
	protected SystemItemSettings() {
		
	}
	
	/**
	 * Instantiates a new System item settings.
	 *
	 * @param source the source
	 */
	public SystemItemSettings(final SystemItemBase source) {
		super(source);
	}
	
	@Override
	protected void initializeDefault() {
		super.initializeDefault();
		setSystemType(Common.ESystemItemType.SETTINGS);
	}
	
	@Override
	public String getParametersString(final Common.ECompatibility compatibility) {
		// Returns the stored string unchanged; settings are never re-encoded from members.
		return getStringParameters();
	}
	
	/**
	 * Initialize from dictionary.
	 *
	 * @param o the o
	 */
	protected void initializeFromDictionary(final Map<String, String> o) {
		
	}
}
