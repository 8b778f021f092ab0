package com.zallerex.littlereader.ui.custom.Store;

import com.zallerex.littlereader.StoreApi.StoreCommon.EStoreCellType;
import com.zallerex.littlereader.StoreApi.StoreCommon.IStoreCellItem;

/**
 * Элемент списка магазина для ячейки загрузки
 */
public class LoadingCellItem implements IStoreCellItem {

	/**
	 * Chooses between the full-screen loading cell and the in-list loading cell.
	 */
	public boolean isFullSize() {
		return _isFullSize;
	}

	public void setFullSize(boolean _isFullSize) {
		this._isFullSize = _isFullSize;
	}

	/**
	 * Если <code>true</code> - то 
	 * ячейка загрузки на весь экран,
	 * иначе обычная ячейка загрузки в списке
	 * <br/> По умолчанию - <code>false</code>
	 */
	private boolean _isFullSize;
	
	public LoadingCellItem(){
		
	}
	
	public LoadingCellItem(boolean isFullSize){
		_isFullSize = isFullSize;
	}
	
	/**
	 * The cell type follows the full-size flag, so changing the flag changes which cell renders
	 * this item.
	 */
	@Override
	public EStoreCellType itemType() {
		return (_isFullSize ? EStoreCellType.LoadingFullScreen : EStoreCellType.Loading);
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
