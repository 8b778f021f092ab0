/*
 * Shows a frame's text across the full display in a PresentationTextView and drives its play
 * pointer from the audio duration. renderContent copies text, colour, pointer settings and the
 * hide-pointer flag, sizes the view to the display, then passes it to updateUIText. configChanged
 * resizes the view and forces a layout check. Subclasses reuse the package-visible _textView.
 */
package com.zallerex.littlereader.presentation_module.playback_lr;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.zallerex.littlereader.presentation_module.common.EFrameType;
import com.zallerex.littlereader.presentation_module.common.FrameBase;
import com.zallerex.littlereader.presentation_module.common.PresentationTextView;
import com.zallerex.littlereader.utils.My;
import com.zallerex.littlereaderandroid.R;

public class ViewFrameWord extends FrameViewBase {

	PresentationTextView	_textView;

	public ViewFrameWord(Context context) {
		super(context);

		LayoutInflater.from(getContext()).inflate(R.layout.layout_frameword,
				this);

		this._textView = (PresentationTextView) findViewById(R.id.txt_frameWord);
		this._textView.initSubControls(this);

	}

	@Override
	public void configChanged(Configuration config) {

		this._textView.setLayoutParams(new RelativeLayout.LayoutParams(
				My.Device.getDisplayWidthPx(), My.Device.getDisplayHeightPx()));
		this._textView.forceCheckLayout();

	}

	@Override
	public void discoveredAudioDuration(int duration) {

		// A duration of zero or less leaves the pointer unstarted.
		if (duration > 0)
			this._textView.startPlayPointer(duration);

	}

	@Override
	public boolean refreshSettingsFromFrame() {
		// Reapplies text and colour from frameLR() without re-laying out the view.
		updateUIwith(frameLR());
		return true;
	}

	@Override
	public void renderContent() {
		super.renderContent();

		if (this._frame != null) {
			updateUIwith(this._frame);

			this._textView.setPointerSettings(((FrameLR) this._frame).get_pointerSettings());
			this._textView.setHidePointer(this.isHidePointer());
			this._textView.setLayoutParams(new RelativeLayout.LayoutParams(
					My.Device.getDisplayWidthPx(), My.Device
							.getDisplayHeightPx()));

			updateUIText(this._textView);
		}
	}

	@Override
	public void stopInteractiveElements() {

		super.stopInteractiveElements();
	}

	/**
	 * Text comes from the given frame, but colour always comes from _frame.
	 */
	private void updateUIwith(FrameBase f) {
		this._textView.setText(f.getText());
		this._textView.setTextColor(this._frame.getForeColor());
	}

	@Override
	public EFrameType getFrameType() {
		return EFrameType.EFrameWord;
	}

}
