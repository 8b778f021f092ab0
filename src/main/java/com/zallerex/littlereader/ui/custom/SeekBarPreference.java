/*
 * Shows a seek bar preference whose range comes from the max XML attribute and whose value is held
 * only in memory. setProgressValue and the icon setters store their value and call notifyChanged,
 * which makes the list bind the row again. onBindView then pushes the icons, range and progress
 * into the fresh views, and user drags write back into _progress.
 */
package com.zallerex.littlereader.ui.custom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.zallerex.littlereaderandroid.R;

/**
 * Settings row with a seek bar between two icons (e.g. slow/fast, 0s/5s). The value is not
 * persisted here: the settings screen reads it with getProgressValue and saves it itself.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
	/**
	 * Namespace used to read max from the preference's XML attributes.
	 */
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
	/**
	 * The three settings shown with it (transition speed, auto-forward delay in 10 ms steps,
	 * noise sensitivity) all run from 0 to 500.
	 */
	private static final int DEFAULT_MAX = 500;

	private final int _max;
	private int _progress;
	private Drawable _leftIcon;
	private Drawable _rightIcon;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With no attributes, or no max attribute, the range is 0 to DEFAULT_MAX; max="100" gives
		// 0 to 100.
		_max = (attrs == null) ? DEFAULT_MAX : attrs.getAttributeIntValue(ANDROID_NS, "max", DEFAULT_MAX);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		return LayoutInflater.from(getContext()).inflate(R.layout.preference_seekbar, parent, false);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		((ImageView) view.findViewById(R.id.imgLeft)).setImageDrawable(_leftIcon);
		((ImageView) view.findViewById(R.id.imgRight)).setImageDrawable(_rightIcon);

		SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);
		// The listener is detached while range and progress are set, so those programmatic changes
		// do not reach onProgressChanged.
		seekBar.setOnSeekBarChangeListener(null);
		// Max is set before progress because SeekBar clamps progress to its current max; the other
		// order could cut a value above the old max.
		seekBar.setMax(_max);
		seekBar.setProgress(_progress);
		seekBar.setOnSeekBarChangeListener(this);
	}

	public void setLeftIcon(Resources resources, int drawableId) {
		_leftIcon = resources.getDrawable(drawableId);
		notifyChanged();
	}

	public void setRightIcon(Resources resources, int drawableId) {
		_rightIcon = resources.getDrawable(drawableId);
		notifyChanged();
	}

	public int getProgressValue() {
		return _progress;
	}

	public void setProgressValue(int value) {
		_progress = value;
		notifyChanged();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags change the stored value; programmatic setProgress calls report fromUser
		// as false.
		if (fromUser)
			_progress = progress;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
