/*
 * Store list cell shown after the last item; it only inflates view_storecell_endlist and has no
 * content to bind.
 */
package com.zallerex.littlereader.ui.custom.Store;

import android.view.View;

import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereaderandroid.R;

public class EndListCell extends BaseStoreCell {

	@Override
	public void applyContent(int requestId) {

	}
	
	@Override
	protected View initializeView() {
		return View.inflate(ContextHelper.getApplicationContext(), R.layout.view_storecell_endlist, null);
	}

}
