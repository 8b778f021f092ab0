/*
 * A compound button whose inner layout and text view come from an inflated layout, with the inner
 * layout's touches routed to this class. The touch handler paints the pressed look, starts a
 * long-press timer and passes click or long click on to the inner layout. Each look value is a
 * resource id with -1 meaning unset, and each color setter clears its drawable partner (and the
 * reverse), so applySkin uses one of the two. Setters do not repaint: call setSelected or
 * applySkin afterwards. While selected, the button ignores touches.
 */
package com.zallerex.littlereader.ui.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallerex.littlereaderandroid.R;

import java.util.Timer;
import java.util.TimerTask;

public class SkinnableButton extends RelativeLayout implements View.OnTouchListener {

	/**
	 * Resource ids, not ARGB values: applySkin passes the color fields to getResources().getColor.
	 * A value of -1 means the property is unset.
	 */
	private int _drawableBackground = -1;
	private int _drawableText = -1;

	private int _drawableBackgroundSelected = -1;
	private int _drawableTextSelected = -1;

	private int _colorBackground = -1;
	private int _colorBackgroundSelected = -1;

	private int _colorText = -1;
	private int _colorTextSelected = -1;
	private int _colorTextShadow = -1;
	private int _colorTextShadowSelected = -1;

	/**
	 * When true, onTouch returns false without changing the look or starting a timer.
	 */
	private boolean _isSelected;
	/**
	 * Set on the UI thread when the long-press timer fires, so the next ACTION_UP does not also
	 * click.
	 */
	private boolean _isLongClick;

	private TextView _txt;
	private RelativeLayout _button;
	private Timer _tmrLongClick;

	public SkinnableButton(Context context) {
		super(context);

		// The inflated layout must contain the button and txt ids; both lookups below depend on
		// it.
		LayoutInflater.from(context).inflate(R.layout.button_shadow, this);

		this._button = (RelativeLayout) this.findViewById(R.id.button);
		this._button.setOnTouchListener(this);
		this._txt = (TextView) this.findViewById(R.id.txt);
	}

	public void setDrawableBackground(int drawable) {
		this._drawableBackground = drawable;
		this._colorBackground = -1;
	}

	public void setDrawableBackgroundSelected(int drawable) {
		this._drawableBackgroundSelected = drawable;
		this._colorBackgroundSelected = -1;
	}

	public void setDrawableText(int drawable) {
		this._drawableText = drawable;
		this._colorText = -1;
	}

	public void setDrawableTextSelected(int drawable) {
		this._drawableTextSelected = drawable;
		this._colorTextSelected = -1;
	}

	public void setColorBackground(int color) {
		this._colorBackground = color;
		this._drawableBackground = -1;
	}

	public void setColorText(int color) {
		this._colorText = color;
		this._drawableText = -1;
	}

	public void setColorBackgroundSelected(int color) {
		this._colorBackgroundSelected = color;
		this._drawableBackgroundSelected = -1;
	}

	public void setColorTextSelected(int color) {
		this._colorTextSelected = color;
		this._drawableTextSelected = -1;
	}

	public void setColorTextShadow(int color) {
		this._colorTextShadow = color;
	}

	public void setColorTextShadowSelected(int color) {
		this._colorTextShadowSelected = color;
	}

	/**
	 * Listeners go to the inner layout because it is the view that onTouch calls performClick and
	 * performLongClick on.
	 */
	@Override
	public void setOnClickListener(OnClickListener lstClick) {
		this._button.setOnClickListener(lstClick);
	}

	@Override
	public boolean performClick() {
		return this._button.performClick();
	}
	
	@Override
	public void setOnLongClickListener(OnLongClickListener lstLongClick) {
		this._button.setOnLongClickListener(lstLongClick);
	}

	@Override
	public boolean performLongClick() {
		return this._button.performLongClick();
	}

	public void setText(String s) {
		this._txt.setText(s);
	}

	@Override
	public void setSelected(boolean value) {
		// The state is stored and the matching look is painted at once.
		this._isSelected = value;
		this.applySkin(value);
	}

