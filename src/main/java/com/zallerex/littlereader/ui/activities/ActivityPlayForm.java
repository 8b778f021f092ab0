/*
 * Runs a full-screen playback screen that steps through the items of a play queue, showing each
 * item's play control inside the root layout and moving forward or backward on swipes, taps, the
 * exit button, autoforward timers and microphone noise. onCreate builds the views, the PlaybackLR
 * module, the PlayQueueContext and a broadcast receiver; onResume then either restores the current
 * control or plays an intro curl animation before starting the queue, which calls back through
 * init, run and result. Every navigation request funnels into processMessage, which hops to the UI
 * thread and drives the current PlayControl, with navigateToNextPlayItem swapping controls between
 * items. Timers, the noise service and gesture callbacks share _isAlive, _settings, _playItem and
 * _timerNextFrame, and stopPresentation clears them, logs a finish event to Flurry and closes the
 * activity.
 */
package com.zallerex.littlereader.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zallerex.littlereader.data_access_layer.ProviderOverrider;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.interfaces.IPreset;
import com.zallerex.littlereader.help_classes.AnimationHelper;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.DefaultIds;
import com.zallerex.littlereader.help_classes.EPlayDirection;
import com.zallerex.littlereader.help_classes.EPresentationExitReason;
import com.zallerex.littlereader.help_classes.EPresentationFramesTransitionEffect;
import com.zallerex.littlereader.help_classes.EPresentationSettingsMode;
import com.zallerex.littlereader.help_classes.FlurryService;
import com.zallerex.littlereader.help_classes.ImageHelper;
import com.zallerex.littlereader.help_classes.SettingsHelper;
import com.zallerex.littlereader.help_classes.SimpleGestureFilter;
import com.zallerex.littlereader.intents.IntentPlayForm;
import com.zallerex.littlereader.microphone.NoiseBloomService;
import com.zallerex.littlereader.presentation_module.PlayQueueContext;
import com.zallerex.littlereader.presentation_module.PresentationCommon;
import com.zallerex.littlereader.presentation_module.common.AutoforwardArgs;
import com.zallerex.littlereader.presentation_module.common.EPresentationMessageType;
import com.zallerex.littlereader.presentation_module.common.IPlayFormDelegate;
import com.zallerex.littlereader.presentation_module.common.IPlayQueueContext;
import com.zallerex.littlereader.presentation_module.common.PlayControl;
import com.zallerex.littlereader.presentation_module.common.PlayItem;
import com.zallerex.littlereader.presentation_module.common.PlayItemArgs;
import com.zallerex.littlereader.presentation_module.common.PlaybackModule;
import com.zallerex.littlereader.presentation_module.common.PresentationMessageArgs;
import com.zallerex.littlereader.presentation_module.common.PresentationSettings;
import com.zallerex.littlereader.presentation_module.playback_lr.PlaybackLR;
import com.zallerex.littlereaderandroid.R;
import com.flurry.android.FlurryAgent;

import java.io.InvalidObjectException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the play queue's listener and delegate, the gesture filter's swipe target, the noise
 * service's listener and the exit button's click handler, so callbacks from several sources land
 * on the same shared fields.
 */
