/*
 * Holds one choice row: a numeric id that the adapter returns as the item id, a title, and a
 * summary that may be null.
 */
package com.zallerex.littlereader.data_access_layer;

public class AdapterSingleChoiceModel
{
	private int _id;
	private String _title;
	private String _summary;

	public int getId() {
		return _id;
	}

	public void setId(int _id) {
		this._id = _id;
	}

	public String getTitle() {
		return _title;
	}

	public void setTitle(String _title) {
		this._title = _title;
	}

	public String getSummary() {
		return _summary;
	}

	public void setSummary(String _summary) {
		this._summary = _summary;
	}
}
