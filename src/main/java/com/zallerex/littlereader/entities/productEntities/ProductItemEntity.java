/*
 * Represents one item row that belongs to a product. It is identified by its base id and links a
 * product id to a value id, with a type, a state and bit flags. The state and type setters take
 * enum values and store their numeric value, whereas the full constructor accepts the raw numbers
 * directly.
 */
package com.zallerex.littlereader.entities.productEntities;

import com.zallerex.littlereader.StoreApi.StoreCommon;

public class ProductItemEntity implements IRecord {
	private int _baseId;
	private int _productId;
	private int _state;
	private int _type;
	
	private int _valueId;

	public static final int FLAG_MERGE = 1;
	public static final int FLAG_FOLDER_SEMESTER = 2;
	public static final int FLAG_PRESET_GAME = 2;
	public static final int FLAG_PRESET_PROFILE = 2;
	public static final int FLAG_SET_AUDIO = 2;
	
	private int _flags;
	
	public ProductItemEntity(int baseId) {
		_baseId = baseId;
	}

	public ProductItemEntity() {
	}

	public ProductItemEntity(int baseId, int productId, int typeValue, int valueId, int stateValue, int flags) {
		_baseId = baseId;
		_productId = productId;
		_state = stateValue;
		_type = typeValue;
		_valueId = valueId;
		_flags = flags;
	}

	@Override
	public int getId() {
		return getBaseId();
	}

	public int getBaseId() {
		return _baseId;
	}

	public void setBaseId(int baseId) {
		_baseId = baseId;
	}

	public int getProductId() {
		return _productId;
	}

	public void setProductId(int productId) {
		_productId = productId;
	}

	public int getState() {
		return _state;
	}

	public void setState(StoreCommon.EProductState state) {
		_state = state.value;
	}

	public int getType() {
		return _type;
	}

	public void setType(StoreCommon.EProductsEntities type) {
		_type = type.value;
	}

	public int getValueId() {
		return _valueId;
	}

	public void setValueId(int valueId) {
		_valueId = valueId;
	}
	
	public int getFlags(){
		return _flags;
	}

	public void addFlags(int flags) {
		int tf = this._flags;
		// Flags are only ever ORed in and are never cleared here; for example, flags of 1 followed
		// by addFlags(2) gives 3.
		tf |= flags;
		this._flags = tf;
	}
}
