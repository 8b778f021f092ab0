/*
 * A preference row that shows free text, plain or Spanned, with clickable links, in a custom
 * layout. The setters only store values, which are applied in onBindView, so set them before the
 * row is bound. Size, padding and gravity keep the layout's defaults while they are -1.
 */
package com.zallerex.littlereader.ui.custom;

import android.content.Context;
import android.preference.Preference;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallerex.littlereaderandroid.R;

public class TextViewPreference extends Preference {

	private TextView _textView;
	private int _gravity = -1;
	private int _textSize = -1;
	private int _paddingAll = -1;
	/**
	 * Must be a String or a Spanned, since updateView casts it to one of the two.
	 */
	private Object _text;

	public TextViewPreference(Context context) {
		super(context);
	}

	public TextViewPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without attaching; the parent only supplies layout params.
		return (RelativeLayout) mInflater.inflate(R.layout.textview_preference, parent, false);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		try {
			this._textView = (TextView) view.findViewById(R.id.textView_textViewPreference);
			// Makes link spans in the text respond to taps.
			this._textView.setMovementMethod(LinkMovementMethod.getInstance());

			if (this._paddingAll != -1) {
				this._textView.setPadding(this._paddingAll, this._paddingAll, this._paddingAll, this._paddingAll);
			}

			if (this._textSize != -1) {
				// The size is in raw pixels, not sp.
				this._textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this._textSize);
			}

			if (this._gravity != -1) {
				this._textView.setGravity(this._gravity);
			}

			// If the text view is not already a child of the container, it is moved there, and the
			// container is emptied first.
			RelativeLayout container = (RelativeLayout) this._textView.getParent();
			RelativeLayout containerToApply = (RelativeLayout) view
					.findViewById(R.id.textViewContainer_textViewPreference);
			if (container != containerToApply) {
				if (container != null) {
					container.removeView(this._textView);
				}
				containerToApply.removeAllViews();
				containerToApply.addView(this._textView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			}



		} catch (Exception e) {
			// Binding errors are logged and not rethrown, and updateView still runs afterwards.
			Log.e("TextViewPreference.OnBindView()", "Error binding view: " + e.toString());
		}

		updateView();
	}

	private void updateView() {
		// A Spanned is set as is, so its styling and links are kept.
		if (this._text instanceof Spanned) {
			this._textView.setText((Spanned) this._text);
		} else {
			this._textView.setText((String) this._text);
		}
		
		this._textView.invalidate();
	}

	public void setGravity(int gravity) {
		this._gravity = gravity;
	}

	public void setPadding(int padding) {
		this._paddingAll = padding;
	}

	public void setTextSize(int size) {
		this._textSize = size;
	}

	public void setText(Object text) {
		this._text = text;
	}

}
