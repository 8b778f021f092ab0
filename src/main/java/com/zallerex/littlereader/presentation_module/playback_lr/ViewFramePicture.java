/*
 * Shows a picture frame: an image filling the display, optionally with a text strip across the
 * bottom whose height is the fraction TextToScreenProcentage of the display height. renderContent
 * places the strip, loads the image through updateUIwith only if the frame's file exists, then
 * hands the text view to updateUIText. configChanged reapplies the same geometry after a
 * configuration change. Audio durations reported to the view start the text view's play pointer.
 */
package com.zallerex.littlereader.presentation_module.playback_lr;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zallerex.littlereader.help_classes.ImageHelper;
import com.zallerex.littlereader.presentation_module.common.EFrameType;
import com.zallerex.littlereader.presentation_module.common.PresentationTextView;
import com.zallerex.littlereader.utils.My;
import com.zallerex.littlereaderandroid.R;

import java.io.File;

public class ViewFramePicture extends FrameViewBase {

	private final PresentationTextView	_textView;
	private final ImageView				_imageView;

	public ViewFramePicture(Context context) {
		super(context);

		LayoutInflater.from(getContext()).inflate(R.layout.layout_framepicture,
				this);

		this._textView = (PresentationTextView) findViewById(R.id.txt_framePicture);
		this._imageView = (ImageView) findViewById(R.id.img_framePicture);

	}

	@Override
	public void configChanged(Configuration config) {

		int height = My.Device.getDisplayHeightPx();
		int width = My.Device.getDisplayWidthPx();

		this._textView.setX(0.0f);
		// The strip's top is set so its bottom meets the screen edge: with a 1000 px display and a
		// fraction of 0.2, it starts at y 800 and is 200 px tall.
		this._textView.setY(height - height * TextToScreenProcentage);
		this._textView.setLayoutParams(new RelativeLayout.LayoutParams(width,
				(int) (height * TextToScreenProcentage)));

		// The cast assumes the frame is a FramePicture. With no frame, or with text not allowed,
		// the strip is hidden and the image takes the whole display.
		if (this._frame != null && ((FramePicture) this._frame).isAllowText()) {

			this._textView.setVisibility(View.VISIBLE);
			this._textView.forceCheckLayout();
			this._imageView.setX(0.0f);
			this._imageView.setY(0.0f);
			// The image height subtracts the same truncated strip height, so image and strip
			// together span exactly the display height.
			this._imageView.setLayoutParams(new RelativeLayout.LayoutParams(
					width, height - (int) (height * TextToScreenProcentage)));
		} else {

			this._textView.setVisibility(View.GONE);
			this._imageView.setX(0.0f);
			this._imageView.setY(0.0f);
			this._imageView.setLayoutParams(new RelativeLayout.LayoutParams(
					width, height));

		}

	}

	@Override
	public void discoveredAudioDuration(int duration) {
		this._textView.startPlayPointer(duration);

	}

	@Override
	public void renderContent() {

		super.renderContent();

		int height = My.Device.getDisplayHeightPx();
		int width = My.Device.getDisplayWidthPx();

		this._textView.setX(0.0f);
		this._textView.setY(height - height * TextToScreenProcentage);
		this._textView.setLayoutParams(new RelativeLayout.LayoutParams(width,
				(int) (height * TextToScreenProcentage)));

		if (this._frame != null) {

			FramePicture f = (FramePicture) this._frame;
			// If the file is missing, updateUIwith is skipped and the image and layout keep their
			// previous state, but the text is still updated.
			if (new File(f.get_filePath()).exists())
				updateUIwith(f);

			updateUIText(this._textView);
		} else {
			// With no frame, updateUIwith hides the text and shows a white full-screen image area.
			updateUIwith(null);
		}
	}

	/**
	 * Layout depends on isAllowText. The bitmap is then decoded for the reduced area, even when
	 * the text is hidden and the image spans the full height.
	 */
	private void updateUIwith(FramePicture f) {

		int height = My.Device.getDisplayHeightPx();
		int width = My.Device.getDisplayWidthPx();

		if (f != null && f.isAllowText()) {
			this._textView.setVisibility(View.VISIBLE);

			this._imageView.setX(0.0f);
			this._imageView.setY(0.0f);
			this._imageView.setLayoutParams(new RelativeLayout.LayoutParams(
					width, height - (int) (height * TextToScreenProcentage)));
		} else {
			this._textView.setVisibility(View.GONE);

			this._imageView.setX(0.0f);
			this._imageView.setY(0.0f);
			this._imageView.setLayoutParams(new RelativeLayout.LayoutParams(
					width, height));
		}

		if (f != null) {

			Bitmap imageBitmap = ImageHelper.decodeBitmapFromFile(
					f.get_filePath(), width,
					height - (int) (height * TextToScreenProcentage));
			// The ImageView receives an immutable copy of the decoded bitmap rather than the
			// decoded instance itself.
			this._imageView.setImageBitmap(imageBitmap.copy(
					imageBitmap.getConfig(), false));
			this._textView.setText(f.getText());
			this._textView.setTextColor(f.getForeColor());
		} else {

			this._textView.setVisibility(View.GONE);
			this._imageView.setX(0.0f);
			this._imageView.setY(0.0f);
			this._imageView.setLayoutParams(new RelativeLayout.LayoutParams(
					width, height));

			// The white background applies only to the no-frame path, and no bitmap is set here.
			this._imageView.setBackgroundColor(Color.WHITE);
		}

	}

	@Override
	public void stopInteractiveElements() {

		super.stopInteractiveElements();

	}

	@Override
	public EFrameType getFrameType() {
		return EFrameType.EFramePicture;
	}

	@Override
	public boolean refreshSettingsFromFrame() {
		// Returns true without reading anything from the frame; the picture is refreshed only
		// through renderContent.
		return true;
	}

}
