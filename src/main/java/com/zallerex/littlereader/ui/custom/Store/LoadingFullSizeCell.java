/*
 * Store cell that inflates the view_storecell_loadingfullsize layout and binds no content, since
 * there is nothing item-specific to show.
 */
package com.zallerex.littlereader.ui.custom.Store;

import android.view.View;

import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereaderandroid.R;

public class LoadingFullSizeCell extends BaseStoreCell {

	@Override
	public void applyContent(int requestId) {

	}

	@Override
	protected View initializeView() {
		return View.inflate(ContextHelper.getApplicationContext(),R.layout.view_storecell_loadingfullsize, null);
	}
}