	/**
	 * For background and for text, a color wins over a drawable, and when neither is set the
	 * current look stays. For example, setColorBackground(c) followed by setDrawableBackground(d)
	 * resets the color to -1, so d is drawn. The shadow is applied only when set and is never
	 * cleared here.
	 */
	public void applySkin(boolean isSeleted) {
		if (isSeleted == true) {
			if (this._colorBackgroundSelected != -1) {
				this._button.setBackgroundDrawable(null);
				this._button.setBackgroundColor(this.getResources().getColor(this._colorBackgroundSelected));
			} else if (this._drawableBackgroundSelected != -1) {
				// Any earlier color background is cleared before the drawable is applied.
				this._button.setBackgroundColor(0);
				this._button.setBackgroundDrawable(this.getResources().getDrawable(this._drawableBackgroundSelected));
			}

			if (this._colorTextSelected != -1) {
				this._txt.setBackgroundDrawable(null);
				this._txt.setTextColor(this.getResources().getColor(this._colorTextSelected));
			} else if (this._drawableTextSelected != -1) {
				this._txt.setTextColor(0);
				try {
					// The text resource is read as a color-state-list XML. If reading or parsing
					// fails, the text falls back to black.
					XmlResourceParser  colors = this.getResources().getXml(this._drawableTextSelected);
					ColorStateList list = ColorStateList.createFromXml(this.getResources(), colors);				
					this._txt.setTextColor(list);
				}
				catch (Exception e) {
					this._txt.setTextColor(Color.BLACK);
				}
				
			}

			if (this._colorTextShadowSelected != -1) {
				// Shadow with radius 1 and offset (0, 1).
				this._txt.setShadowLayer(1, 0, 1, this.getResources().getColor(this._colorTextShadowSelected));
			}
		} else {
			if (this._colorBackground != -1) {
				this._button.setBackgroundDrawable(null);
				this._button.setBackgroundColor(this.getResources().getColor(this._colorBackground));
			} else if (this._drawableBackground != -1) {
				this._button.setBackgroundColor(0);
				this._button.setBackgroundDrawable(this.getResources().getDrawable(this._drawableBackground));
			}

			if (this._colorText != -1) {
				this._txt.setBackgroundDrawable(null);
				this._txt.setTextColor(this.getResources().getColor(this._colorText));
			} else if (this._drawableText != -1) {
				this._txt.setTextColor(0);
				try {
					XmlResourceParser  colors = this.getResources().getXml(this._drawableText);
					ColorStateList list = ColorStateList.createFromXml(this.getResources(), colors);				
					this._txt.setTextColor(list);
				}
				catch (Exception e) {
					this._txt.setTextColor(Color.BLACK);
				}
			}

			if (this._colorTextShadow != -1) {
				this._txt.setShadowLayer(1, 0, 1, this.getResources().getColor(this._colorTextShadow));
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Selected buttons return false, so the touch is not consumed here.
		if (!this._isSelected) {
			// Every event, including moves, cancels a pending long-press timer, so a new timer is
			// always created on ACTION_DOWN.
			if (this._tmrLongClick != null) {
				this._tmrLongClick.cancel();
				this._tmrLongClick.purge();
				this._tmrLongClick = null;
			}

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				this._isLongClick = false;

				this.applySkin(true);

				if (this._tmrLongClick == null) {
					this._tmrLongClick = new Timer();
				}

				// The task runs on the Timer's thread. Posting to the button moves the flag update
				// and the long click onto the UI thread after the system long-press timeout.
				this._tmrLongClick.schedule(new TimerTask() {

					@Override
					public void run() {
						_button.post(new Runnable() {

							@Override
							public void run() {
								_isLongClick = true;
								_button.performLongClick();
							}

						});
					}

				}, ViewConfiguration.getLongPressTimeout());
				return true;

			// A cancelled gesture restores the normal look and fires no click.
			case MotionEvent.ACTION_CANCEL:
				if (this._tmrLongClick != null) {
					this._tmrLongClick.cancel();
					this._tmrLongClick.purge();
					this._tmrLongClick = null;
				}

				this._isLongClick = false;

				this.applySkin(false);

				return true;

			case MotionEvent.ACTION_UP:
				if (this._tmrLongClick != null) {
					this._tmrLongClick.cancel();
					this._tmrLongClick.purge();
					this._tmrLongClick = null;
				}

				this.applySkin(false);

				// a release after a fired long click must not also count as a click
				if (!_isLongClick) {
					this._button.performClick();
				}

				this._isLongClick = false;
	
				return true;
			}
		}
		// Actions not handled above, such as ACTION_MOVE, are not consumed.
		return false;
	}

}
