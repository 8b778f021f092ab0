/*
 * Immutable holder whose four values are set once by the constructor.
 */
package com.zallerex.littlereader.entities.proxy;

public class ProxyEntity implements IProxyEntity {
	private int _id;
	private int _parentId;
	private String _name;
	private int _sortKey;

	public ProxyEntity(int id, int parentId, int sortKey, String name) {
		_id = id;
		_parentId = parentId;
		_name = name;
		_sortKey = sortKey;
	}

	@Override
	public int getId() {
		return _id;
	}

	@Override
	public int getParentId() {
		return _parentId;
	}

	@Override
	public String getName() {
		return _name;
	}

	@Override
	public int getSortKey() {
		return _sortKey;
	}

	/**
	 * Compares the name with a string, ignoring case: "Atlas" against "atlas" gives 0. A null name
	 * throws NullPointerException.
	 */
	@Override
	public int compareTo(String string) {
		return _name.compareToIgnoreCase(string);
	}

}
