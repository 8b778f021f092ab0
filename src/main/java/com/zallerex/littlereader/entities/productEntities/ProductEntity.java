/*
 * Describes a stored product record. The id, title and tag are plain fields, while the
 * description, version, type, size and install date travel together as a packed parameters string.
 * setParametersString stores that string and parses it through initialize with the shared parser.
 * getParameters packs the current fields back into a string tagged with protocol version 1.
 * initializeDefault resets the fields and uses the epoch to mark an unknown install date.
 */
package com.zallerex.littlereader.entities.productEntities;

import com.zallerex.littlereader.StoreApi.StoreCommon;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.helpers.ParametersParser;
import com.zallerex.littlereader.entities.parameters.ParametersBase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ProductEntity extends ParametersBase implements IRecord {

	// Parameters values
	private static final String TDescription = "Desc";
	/**
	 * These short keys name each field inside the parameters string, so renaming one makes strings
	 * written earlier unreadable for that field.
	 */
	private static final String TProductVersion = "Ver";
	private static final String TProductInstallDate = "InstDate";
	private static final String TProductSize = "Siz";
	private static final String TProductType = "PType";
	/**
	 * Writing and parsing use the same pattern, so an install date survives a round trip only
	 * while both keep using it.
	 */
	private static final String DateFormatString = "dd MM yyyy HH:mm:ss";

	private String _productIdString = "";
	private String _title = "";
	private String _parametersString = "";
	private String _tag = "";
	private String _description = "";
	private Date _installingDate = new Date();
	private float _size;
	private float _productVersion;
	private int _productType;

	private int _baseId;

	@Override
	public int getId() {
		return getBaseId();
	}

	public ProductEntity() {

	}

	public ProductEntity(int baseId, String productIdString) {
		_baseId = baseId;
		_productIdString = productIdString;
	}

	public int getBaseId() {
		return _baseId;
	}

	public void setBaseId(int baseId) {
		_baseId = baseId;
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		_description = description;
	}

	public Date getInstallingDate() {
		return _installingDate;
	}

	public void setInstallingDate(Date installingDate) {
		_installingDate = installingDate;
	}

	public String getParametersString() {
		return _parametersString;
	}

	public void setParametersString(String parametersString) {

		// An unchanged string is not parsed again, so fields edited through setters since the last
		// parse keep their edited values.
		if (_parametersString.equals(parametersString)) {
			return;
		}

		_parametersString = parametersString;
		// parse
		initialize(this._parametersString);
	}

	public String getProductIdString() {
		return _productIdString;
	}

	public void setProductIdString(String productIdString) {
		_productIdString = productIdString;
	}

	public int getProductType() {
		return _productType;
	}

	public void setProductType(int productType) {
		_productType = productType;
	}

	public float getProductVersion() {
		return _productVersion;
	}

	public void setProductVersion(float productVersion) {
		_productVersion = productVersion;
	}

	/**
	 * All ProductEntity instances share this one parser.
	 */
	final static ParametersParser _defaultParser = new ParametersParser();

	@Override
	protected ParametersParser getParser() {
		return _defaultParser;
	}

	@Override
	public int getProtocol() {
		// This number is both the version that getParameters writes and the highest version that
		// initialize will read.
		return 1;
	}

	@Override
	public String getParameters(int version, Common.ECompatibility compatibility) {
		HashMap<String, String> dickt = new HashMap<String, String>();

		if (_description != null) {
			setValue(dickt, TDescription, _description, "");
		}

		setValue(dickt, TProductSize, _size, 0);
		setValue(dickt, TProductVersion, _productVersion, 1);
		setValue(dickt, TProductType, _productType, StoreCommon.EStoreProductType.Category.value);

		// The epoch marks a missing install date, so no date entry is written for it.
		if (!_installingDate.equals(new Date(0))) {
			SimpleDateFormat sdf = new SimpleDateFormat(DateFormatString);
			String ds = "";
			try {
				ds = sdf.format(_installingDate);
			} catch (Exception e) {
			}
			setValue(dickt, TProductInstallDate, ds, "");
		}

		// The string is generated at getProtocol's version, whatever version argument was passed
		// in.
		return getParser().generateParameters(getProtocol(), dickt);
	}

	@Override
	protected void initialize(String parameters) {
		setVersion(getParser().getParametersVersion(parameters));

		// A string from a newer protocol is ignored entirely, and every field keeps its current
		// value.
		if (getVersion() > this.getProtocol()) {
			return;
		}

		Map<String, String> dickt = getParser().parseParameters(parameters);

		if (getVersion() == 1) {
			// If the key is missing, the description becomes null, and getParameters then leaves
			// it out.
			_description = dickt.get(TDescription);

			// product version
			_productVersion = 1;
			String pv = dickt.get(TProductVersion);
			if (pv != null) {
				if (pv.length() > 0) {
					try {
						_productVersion = Float.parseFloat(pv);
					} catch (Exception e) {
					}
				}
			}
			// product type
			String pt = dickt.get(TProductType);
			if (pt != null) {
				// Unlike the version, an unparseable type keeps the previous value instead of
				// falling back to a default.
				try {
					_productType = Integer.parseInt(pt);
				} catch (Exception e) {
				}
			}
			// installing date
			String id = dickt.get(TProductInstallDate);
			// A new formatter is built on each call, so no SimpleDateFormat instance is shared,
			// since that class is not thread-safe.
			SimpleDateFormat sdf = new SimpleDateFormat(DateFormatString);
			if (id != null) {
				try {
					_installingDate = sdf.parse(id);
				} catch (Exception e) {
				}
			}
			// size
			String sz = dickt.get(TProductSize);
			if (sz != null) {
				try {
					_size = Float.parseFloat(sz);
				} catch (Exception e) {
				}
			}
		}
	}

	// additional fields
	public float getSize() {
		return _size;
	}

	public void setSize(float size) {
		_size = size;
	}

	public String getTag() {
		return _tag;
	}

	public void setTag(String tag) {
		_tag = tag;
	}

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		_title = title;
	}

	@Override
	protected void initializeDefault() {
		_productType = StoreCommon.EStoreProductType.Category.value;
		_parametersString = "";
		_size = 0;
		_tag = "";
		_installingDate = new Date(0);
		setVersion(1);
	}

	public String getParameters(int version) {
		return getParameters(version, Common.ECompatibility.NONE);
	}

	private String _imageUrl;

	public void setImageUrl(String imageUrl) {
		_imageUrl = imageUrl;
	}

	public String getImageUrl() {
		return _imageUrl;
	}
}
