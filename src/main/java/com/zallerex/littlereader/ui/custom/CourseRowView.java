/*
 * A row view that shows a caption and an image, plus a state image that starts hidden, and carries
 * an arbitrary object for callers. Click and long-click listeners and performClick are routed to
 * the inner root layout, so callbacks receive that layout, not this view. setSelection switches
 * the background and text colour between the selected and normal looks.
 */
package com.zallerex.littlereader.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallerex.littlereaderandroid.R;

public class CourseRowView extends RelativeLayout {
	private ImageView _imgField;
	private TextView _txtField;
	private ImageView _imgState;
	private RelativeLayout _rootLayout;
	/**
	 * Untyped payload; callers cast it back to whatever they stored.
	 */
	private Object _item;

	public Object getItem() {
		return _item;
	}

	public void setItem(Object value) {
		_item = value;
	}

	public CourseRowView(Context context, String text, Bitmap img, Bitmap imgState) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.layout_course_row, this);
		_rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
		_txtField = (TextView) findViewById(R.id.txtField);
		_imgField = (ImageView) findViewById(R.id.imgField);
		_imgState = (ImageView) findViewById(R.id.imgState);
		_txtField.setText(text);
		_imgField.setImageBitmap(img);
		_imgState.setImageBitmap(imgState);
		// Starts hidden; nothing in this class makes it visible.
		_imgState.setVisibility(GONE);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// Listeners are attached to the inner layout, so the view passed to onClick is that
		// layout.
		_rootLayout.setOnClickListener(l);
	}

	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		_rootLayout.setOnLongClickListener(l);
	}

	@Override
	public boolean performClick() {
		return _rootLayout.performClick();
	}

	@SuppressWarnings("deprecation")
	public void setSelection(boolean isSelect) {
		// Deselecting clears the background entirely rather than restoring a default drawable.
		setBackgroundDrawable(isSelect ? getResources().getDrawable(R.drawable.tree_item_activated) : null);
		_txtField.setTextColor(getResources().getColor(isSelect ? R.color.floral_white : R.color.default_text_color));
	}

}
