/*
 * Plays a frame's video file looped across the full display while a still preview image covers it
 * until playback actually advances. renderContent opens the file and starts playback with the
 * video view invisible, sets the sound id unless the frame is muted, and shows the preview.
 * startInteractiveElements waits for the first progress callback with a positive position before
 * hiding the preview and running the base logic. stopInteractiveElements pauses and brings the
 * preview back. _videoId holds the path used to reopen the file and to extract a preview frame.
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

import com.zallerex.littlereader.help_classes.VideoHelper;
import com.zallerex.littlereader.presentation_module.common.EFrameType;
import com.zallerex.littlereader.ui.custom.AdvancedVideoView;
import com.zallerex.littlereader.utils.My;
import com.zallerex.littlereaderandroid.R;

public class ViewFrameVideo extends FrameViewBase {

	private AdvancedVideoView	_videoView;
	private String				_videoId;
	private ImageView			_imgView;
	private Bitmap				_videoPreview;

	public ViewFrameVideo(Context context) {
		super(context);

		LayoutInflater.from(getContext()).inflate(R.layout.layout_framevideo,
				this);

		this._videoView = (AdvancedVideoView) findViewById(R.id.vid_frameVideo);
		this._imgView = (ImageView) findViewById(R.id.img_frameVideo);

		setBackgroundColor(Color.BLACK);

	}

	@Override
	public void configChanged(Configuration config) {

		int height = My.Device.getDisplayHeightPx();
		int width = My.Device.getDisplayWidthPx();

		this._videoView.setX(0.0f);
		this._videoView.setY(0.0f);
		this._videoView.setLayoutParams(new RelativeLayout.LayoutParams(width,
				height));
	}

	@Override
	public void discoveredAudioDuration(int duration) {

	}

	/**
	 * The preview is loaded lazily: first the frame's thumbnail, otherwise the frame at time 0
	 * extracted from the file named by _videoId, so renderContent must have set _videoId first. A
	 * non-null result is cached; a null result is retried on the next call.
	 */
	private Bitmap getVideoPreview() {

		if (this._videoPreview == null) {
			this._videoPreview = ((FrameVideo) this._frame).getThumbnail();
			if (this._videoPreview == null)
				this._videoPreview = VideoHelper.getFrameAtTime(0,
						this._videoId);
		}

		return this._videoPreview;
	}

	@Override
	public void renderContent() {

		super.renderContent();

		System.gc();

		FrameVideo f = (FrameVideo) this._frame;
		this._videoId = f.get_filePath();

		// The video view stays invisible while it starts, so the preview image is what shows until
		// start or restart makes the video visible.
		this._videoView.setVisibility(View.INVISIBLE);
		this._videoView.cmdOpenFile(this._videoId);
		this._videoView.cmdLoop(true);
		this._videoView.cmdSetPosition(0);
		this._videoView.cmdPlay();

		setBackgroundColor(Color.BLACK);

		updateUI();

		// A muted frame gets a null sound id; otherwise the frame's own sound file is used
		// alongside the video.
		this._soundId = f.isMuteVideo() ? null : f.get_soundFile();

		this._imgView.setImageBitmap(getVideoPreview());
		this._imgView.setVisibility(View.VISIBLE);
	}

	private void updateUI() {

		int height = My.Device.getDisplayHeightPx();
		int width = My.Device.getDisplayWidthPx();

		this._videoView.setX(0.0f);
		this._videoView.setY(0.0f);
		this._videoView.setLayoutParams(new RelativeLayout.LayoutParams(width,
				height));

	}

	@Override
	public void restartInteractiveElements() {

		// The boolean from cmdSetPosition picks the path. On success playback restarts from 0
		// right away. On failure the player is reset, the file reopened, and the start path waits
		// for real progress.
		if (this._videoView.cmdSetPosition(0)) {
			this._videoView.cmdPlay();
			this._videoView.setVisibility(View.VISIBLE);

			super.restartInteractiveElements();

			// Timing uses the longer of the video and media-player lengths, e.g. a video of 8000
			// ms with sound of 12000 ms gives 12000.
			processLogicWithMediaDuration(Math.max(
					_videoView.cmdDuration(),
					getMediaPlayerDuration()));

			this._imgView.setVisibility(View.INVISIBLE);
		} else {
			this._videoView.cmdReset();
			this._videoView.cmdOpenFile(this._videoId);
			startInteractiveElements();
		}
	}

	@Override
	public void startInteractiveElements() {

		this._videoView.cmdSetPosition(0);
		this._videoView.setVisibility(View.VISIBLE);
		// The listener detaches itself at the first positive position so its work runs once, and
		// posts that work through _imgView so it runs on the view's UI thread.
		this._videoView.setListener(new AdvancedVideoView.AdvancedVideoViewListener() {

			@Override
			public void OnProgressChanged(AdvancedVideoView.AdvancedVideoViewArgs e) {
				if (e.getCurrentPosition() > 0) {
					_videoView.setListener(null);
					_imgView.post(new Runnable() {

						@Override
						public void run() {
							_imgView.setVisibility(View.INVISIBLE);
							// The flag is raised only around the base call and cleared right
							// after; the duration logic then runs here with the longer of the two
							// lengths.
							_isHideLogicWithMediaDuration = true;
							ViewFrameVideo.super.startInteractiveElements();
							_isHideLogicWithMediaDuration = false;

							processLogicWithMediaDuration(Math
									.max(_videoView.cmdDuration(),
											getMediaPlayerDuration()));
						}
					});
				}
			}

			@Override
			public void OnStartPlay() {

			}
		});
	}

	@Override
	public void stopInteractiveElements() {

		super.stopInteractiveElements();

		this._videoView.setVisibility(View.INVISIBLE);
		if (this._videoView != null)
			this._videoView.cmdPause();

		if (this._imgView != null) {
			// After pausing, the preview is shown again over the stopped video.
			this._imgView.setImageBitmap(getVideoPreview());
			this._imgView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean refreshSettingsFromFrame() {
		// Clears _videoId; renderContent assigns it again from the frame.
		this._videoId = null;
		return true;
	}

	@Override
	public EFrameType getFrameType() {
		return EFrameType.EFrameVideo;
	}
}
