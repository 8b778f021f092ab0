/*
 * A surface view that measures itself to keep the video's aspect ratio inside the space its parent
 * offers, by shrinking one side. Until setVideoSize is given positive sizes, it measures like a
 * plain view.
 */
package com.zallerex.littlereader.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Это вспомогательный view наследник SurfaceView, чтобы правильно задавать размер картинки, если она выходит за границы
 * экрана.
 */
public class AdvancedVideoSurfaceView extends SurfaceView {
	// Размеры видео
	private int _mVideoWidth;
	private int _mVideoHeight;

	public AdvancedVideoSurfaceView(Context context) {
		super(context);
	}

	public AdvancedVideoSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdvancedVideoSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setVideoSize(int width, int height) {
		_mVideoWidth = width;
		_mVideoHeight = height;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(_mVideoWidth, widthMeasureSpec);
		int height = getDefaultSize(_mVideoHeight, heightMeasureSpec);
		if (_mVideoWidth > 0 && _mVideoHeight > 0) {
			// Cross-multiplying compares the two ratios without dividing. A 1920x1080 video in
			// 1000x1000 gives 1920*1000 > 1000*1080, so the height becomes 1000*1080/1920 = 562
			// with integer division.
			if (_mVideoWidth * height > width * _mVideoHeight) {
				height = width * _mVideoHeight / _mVideoWidth;
			} else if (_mVideoWidth * height < width * _mVideoHeight) {
				width = height * _mVideoWidth / _mVideoHeight;
			}
		}

		setMeasuredDimension(width, height);
	}
}
