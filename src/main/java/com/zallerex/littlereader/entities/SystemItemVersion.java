package com.zallerex.littlereader.entities;

import com.zallerex.littlereader.entities.helpers.Common;

import java.util.Map;

/**
 * The type System item version.
 */
public class SystemItemVersion extends SystemItem {
	private static final String TMajor = "Major";
	private static final String TMinor = "Minor";
	
	/**
	 * Instantiates a new System item version.
	 */
	protected SystemItemVersion(){
		
	}
	
	/**
	 * Instantiates a new System item version.
	 *
	 * @param source the source
	 */
	public SystemItemVersion(final SystemItemBase source) {
		super(source);
	}
	
	/**
	 * Gets major.
	 *
	 * @return the major
	 */
	public int getMajor() {
		// Auto-unboxing throws NullPointerException if Major was never set.
		return getP(Integer.class, EParameters.Major);
	}
	
	/**
	 * Sets major.
	 *
	 * @param value the value
	 */
	public void setMajor(final int value) {
		setP(EParameters.Major, value);
	}
	
	/**
	 * Gets minor.
	 *
	 * @return the minor
	 */
	public int getMinor() {
		return getP(Integer.class, EParameters.Minor);
	}
	
	/**
	 * Sets minor.
	 *
	 * @param value the value
	 */
	public void setMinor(final int value) {
		setP(EParameters.Minor, value);
	}
	
	@Override
	protected void initializeDefault() {
		super.initializeDefault();
		setSystemType(Common.ESystemItemType.VERSION);
	}
	
	@Override
	protected void initializeByProtocolFirst(final Map<String, String> options, final Map<Enum, Object> members) {
		super.initializeByProtocolFirst(options, members);
		final String major = options.get(TMajor);
		// Missing values default to version 1.0; non-numeric values throw NumberFormatException.
		members.put(EParameters.Major, major == null ? 1 : Integer.parseInt(major));
		final String minor = options.get(TMinor);
		members.put(EParameters.Minor, minor == null ? 0 : Integer.parseInt(minor));
	}
	
	private enum EParameters {
		Major,
		Minor
	}
	
	@Override
	protected Map<String, String> getParameters(final int version, final Common.ECompatibility compatibility) {
		final Map<String, String> params = super.getParameters(version, compatibility);
		params.put(TMajor, String.valueOf(getMajor()));
		params.put(TMinor, String.valueOf(getMinor()));
		return params;
	}
	
	@Override
	public String toString() {
		// For example, Major 2 and Minor 5 give "Version: 2.5".
		return String.format("Version: %d.%d", getMajor(), getMinor());
	}
	
	/**
	 * Create system item version.
	 *
	 * @return the system item version
	 */
	public static SystemItemVersion create() {
		return build(new SystemItemVersion());
	}
}