public class ActivityPlayForm extends ActivityFlurry implements PlayQueueContext.IPlayQueueListener,
		SimpleGestureFilter.SwipeInterface, IPlayFormDelegate, NoiseBloomService.IAnalyseNoiseServiceListener,
		View.OnClickListener {

	/**
	 * Extra key under which result() returns the last played course preset id.
	 */
	public static final String CURRENT_PRESET_ID = "CurrentPreset";
	public static final int REQUEST_PLAYBACK = 10;

	/**
	 * Finish codes passed to sendLog and turned into text by finishReason.
	 */
	private final int BY_END = 0;
	private final int BY_CANCEL = 1;

	/**
	 * State codes telling sendLog whether to log the start or the finish event.
	 */
	private final int START = 0;
	private final int FINISH = 1;

	private BroadcastReceiver _receiver;

	private boolean _isAlive;
	/**
	 * Created in loadContentWorkers; run() refuses to navigate while it is still null.
	 */
	public IPlayQueueContext _playQueue;
	private PlayItem _playItem;
	public SimpleGestureFilter _gestureFilter;
	private ViewGroup _rootLayout;
	private PresentationSettings _settings;
	private PlaybackModule _currentModule;
	private String _presentationUUID;
	private ProviderOverrider _providerProfiles;
	private Timer _timerNextFrame;
	private ImageView _btnExit;

	/**
	 * Frame number whose audio has finished; a tap on a normal frame advances only when the
	 * current control shows this number, and init resets it to -1.
	 */
	private int _frameNumber;
	/**
	 * The hard exit needs ADVANCED_MODE_STEPS presses, each within this many milliseconds of the
	 * previous one.
	 */
	private static final int ADVANCED_MODE_CLICK_DELAY = 1000;
	private static final int ADVANCED_MODE_STEPS = 3;

	// analyse information
	private Date _date;
	/**
	 * Set by sendLog(START) when the first preset of the intent is a course; enables lesson
	 * counting and the preset id in the result.
	 */
	private boolean _isCourse;
	private int _lessonsIterator;
	private NoiseBloomService _noiseBloomService;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through the same exit path as the exit button; onClickExit always
		// returns true, so the key is consumed, while every other key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return onClickExit();
		}

		return false;
	}

	private long _lastClickAdvancedMode = 0;
	private int _counterAdvancedMode = 0;

	/**
	 * Direction used by navigateToNextPlayItem to ask the queue for the next item; Next sets it
	 * forward and Previous sets it backward.
	 */
	private EPlayDirection _direction = EPlayDirection.EPlayDirectionForward;
	/**
	 * Stays -1 unless a course item has been played.
	 */
	private int _currentPresetId = -1;
	private ViewGroup _heatAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Hardware volume keys adjust the music stream, the same stream checkSoundVolume inspects.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ContextHelper.getApplication().setCurrentActivity(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_playform);

		_isAlive = true;

		// Start time kept for the total time reported in the finish event.
		_date = new Date();
		sendLog(START);

		loadControls();
		// Views must exist before the content workers are set up, because later steps add play
		// controls to _rootLayout.
		loadContentWorkers();

		// Only creates the noise service here; listening begins later from an autoforward timer.
		checkNoiseListener();
	}

	private void checkNoiseListener() {
		if (SettingsHelper.getSettingsProgrammer().isNoiseMode())
			initNoiceListener();
	}

	private void loadContentWorkers() {
		// The module hands out one PlayControl per key type, and the queue supplies the items and
		// settings that select and configure it.
		_currentModule = new PlaybackLR();
		_playQueue = new PlayQueueContext();
		generateReceiverRegister();

	}

	private void loadControls() {
		// Detect the swipe gestures
		_gestureFilter = new SimpleGestureFilter(this);
		// Gestures stay locked until the BMGeneratedCache broadcast arrives and generateCache
		// unlocks them.
		_gestureFilter.setLock(true);

		_rootLayout = (ViewGroup) findViewById(R.id.rootGroup);

		_heatAnimation = (ViewGroup) findViewById(R.id.heatAnimation);

		// init exit button
		_btnExit = new ImageView(this);
		_btnExit.setImageResource(R.drawable.exit);
		_btnExit.setClickable(true);
		_btnExit.setOnClickListener(this);
		// Fixed id that onClick compares against to recognise the exit button.
		_btnExit.setId(1000);
		_rootLayout.addView(_btnExit);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				(int) getResources().getDimension(R.dimen.btn_exit_width), (int) getResources().getDimension(
						R.dimen.btn_exit_height));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		// Pins the button 7 pixels from the top right corner, above the play controls, which
		// updatePlayControl inserts at index 0.
		layoutParams.rightMargin = 7;
		layoutParams.topMargin = 7;

		// apply padding
		int heightPadding = (int) getResources().getDimension(R.dimen.btn_exit_padding_height);
		int widthPadding = (int) getResources().getDimension(R.dimen.btn_exit_padding_width);
		_btnExit.setPadding(widthPadding, heightPadding, widthPadding, heightPadding);
		_btnExit.setLayoutParams(layoutParams);
	}

	/**
	 * Runs a next curl and a previous curl on _heatAnimation at once with four white full-screen
	 * views, and calls listener only once both have ended.
	 */
	private void heatAnimationEngine(final AnimationHelper.IAnimationListener listener) {
		// check if first all animaion end complete
		final boolean[] isAnimationFirstStopped = { false };

		final View view4 = new View(ContextHelper.getApplicationContext());
		RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		view4.setLayoutParams(layoutParams4);
		// A colour value of -1 is 0xFFFFFFFF, opaque white.
		view4.setBackgroundColor(-1);

		final View view3 = new View(ContextHelper.getApplicationContext());
		view3.setBackgroundColor(-1);
		RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		view3.setLayoutParams(layoutParams3);

		final View view1 = new View(ContextHelper.getApplicationContext());
		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		view1.setLayoutParams(layoutParams1);
		view1.setBackgroundColor(-1);

		final View curlFrom = new View(ContextHelper.getApplicationContext());
		curlFrom.setBackgroundColor(-1);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		curlFrom.setLayoutParams(layoutParams);

		AnimationHelper.animateCurlNext(true, (RelativeLayout) _heatAnimation, curlFrom, view1, new AnimationHelper.IAnimationListener() {
			@Override
			public void onAnimationEnd() {
				// Posting puts the shared flag check and the view removal on the view's thread, so
				// the two end callbacks run one after the other.
				_heatAnimation.post(new Runnable() {
					@Override
					public void run() {
						if (isAnimationFirstStopped[0]) {
							_heatAnimation.removeView(curlFrom);
							_heatAnimation.removeView(view1);
							_heatAnimation.removeView(view3);
							_heatAnimation.removeView(view4);

							if (listener != null)
								listener.onAnimationEnd();
						} else {
							isAnimationFirstStopped[0] = true;
						}

					}
				});
			}
		}, 1);

		AnimationHelper.animateCurlPrev(true, (RelativeLayout) _heatAnimation, view3, view4, new AnimationHelper.IAnimationListener() {
			@Override
			public void onAnimationEnd() {
				_heatAnimation.post(new Runnable() {
					@Override
					public void run() {
						if (isAnimationFirstStopped[0]) {
							_heatAnimation.removeView(curlFrom);
							_heatAnimation.removeView(view1);
							_heatAnimation.removeView(view3);
							_heatAnimation.removeView(view4);

							if (listener != null)
								listener.onAnimationEnd();
						} else {
							isAnimationFirstStopped[0] = true;
						}

					}
				});
			}
		}, 1);
	}

	/**
	 * Listens for two frame generation broadcasts; the receiver stays registered until onDestroy
	 * unregisters it.
	 */
	private void generateReceiverRegister() {
		IntentFilter intentReceiver = new IntentFilter();

		intentReceiver.addAction("BMGeneratedCache");
		intentReceiver.addAction("BMFinishedGenerate");

		_receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("BMFinishedGenerate")) {
					generateFinish();
				} else if (intent.getAction().equals("BMGeneratedCache")) {
					generateCache();
				}
			}
		};
		registerReceiver(_receiver, intentReceiver);
	}

	/**
	 * Called once cached frames are ready: removes the loading animation, starts playback and
	 * unlocks gestures.
	 */
	private void generateCache() {
		try {
			PlayControl control = getCurrentPlayControl();
			// this action remove loading animation
			control.hideAnimationOnce();
			// start play
			control.start();

			// allow user interaction
			_gestureFilter.setLock(false);
		} catch (Exception e) {
			processMessage(new PresentationMessageArgs(null, EPresentationMessageType.EPresentationMessageTypeAbort));
		}
	}

	/**
	 * Tells the current control that frame generation is complete; a runtime failure aborts the
	 * presentation the same way as in generateCache.
	 */
	private void generateFinish() {
		try {
			PlayControl control = getCurrentPlayControl();
			control.generationFinished();
		} catch (RuntimeException e) {
			processMessage(new PresentationMessageArgs(null, EPresentationMessageType.EPresentationMessageTypeAbort));
		}
	}

	public void checkSoundVolume() {
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int streamVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

		// Only a volume of exactly zero triggers the muted warning toast.
		if (streamVolume == 0)
			Toast.makeText(this, getString(R.string.the_device_sound_is_muted), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Tears down the old play control, asks the queue for the next item in _direction and shows
	 * it, calling itself again to pass over items that must not be shown.
	 */
	private void navigateToNextPlayItem() {
		PlayControl oldPlayControl = getCurrentPlayControl();

		if (oldPlayControl != null) {
			// The old control is stopped, cleared and unhooked from this form and the gesture
			// filter before removal, so it no longer sends messages or receives touches.
			oldPlayControl.stop();
			oldPlayControl.clear();
			oldPlayControl.setPlayForm(null);
			oldPlayControl.setOnTouchListener(null);
			_rootLayout.removeView(oldPlayControl);
		}

		// get next play item in the current direction
		PlayItemArgs playItemArgs = new PlayItemArgs(_direction);

		// for save prev value
		PlayItem prevPlayItem = _playItem;
		_playItem = _playQueue.getPlayItem(playItemArgs);

		// Items marked skip are passed over, and so are inter-frames when moving backward; if such
		// an item is the last one the presentation ends as completed instead of recursing.
		if (_playItem.isSkip()
				|| (_playItem.getKeyType() == PresentationCommon.getKeyTypeInterFrame() && _direction == EPlayDirection.EPlayDirectionBackward)) {
			if (_playItem.isLast()) {
				stopPresentation(EPresentationExitReason.EPresentationExitReasonPlayingCompleted);
			} else {
				// skip to next item
				navigateToNextPlayItem();
			}
		} else {

			// Going forward, an inter-frame is skipped when the item just left is set to hide the
			// tap to continue prompt.
			if (_playItem.getKeyType() == PresentationCommon.getKeyTypeInterFrame() && isHideTapToContinue(prevPlayItem)) {
				navigateToNextPlayItem();
				return;
			}

			PresentationSettings settings = _playQueue
					.getPresentationSettings(this, EPresentationSettingsMode.EPresentationSettingsModeNormal);
			_currentModule.addSettings(settings);

			if (_playItem != null)
				stopNextFrameTimer();

			// Adds the control for the new item's key type to the layout and hooks it to this form
			// and the gesture filter, before preparing it with the item.
			updatePlayControl();

			PlayControl playControl = getCurrentPlayControl();
			playControl.initializeFromSettings(settings);

			_currentModule.prepare(_playItem, false);

			// In a course each non inter-frame item counts as a lesson and records its preset id;
			// for example three lessons played give _lessonsIterator 3 in the finish log.
			if (_isCourse && _playItem.getKeyType().compareTo(PresentationCommon.getKeyTypeInterFrame()) != 0) {
				_currentPresetId = _playItem.getValueId();
				_lessonsIterator++;
			}
		}
	}

	/**
	 * Returns true when the stored presentation UUID equals the intent's; otherwise stores the
	 * intent's UUID so a later resume of the same presentation is seen as a restore.
	 */
	private boolean isNeedRestoreOldPresentation(final IntentPlayForm intentPlayForm) {
		_presentationUUID = intentPlayForm.getPresentationUUID();

		// if restore
		if (SettingsHelper.getSettingsUtils().getPresentationUUID().equals(_presentationUUID))
			return true;

		// else setup new UUID
		SettingsHelper.getSettingsUtils().setPresentationUUID(_presentationUUID);
		return false;
	};

	/**
	 * Returns null when there is no current item or module, for instance before the queue has
	 * delivered its first item.
	 */
	private PlayControl getCurrentPlayControl() {
		if (_playItem != null && _currentModule != null)
			return _currentModule.getControlByKey(_playItem.getKeyType(), getApplicationContext());

		return null;
	};

	// //// work lifecycle
	private void startPresentation() {
		// On the first resume the UUIDs differ, so the intro animation plays and the queue starts
		// afterwards; later resumes of the same presentation restore the current control.
		final IntentPlayForm intent = new IntentPlayForm(getIntent());

		if (isNeedRestoreOldPresentation(intent)) {
			restorePresentation();
		} else {
			heatAnimationEngine(new AnimationHelper.IAnimationListener() {
				@Override
				public void onAnimationEnd() {
					newPresentation(intent);
				}
			});
		}

	}

	/**
	 * While alive, pausing stops the control and the autoforward timer and saves the UUID so
	 * onResume restores; after stopPresentation has run it only clears the control and drops its
	 * touch listener.
	 */
	private void pausePresentation() {
		PlayControl playControl = getCurrentPlayControl();

		if (_isAlive) {
			if (playControl != null)
				playControl.stop();

			stopNextFrameTimer();

			SettingsHelper.getSettingsUtils().setPresentationUUID(_presentationUUID);
		} else {
			if (playControl != null) {
				playControl.clear();
				playControl.setOnTouchListener(null);
			}
		}

	}

	/**
	 * Called on configuration changes; a curl transition keeps a bitmap of the current view, which
	 * is reset so it is redrawn for the new layout.
	 */
	private void updatePresentation(Configuration newConfig) {
		if (SettingsHelper.getSettingsUser().getTransitionEffect() == EPresentationFramesTransitionEffect.EPresentationFramesTransitionEffectCurl.value) {
			// if orientation change where open curl transition effect, so
			// reset current view bitmap
			AnimationHelper.resetCurrentCurlBitmap();
		}

		// update current animation
		PlayControl playControl = getCurrentPlayControl();
		if (playControl != null) {
			stopNextFrameTimer();
			playControl.configChanged(newConfig);
		}
	}

	/**
	 * Ends playback for the given reason and always finishes the activity, even when a step inside
	 * the try block throws.
	 */
	private void stopPresentation(EPresentationExitReason reason) {
		// Cleared first so pending timer tasks, noise callbacks and pauses that run after this
		// point take their shutdown paths.
		_isAlive = false;
		try {
			// clear noice service
			resetNoiceListener();

			// clear timer
			stopNextFrameTimer();

			// clear current play control
			final PlayControl playControl = getCurrentPlayControl();
			if (playControl != null) {
				playControl.setPlayForm(null);
				playControl.stop();

				// The control is stopped at once and then, after 100 ms, stopped and cleared again
				// on its own view thread; failures there are ignored.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						playControl.post(new Runnable() {

							@Override
							public void run() {
								if (playControl != null) {
									try {
										playControl.stop();
										playControl.clear();
									} catch (Exception e) {
									}
								}
							}
						});
					}
				}, 100);
			}

			// finish the play queue
			if (_playQueue != null) {
				_playQueue.finish(reason);
			}

			// Every reason except playing completed is logged as a cancel.
			sendLog(FINISH, reason != EPresentationExitReason.EPresentationExitReasonPlayingCompleted ? BY_CANCEL : BY_END);
		} catch (Exception e) {
		}

		// close this activity
		finish();

		// apply exit transition animation
		overridePendingTransition(R.anim.activity_visible, R.anim.activity_invisible);
	}

	/**
	 * Resumes an interrupted presentation by marking generation finished and repeating the current
	 * control; if there is no current control the call throws and the presentation ends as
	 * canceled.
	 */
	private void restorePresentation() {
		try {
			PlayControl playControl = getCurrentPlayControl();
			playControl.generationFinished();
			playControl.repeat();
		} catch (Exception e) {
			stopPresentation(EPresentationExitReason.EPresentationExitReasonUserCanceled);
		}
	}

	/**
	 * Frame generation is stopped before the queue plays the intent, and the queue then calls back
	 * into init and run.
	 */
	private void newPresentation(IntentPlayForm intent) {
		// stop frame generation process
		ContextHelper.getApplication().frameBuilderService().stopGeneration();
		_playQueue.play(this, intent);
	}

	/**
	 * Created lazily on first use by isHideTapToContinue.
	 */
	public ProviderOverrider getProviderProfiles() {
		if (_providerProfiles == null) {
			_providerProfiles = new ProviderOverrider();
		}
		return _providerProfiles;
	}

	/**
	 * Decides whether the tap to continue prompt is hidden for an item: false unless the user
	 * setting is on, then true for ALWAYSON autoforward, and in DEFAULT mode the profile's or
	 * preset's autoforward allowance; other modes give false.
	 */
	private boolean isHideTapToContinue(PlayItem p) {
		if (!SettingsHelper.getSettingsUser().isNotShowTapToContinue())
			return false;

		Common.EAutoforwardSettingsType autoforwardSettings = Common.EAutoforwardSettingsType.fromInt(SettingsHelper.getSettingsUser()
				.getPlaybackAutoforwardAlways());

		if (autoforwardSettings == Common.EAutoforwardSettingsType.DEFAULT) {
			if (p != null && p.getPreset() != null) {
				IPreset preset = p.getPreset();
				IPreset profile = null;

				// Presets with an id above zero may have a stored profile that overrides them;
				// without one the preset itself is used.
				if (preset.getId() > 0)
					profile = getProviderProfiles().getProfile(preset.getId(), false);

				profile = profile != null ? profile : preset;
				return profile.getPAutoforward().isAllowed();
			}
		} else if (autoforwardSettings == Common.EAutoforwardSettingsType.ALWAYSON)
			return true;

		return false;
	}

	@Override
	public void processMessage(final PresentationMessageArgs message) {
		// Messages arrive from gestures, timers, the noise thread and the play queue, so handling
		// moves to the UI thread where controls and views can be touched.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PlayControl playControl = getCurrentPlayControl();

				switch (message.getType()) {
				case EPresentationMessageTypeStop:
					stopNextFrameTimer();
					pauseNoiceListener();
					playControl.stop();
					break;
				case EPresentationMessageTypeStart:
					playControl.start();
					break;
				case EPresentationMessageTypeNext:

					stopNextFrameTimer();
					pauseNoiceListener();

					// form change direction
					_direction = EPlayDirection.EPlayDirectionForward;

					// if play control can go next frame and this is the last
					// frame navigate to next play item
					if (playControl.isCanGoNextFrame() && playControl.getProgressInfo().isLast()) {
						if (_playItem.isLast())
							stopPresentation(EPresentationExitReason.EPresentationExitReasonPlayingCompleted);
						else
							navigateToNextPlayItem();
					} else if (!_playItem.getKeyType().equals(PresentationCommon.getKeyTypeInterFrame())
							&& !playControl.isCanGoNextFrame() && playControl.getProgressInfo().isLast() && _playItem.isLast()) {
						stopPresentation(EPresentationExitReason.EPresentationExitReasonUserCanceled);
					} else {

						// force go to next frame
						playControl.next();
					}
					break;
				case EPresentationMessageTypePrevious:

					stopNextFrameTimer();
					pauseNoiceListener();

					// form change direction
					_direction = EPlayDirection.EPlayDirectionBackward;

					// if play control can't go previous frame and this first
					// frame navigate to prev play item
					if (playControl.getProgressInfo().isFirst()) {
						if (_playItem.isFirst() || !_settings.isAllowBackwardMode()) {
							// backward is disabled on first item and on
							// demand
							_direction = EPlayDirection.EPlayDirectionForward;
							return;
						} else {
							navigateToNextPlayItem();
						}
					}

					// force go to previous frame
					playControl.previous();
					break;
				case EPresentationMessageTypeRepeat:
					stopNextFrameTimer();
					pauseNoiceListener();

					playControl.repeat();
					break;
				case EPresentationMessageTypeAbort:
					stopPresentation(EPresentationExitReason.EPresentationExitReasonUserCanceled);
					break;
				case EPresentationMessageTypeFrameGenerated:
					// A freshly generated frame is shown at once except while the first item is
					// playing.
					if (!_playItem.isFirst())
						playControl.next();
					break;
				case EPresentationMessageTypeUserInteractionEnabled:
					_settings.setAllowUserInteraction(true);
					break;
				case EPresentationMessageTypeUserInteractionDisabled:
					_settings.setAllowUserInteraction(false);
					break;
				case EPresentationMessageTypeAFMode:
					useAutoforward(message);
					break;
				}
			}
		});
	}

	/**
	 * Synchronized because both the UI thread and the timer threads call it while swapping
	 * _timerNextFrame.
	 */
	private synchronized void stopNextFrameTimer() {
		if (_timerNextFrame != null) {
			_timerNextFrame.cancel();
			_timerNextFrame = null;
		}
	}

	/**
	 * Chooses one of three follow-ups for a frame: advance after the autoforward duration, start
	 * noise listening once its sound ends, or only mark it as tappable once its sound ends.
	 */
	private void useAutoforward(final PresentationMessageArgs message) {
		final AutoforwardArgs data = (AutoforwardArgs) message.getData();

		if (data.getAutoforwardDuration() > 0) {
			stopNextFrameTimer();

			_timerNextFrame = new Timer();
			_timerNextFrame.schedule(new TimerTask() {

				@Override
				public void run() {
					if (_isAlive) {
						// Advances only if the control still shows the frame the timer was set
						// for, so a manual move in the meantime keeps the timer from skipping a
						// further frame.
						if (data.getFrameNumber() == getCurrentPlayControl().getFrameNo())
							processMessage(new PresentationMessageArgs(null, EPresentationMessageType.EPresentationMessageTypeNext));

						stopNextFrameTimer();
					}
				}
			}, data.getAutoforwardDuration() != 0 ? data.getAutoforwardDuration() : 1);

		} else if (data.isAllowSoundNoise() && data.getAutoforwardDuration() == 0
				&& SettingsHelper.getSettingsProgrammer().isNoiseMode()) {
			_timerNextFrame = new Timer();
			_timerNextFrame.schedule(new TimerTask() {
				@Override
				public void run() {

					if (_isAlive) {
						// Recording the frame number also lets a tap advance this frame once the
						// sound has ended.
						if (_settings.isAllowTapToSwipeAfterAudioFinished())
							_frameNumber = data.getFrameNumber();

						startNoiceListener();

						stopNextFrameTimer();
					}
				}
			}, data.getSoundDuration() + 200);

		} else if (_settings.isAllowTapToSwipeAfterAudioFinished()) {

			_timerNextFrame = new Timer();
			_timerNextFrame.schedule(new TimerTask() {

				@Override
				public void run() {
					if (_isAlive) {
						_frameNumber = data.getFrameNumber();
						stopNextFrameTimer();
					}
				}
			}, data.getSoundDuration() + 200);
		}
	}

	/**
	 * Expects a current play item; the control is configured from _settings, hooked to this form
	 * and the gesture filter, and placed at index 0 so the exit button stays on top.
	 */
	private void updatePlayControl() {
		PlayControl playControl = getCurrentPlayControl();
		playControl.initializeFromSettings(_settings);
		playControl.setPlayForm(this);
		playControl.setOnTouchListener(_gestureFilter);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		_rootLayout.addView(playControl, 0, params);

	}

	// //// customize impl interfaces and abstract class
	@Override
	public void onClick(View v) {
		// Clicks that arrive without the exit button are ignored.
		if (_btnExit == null)
			return;

		// in this code base we have only one button, that click
		if (_btnExit.getId() == v.getId()) {
			onClickExit();
		}
	}

	/**
	 * With hard exit on, three presses are needed, each within 1000 ms of the one before: the
	 * first sets the counter to 2, the second lowers it to 1 and the third to 0, which stops the
	 * presentation; a slower press starts the count again at 2.
	 */
	private boolean onClickExit() {
		if (SettingsHelper.getSettingsUser().isHardExit()) {
			// 1. current time < last click + delay
			if (_lastClickAdvancedMode + ADVANCED_MODE_CLICK_DELAY > System.currentTimeMillis()) {
				// 2. if counter-- > 0
				_counterAdvancedMode--;

				// 3. if counter <= 0 -> close process
				if (_counterAdvancedMode <= 0) {
					stopPresentation(EPresentationExitReason.EPresentationExitReasonUserCanceled);
				}

				_lastClickAdvancedMode = System.currentTimeMillis();
			} else { // 4. else counter = steps and last time = now
				_lastClickAdvancedMode = System.currentTimeMillis();
				_counterAdvancedMode = ADVANCED_MODE_STEPS - 1;
			}
		} else {
			stopPresentation(EPresentationExitReason.EPresentationExitReasonUserCanceled);
		}

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Marks this activity as current again, as onCreate did, before starting or restoring
		// playback.
		ContextHelper.getApplication().setCurrentActivity(this);

		startPresentation();
		checkSoundVolume();
	}

	@Override
	protected void onDestroy() {
		// Matches the registration made in generateReceiverRegister during onCreate.
		unregisterReceiver(_receiver);
		// clear application cache form image
		ImageHelper.clearCache(ImageHelper.ECacheType.Presentation);

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		stopPresentation(EPresentationExitReason.EPresentationExitReasonUserCanceled);
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Runs after the superclass pause; onResume then restores through the saved UUID.
		pausePresentation();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		updatePresentation(newConfig);
	}

	// // implement interface

	@Override
	public void init() {
		// Resets the tappable frame and loads settings from the queue before run() starts
		// navigation.
		_frameNumber = -1;

		if (_playQueue != null)
			_settings = _playQueue.getPresentationSettings(this, EPresentationSettingsMode.EPresentationSettingsModeNormal);
	}

	@Override
	public void run() throws InvalidObjectException {
		// Navigation needs the queue; without it this method throws instead of moving.
		if (_playQueue == null)
			throw new InvalidObjectException("play queue is empty. For correct work set listener");

		navigateToNextPlayItem();
	}

	@Override
	public void result() {
		// return setResult for activity

		Intent intent = new Intent();
		// Returns the result with the REQUEST_PLAYBACK code, carrying the last course preset id
		// only when a course was played.
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		// pass current course id
		if (_isCourse)
			intent.putExtra(CURRENT_PRESET_ID, _currentPresetId);

		setResult(REQUEST_PLAYBACK, intent);
	}

	@Override
	public void left2right() {
		handleGestureSwipeRight();
	}

	@Override
	public void right2left() {
		handleGestureSwipeLeft();
	}

	@Override
	public void top2bottom() {
		handleGestureSwipeDown();
	}

	/**
	 * Upward swipes are ignored.
	 */
	@Override
	public void bottom2top() {
		// do nothing
	}

	@Override
	public void tap() {
		handleGestureTap();
	}

	// private

	private void handleGestureSwipeLeft() {

		if (!_settings.isAllowUserInteraction())
			return;
		processMessage(new PresentationMessageArgs(null, EPresentationMessageType.EPresentationMessageTypeNext));

	}

	private void handleGestureSwipeRight() {
		if (!_settings.isAllowUserInteraction())
			return;
		processMessage(new PresentationMessageArgs(null, EPresentationMessageType.EPresentationMessageTypePrevious));
	}

	/**
	 * A downward swipe repeats the current frame.
	 */
	private void handleGestureSwipeDown() {
		if (!_settings.isAllowUserInteraction())
			return;
		processMessage(new PresentationMessageArgs(null, EPresentationMessageType.EPresentationMessageTypeRepeat));
	}

	private void handleGestureTap() {
		if (!_settings.isAllowUserInteraction())
			return;

		// On an inter-frame any tap advances, and the frame number check below is skipped.
		if (_playItem.getKeyType().equals(PresentationCommon.getKeyTypeInterFrame()))
			processMessage(new PresentationMessageArgs(null, EPresentationMessageType.EPresentationMessageTypeNext));

		else if (_frameNumber == getCurrentPlayControl().getFrameNo()) {
			processMessage(new PresentationMessageArgs(null, EPresentationMessageType.EPresentationMessageTypeNext));
		}
	}

	/**
	 * Logs with a reason of -1, which finishReason turns into an empty string.
	 */
	private void sendLog(int state) {
		sendLog(state, -1);
	}

	/**
	 * For START, builds a Flurry event from the user's playback settings and the intent's first
	 * preset; for any other state, logs the stop reason, lesson count for courses and the elapsed
	 * time since onCreate.
	 */
	private void sendLog(int state, int reason) {
		if (state == START) {
			IntentPlayForm intent = new IntentPlayForm(getIntent());
			// Nothing is logged at start when the intent carries no preset info, and _isCourse
			// then stays false.
			if (intent.getPresetInfo().size() > 0) {
				Map<String, String> params = new HashMap<String, String>();

				params.put("Autoforward",
						getResources().getStringArray(R.array.autoforward_names)[SettingsHelper.getSettingsUser()
								.getPlaybackAutoforwardAlways()]);

				params.put("Swipe Type",
						getResources().getStringArray(R.array.touch_type_names)[SettingsHelper.getSettingsUser()
								.getTransitionSwipeType()]);

				// The stored effect value is lowered by one to index the names array, so a value
				// of 1 picks the first name.
				params.put("Transition Effect",
						getResources().getStringArray(R.array.transition_effect_names)[SettingsHelper.getSettingsUser()
								.getTransitionEffect() - 1]);

				params.put("Transition Speed",
						String.valueOf(SettingsHelper.getSettingsUser().getTransitionSpeedMultiplier()));

				if (intent.getPresetInfo().get(0).isCourse()) {
					_isCourse = true;
					params.put("Presentation Content", "Course");
				} else {
					params.put("Presentation Content", "Category");

					// Either the default game id or any positive game id is reported as a game
					// presentation.
					if (intent.getGameId() == DefaultIds.DEFAULT_GAME_ID || intent.getGameId() > 0) {
						params.put("Game Preset", FlurryService.getPresetGameName(intent.getGameId()));
						params.put("Presentation Type", "Game");
					} else {
						com.zallerex.littlereader.presentation_module.PresentationInfo.EPlayMode mode = intent.getPlayMode();

						params.put("Preset", FlurryService.getPlayModeName(mode));
						params.put("Presentation Type", "Default");
					}
				}

				FlurryAgent.logEvent("Presentation Started", params);
			}
		} else {
			Date endDate = new Date();
			Map<String, String> params = new HashMap<String, String>();
			params.put("Stopped reason", finishReason(reason));

			if (_isCourse)
				params.put("Number played Lessons", String.valueOf(_lessonsIterator));

			params.put("Total time", FlurryService.createFlurryEventDiffTimes(_date, endDate));

			FlurryAgent.logEvent("Presentation Finished", params);
		}
	}

	/**
	 * Reuses an existing service; sensitivity is the programmer setting divided by 500, so a
	 * setting of 250 gives 0.5.
	 */
	private void initNoiceListener() {
		// init noice service
		if (_noiseBloomService == null)
			_noiseBloomService = new NoiseBloomService();

		_noiseBloomService.setNoiseSensitive(SettingsHelper.getSettingsProgrammer().getNoiseSensitivity() / 500f);
		_noiseBloomService.setNoiseBloomDuration(150);
		_noiseBloomService.init();
	}

	/**
	 * Listening starts on a new thread, creating the service first if resetNoiceListener has
	 * discarded it.
	 */
	private void startNoiceListener() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				if (_noiseBloomService == null)
					initNoiceListener();

				_noiseBloomService.startListenNoise(ActivityPlayForm.this);
			};
		}.start();
	}

	private void pauseNoiceListener() {
		if (_noiseBloomService != null)
			_noiseBloomService.stopListenNoise();
	}

	/**
	 * Stops, disposes and drops the service, so a later start builds a new one.
	 */
	private void resetNoiceListener() {
		if (_noiseBloomService != null) {
			_noiseBloomService.stopListenNoise();
			_noiseBloomService.dispose();
			_noiseBloomService = null;
		}
	}

	@Override
	public void noiseBloom() {
		if (_isAlive) {
			pauseNoiceListener();
			processMessage(new PresentationMessageArgs(null, EPresentationMessageType.EPresentationMessageTypeNext));
		}
	}

	/**
	 * Maps the finish codes to log text; any other code, such as -1, gives an empty string.
	 */
	private String finishReason(int reason) {
		String result = "";

		switch (reason) {
		case BY_END:
			result = "End of content";
			break;
		case BY_CANCEL:
			result = "By user canceled";
			break;
		}

		return result;
	}
}
