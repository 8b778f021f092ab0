/*
 * List item marking the end of the store list: it reports type EndItem, with an empty id and image
 * URL.
 */
package com.zallerex.littlereader.ui.custom.Store;

import com.zallerex.littlereader.StoreApi.StoreCommon.EStoreCellType;
import com.zallerex.littlereader.StoreApi.StoreCommon.IStoreCellItem;

public class ListEndItem implements IStoreCellItem {

	@Override
	public EStoreCellType itemType() {
		return EStoreCellType.EndItem;
	}

	@Override
	public String getId() {
		return "";
	}

	@Override
	public String getImageUrl() {
		return "";
	}

	
}
