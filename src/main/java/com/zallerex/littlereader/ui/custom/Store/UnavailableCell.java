/*
 * Store cell for an unavailable product: it inflates its own layout and otherwise only stores the
 * item, with empty show, hide, content and button callbacks.
 */
package com.zallerex.littlereader.ui.custom.Store;

import android.view.View;

import com.zallerex.littlereader.StoreApi.SAProductMain;
import com.zallerex.littlereader.StoreApi.StoreCommon;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereaderandroid.R;

public class UnavailableCell extends BaseStoreCell {

	@Override
	public void setItem(StoreCommon.IStoreCellItem item) {
		// Rebinds only when a different item instance arrives.
		if(item != getItem()){
			super.setItem(item);

			SAProductMain productMain = (SAProductMain)getItem();
			View result = getView();
		}
	}

	@Override
	public void onCellShowed() {
	}

	@Override
	public void onCellHided() {
	}

	public void applyContent(int visibility){
		View result = getView();
	}

	public void appenedToView(String scrollState){		
		super.appenedToView(scrollState);
	}

	
	public void OnButtonClicked(View v) {
		
	}
	@Override
	protected View initializeView() {
		View result = View.inflate(ContextHelper.getApplicationContext(), R.layout.view_storecell_unavailable, null);
		// The list's click handler gets the cell back from this tag.
		result.setTag(this);
		return result;
	}
}
