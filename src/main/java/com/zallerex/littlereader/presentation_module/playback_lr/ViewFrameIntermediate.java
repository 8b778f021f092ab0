/*
 * Shows a full-size inflated layout whose single text view displays the localized "tap screen to
 * continue" string in red.
 */
package com.zallerex.littlereader.presentation_module.playback_lr;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallerex.littlereaderandroid.R;

public class ViewFrameIntermediate extends RelativeLayout {

	private final TextView _textView;

	public ViewFrameIntermediate(Context context) {
		super(context);
		LayoutInflater.from(getContext()).inflate(R.layout.layout_frameintermediate, this);
		
		_textView = (TextView)findViewById(R.id.txt_frameintermefiate);
		_textView.setTextColor(Color.RED);
		_textView.setText(getContext().getString(R.string.tap_screen_to_continue));
	}
}
