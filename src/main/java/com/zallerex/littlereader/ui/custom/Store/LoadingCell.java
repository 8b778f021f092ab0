/*
 * Store list cell showing a loading row; it inflates view_storecell_loading and binds no content.
 */
package com.zallerex.littlereader.ui.custom.Store;

import android.view.View;

import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereaderandroid.R;

public class LoadingCell extends BaseStoreCell {

	private static int ID = 0;
	
	@Override
	protected View initializeView() {
		View view = View.inflate(ContextHelper.getApplicationContext(), R.layout.view_storecell_loading, null);
		// The pre-increment of the static counter gives ids 1, 2, 3 and so on, shared by all
		// LoadingCell instances.
		view.setId(++ID);
		return view;
	}

	@Override
	public void applyContent(int requestId) {

	}

}
