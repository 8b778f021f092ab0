/*
 * Holds the attributes read from an export's version header, such as export type, feature flags,
 * engine and app version; each annotated field names the XML key it comes from.
 */
package com.zallerex.littlereader.import_content;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VersionEntity extends AbstractEntity
{
	private static final String ROOT_NODE = "DATAROOT";
	/**
	 * Built once per class and shared by every instance through getFields.
	 */
	private static final Map<String, FieldMapping> _fields = creteMapping(VersionEntity.class);

	protected Map<String, FieldMapping> getFields()
	{
		return _fields;
	}

	// ATTRIBUTES
	@XmlElement(getKey = "TYPE")
	public int exportType;

	@XmlElement(getKey = "FEATURES")
	public long features;

	@XmlElement(getKey = "FEATURES_STRING")
	public String featuresString;

	@XmlElement(getKey = "ExportEngine")
	public int exportEngine;

	@XmlElement(getKey = "HasEmptyTag")
	public boolean hasEmptyTag;

	@XmlElement(getKey = "AppVersion")
	public String appVersion;

	/**
	 * Carries no XmlElement key, so it is not among the annotated fields.
	 */
	public List<String> tags = new ArrayList<String>();

	public VersionEntity()
	{
		// exportType stays 0 unless a TYPE value is read.
		exportType = 0;
	}
}
