package com.zallerex.littlereader.entities;

import com.zallerex.littlereader.entities.helpers.Common;

import java.util.Map;

/**
 * The type System item content version.
 */
public class SystemItemContentVersion extends SystemItem {
	/**
	 * Content id used when the stored parameters have none.
	 */
	private static final String DefaultContentId = "default";
	private static final String TLocalizedName = "LocalizedName";
	private static final String TCommentary = "Commentary";
	private static final String TVersionC = "VersionC";
	private static final String TContentID = "ContentId";
	private static final String TName = "Name";
	
	/**
	 * Instantiates a new System item content version.
	 */
	protected SystemItemContentVersion() {
	}
	
	/**
	 * Instantiates a new System item content version.
	 *
	 * @param source the source
	 */
	public SystemItemContentVersion(final SystemItemBase source) {
		super(source);
	}
	
	@Override
	protected void initializeDefault() {
		super.initializeDefault();
		setSystemType(Common.ESystemItemType.CONTENT_VERSION);
	}
	
	public String getContentId() {
		return getP(String.class, EParameters.ContentId);
	}
	
	public void setContentId(final String value) {
		setP(EParameters.ContentId, value);
	}
	
	
	/**
	 * Gets localized name.
	 *
	 * @return the localized name
	 */
	public String getLocalizedName() {
		return getP(String.class, EParameters.LocalizedName);
	}
	
	/**
	 * Sets localized name.
	 *
	 * @param value the value
	 */
	public void setLocalizedName(final String value) {
		setP(EParameters.LocalizedName, value);
	}

	/**
	 * Gets commentary.
	 *
	 * @return the commentary
	 */
	public String getCommentary() {
		return getP(String.class, EParameters.Commentary);
	}
	
	/**
	 * Sets commentary.
	 *
	 * @param value the value
	 */
	public void setCommentary(final String value) {
		setP(EParameters.Commentary, value);
	}
	
	/**
	 * Gets version content.
	 *
	 * @return the version content
	 */
	public int getVersionContent() {
		// Throws NullPointerException if ContentVersion was never set or parsed.
		return Integer.valueOf(getP(Integer.class, EParameters.ContentVersion));
	 }
	
	/**
	 * Sets version content.
	 *
	 * @param value the value
	 */
	public void setVersionContent(final int value) {
		setP(EParameters.ContentVersion, value);
	}

	/**
	 * Gets content name.
	 *
	 * @return the content name
	 */
	public String getContentName() {
		return getP(String.class, EParameters.ContentName);
	}
	
	/**
	 * Sets content name.
	 *
	 * @param value the value
	 */
	public void setContentName(final String value) {
		setP(EParameters.ContentName, value);
	}
	
	@Override
	protected void initializeByProtocolFirst(final Map<String, String> options, final Map<Enum, Object> members) {
		super.initializeByProtocolFirst(options, members);
		String str;
		str = options.get(TName);
		// Missing keys get defaults: empty strings, "default" for the content id and 1 for the
		// version, so the getters rarely return null.
		members.put(EParameters.ContentName, str == null ? "" : str);
		str = options.get(TContentID);
		members.put(EParameters.ContentId, str == null ? DefaultContentId : str);
		str = options.get(TCommentary);
		members.put(EParameters.Commentary, str == null ? "" : str);
		str = options.get(TLocalizedName);
		members.put(EParameters.LocalizedName, str == null ? "" : str);
		str = options.get(TVersionC);
		// A non-numeric VersionC throws NumberFormatException and initialization fails.
		members.put(EParameters.ContentVersion, str == null ? 1 : Integer.parseInt(str));
	}
	
	@Override
	public String toString() {
		return getContentName();
	}
	
	@Override
	protected Map<String, String> getParameters(final int version, final Common.ECompatibility compatibility) {
		final Map<String, String> params = super.getParameters(version, compatibility);
		// All five keys are always written, so a round trip turns missing keys into their
		// defaults.
		params.put(TContentID, getContentId());
		params.put(TName, getContentName());
		params.put(TLocalizedName, getLocalizedName());
		params.put(TCommentary, getCommentary());
		params.put(TVersionC, String.valueOf(getVersionContent()));
		return params;
	}
	
	/**
	 * Create system item content version.
	 *
	 * @return the system item content version
	 */
	public static SystemItemContentVersion create() {
		// The cast cannot fail, since build is handed a SystemItemContentVersion.
		return build(new SystemItemContentVersion());
	}

	private enum EParameters {
		ContentId,
		ContentName,
		LocalizedName,
		Commentary,
		ContentVersion
	}
}
