/*
 * Wraps one screenshot in a cell inflated from the store details layout, sets it from a drawable
 * resource id, and forwards click listeners and programmatic clicks to that image view.
 */
package com.zallerex.littlereader.ui.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zallerex.littlereaderandroid.R;

public class DetailsScreenshotView extends RelativeLayout {
	private ImageView _imgField;

	public DetailsScreenshotView(Context context, final int resource) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.store_details_screenshot_cell, this);
		_imgField = (ImageView) findViewById(R.id.store_screencell_image);
		_imgField.setImageResource(resource);
	}

	public ImageView getImgField() {
		return _imgField;
	}

	/**
	 * Replacing the field leaves the inflated layout unchanged; later click forwarding goes to the
	 * new view.
	 */
	public void setImgField(ImageView _imgField) {
		this._imgField = _imgField;
	}

	/**
	 * Click handling goes through the image, the only view of the cell's layout.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener onClickListener) {
		_imgField.setOnClickListener(onClickListener);
	}

	@Override
	public boolean performClick() {
		return _imgField.performClick();
	}
}
