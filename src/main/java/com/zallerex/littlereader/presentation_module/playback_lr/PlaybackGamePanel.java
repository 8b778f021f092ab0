/*
 * Drives playback of generated game frames inside one white root panel. The frame holder reports
 * each frame change; the panel then takes a matching view from a view pool, prepares audio players
 * for neighbouring frames, animates the outgoing view away and starts the new one. User input on
 * the play form is disabled when a new view is added and re-enabled only in finishAnimation, so
 * every transition path must end there. For game frames, a timer schedules a one-time hint overlay
 * after the frame's media duration, and the counter _frameNo ties each timer to the frame it was
 * set for. Navigation requests go through the frame holder, which calls back into showFrame.
 */
package com.zallerex.littlereader.presentation_module.playback_lr;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.help_classes.AnimationHelper;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.EFrameChangeType;
import com.zallerex.littlereader.help_classes.PlayersPool;
import com.zallerex.littlereader.intents.IntentFrameBuilder;
import com.zallerex.littlereader.media_player.IPlayer;
import com.zallerex.littlereader.presentation_module.PresentationCommon;
import com.zallerex.littlereader.presentation_module.PresentationInfo;
import com.zallerex.littlereader.presentation_module.common.AutoforwardArgs;
import com.zallerex.littlereader.presentation_module.common.EFrameType;
import com.zallerex.littlereader.presentation_module.common.EPresentationMessageType;
import com.zallerex.littlereader.presentation_module.common.FrameBase;
import com.zallerex.littlereader.presentation_module.common.PlayControl;
import com.zallerex.littlereader.presentation_module.common.PlayItem;
import com.zallerex.littlereader.presentation_module.common.PlayProgressInfo;
import com.zallerex.littlereader.presentation_module.common.PresentationMessageArgs;
import com.zallerex.littlereaderandroid.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Contains rendering center of frames for playback
 */
public class PlaybackGamePanel extends PlayControl
			implements IUIFrameViewListener, ViewFrameGame.IFrameViewGameListener, IFrameHolderListener {
	
	
	// hint layer
	private Timer _timerHint;
	/**
	 * Hint overlay view. It is created on the timer thread in hintOnTick but is attached to the
	 * panel only through a post to the UI thread, and it is dropped on frame change, stop or
	 * cancel.
	 */
	private ViewHintsLR _hintsView;
	
	// current active frame view
	private FrameViewBase _currentFrame;
	// root panel for rendering
	private ViewGroup _rootPanel;
	
	// constructor
	public PlaybackGamePanel(Context context) {
		// base initializer
		super(context);
		
		// initialize panel
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// The layout is inflated into this control itself, so pnlRoot_PlaybackLrPanel must exist
		// in it. The curl transition later casts this root to RelativeLayout.
		inflater.inflate(R.layout.layout_playbacklrpanel, this);
		_rootPanel = (ViewGroup)findViewById(R.id.pnlRoot_PlaybackLrPanel);
		_rootPanel.setBackgroundColor(Color.WHITE);
		
		// common setup
		_playersPool = new PlayersPool();
		// The counter starts at 0 and showFrame increments it before each new frame is shown, so
		// the first frame gets number 1.
		_frameNo = 0;
		_isShowedHint = false;
		
		// local setup
		_frameHolder = new FrameHolder();
		// The holder reports frame changes back through frameHolderFrameChanged and the other
		// IFrameHolderListener callbacks.
		_frameHolder.setDelegate(this);
		_frameViewPool = new FrameViewPool();
	}
	
	/**
	 * Runs on the Timer thread, once per scheduled hint.
	 */
	private void hintOnTick(int frameNo) {
		if (_isShowedHint) { return; }
		// The flag is set before anything else so only the first tick can show a hint.
		// stopShowHint and a repeated question also set it to suppress the overlay.
		_isShowedHint = true;
		
		// The hint is shown only if the timer was not cancelled and no newer frame was shown since
		// scheduling. For example, a timer set for frame 3 that fires after the user moved to
		// frame 4 shows nothing.
		if (_timerHint != null && frameNo == _frameNo) {
			if (_hintsView != null) {
				_hintsView = null;
			}
			_hintsView = new ViewHintsLR(ContextHelper.getApplicationContext());
			// Adding the view and starting its slide-in animation must happen on the UI thread, so
			// the work is posted to the root panel.
			_rootPanel.post(new Runnable() {	
				@Override
				public void run() {
					try {
						_hintsView.init(PresentationInfo.EType.GAME, _settings.getSwipeType(), _settings.isAllowTapToSwipeAfterAudioFinished());
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
						params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						_rootPanel.addView(_hintsView, params);
						Animation ani = AnimationUtils.loadAnimation(ContextHelper.getApplicationContext(), R.anim.slidefrominvisibletovisible);
						_hintsView.startAnimation(ani);
					} catch (Exception ex) {}
				}
			});	
		}
		// The timer is one-shot; it is cancelled and cleared after its tick so cancelHints has
		// nothing left to stop.
		if (_timerHint != null) { 
			_timerHint.cancel();
			_timerHint = null; 
		}
	}
	
	/**
	 * Schedules hintOnTick once, after ViewHintsLR.IntervalForHintMessage plus the media duration
	 * as the Timer delay in milliseconds. The frame is captured now so the tick can compare its
	 * number with the current _frameNo.
	 */
	private void prepareHint(final FrameViewBase frame, int duration) {
		_timerHint = new Timer();
		_timerHint.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					hintOnTick(frame._frameNo);
				} catch (Exception ex) {}
			}
		}, ViewHintsLR.IntervalForHintMessage + duration);
	}
	
	
	// stop showing hint
	@Override
	public void stopShowHint() {
		// Marking the hint as shown also makes any pending timer tick return early.
		_isShowedHint = true;
		if (_hintsView != null) {
			_rootPanel.removeView(_hintsView);
			_hintsView = null;
		}
	}
	
	// rendering new frame, check parameter for same request
	private void showFrame(FrameBase frame, EFrameChangeType action) {
		// new view if request not the same or if there is no current view
		if (action != EFrameChangeType.EFrameChangeTypeSame || _currentFrame == null) {
			// record next fragment
			 _frameNo += 1;
			// remove previous hint if exists
            if (_hintsView != null) {
                _rootPanel.removeView(_hintsView);
                _hintsView = null;
            }
            // check frame for availability
            if (frame == null) {
            	// A missing frame is skipped by asking for the next one, which passes through the
            	// same game-frame guard in next().
            	next();
            	return;
            }
            	
            // update players pool
            int curIndex = _frameHolder.getFrameIndex();
            // freeIndex is the frame being left: one ahead when moving backward, one behind when
            // moving forward, and the current index otherwise. updatePlayersPool uses it only to
            // choose which side to release.
            int freeIndex = curIndex;
            if (action == EFrameChangeType.EFrameChangeTypeBackward) {
            	freeIndex = curIndex + 1;
            } else if (action == EFrameChangeType.EFrameChangeTypeForward) { 
            	freeIndex = curIndex - 1;
            }
            updatePlayersPool(curIndex, freeIndex);
            // create new  frame view
            FrameViewBase newView = _frameViewPool.getFreeViewForType(frame.getFrameType(), getContext());
            // setup frame view for new frame
            newView.prepareWithFrame(frame, _frameNo);
            // setup listener
            newView._listener = this;
            // Game views also report events such as itemClicked and nextFrame back to this panel.
            if (newView.getFrameType() == EFrameType.EFrameGame) {
            	((ViewFrameGame)newView).setGameDelegate(this);
            }
            
            // add frame view to root panel and play
            sendMessageToPlayForm(new PresentationMessageArgs(null, EPresentationMessageType.EPresentationMessageTypeUserInteractionDisabled));
            // The previous view is kept so it can be animated out. Input stays disabled until
            // finishAnimation re-enables it.
            FrameViewBase freeFrame = _currentFrame;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
	        // The view is marked busy and rendered before it is attached. makeFree undoes the busy
	        // mark when the view later leaves the panel.
	        newView.makeBusy();
            newView.renderContent();
	        _rootPanel.addView(newView, params);
            _currentFrame = newView;
            
            // set frame default backround (white)
        	_currentFrame.setBackgroundColor(Color.WHITE);
            
            /// stop view animation & audio mode at rendered frame
            if (freeFrame != null) { freeFrame.stopInteractiveElements(); }
            
	        // play
	        if (freeFrame != null && _isHideAnimationOnce == false) {
	        	// The transition gets longer as the speed multiplier falls. With min time 300, max
	        	// multiplier 10 and multiplier 4, the duration is 300 + (10 - 4) = 306.
	        	int duration = _settings.getFramesTransitionMinTime() + (_settings.getFramesTransitionSpeedMultiplierMax() - _settings.getFramesTransitionSpeedMultiplier());
	        	animationStart(freeFrame,_currentFrame, action, duration);
	        } else { 
	        	// With no previous view, or when animation is suppressed once, the old view is
	        	// freed and removed at once and finishAnimation runs synchronously.
	        	if (freeFrame != null) { 
	        		freeFrame.makeFree();
	        		_rootPanel.removeView(freeFrame);
	        	}
	        	finishAnimation();
	        }
	        // The suppression flag covers only a single frame change.
	        if (_isHideAnimationOnce == true) {
	            _isHideAnimationOnce = false;
	        }
		} else if (_currentFrame != null) {
			// simple same request - repeated audio for game type frame, restart for system frame
			if (_currentFrame.getFrameType() == EFrameType.EFrameGame) {
				// A same-frame request on a game frame replays its question and suppresses the
				// hint. On a system frame it restarts the interactive elements; other frame types
				// are left untouched.
				ViewFrameGame frameGame = (ViewFrameGame)_currentFrame;
				_isShowedHint = true;
	            if (_hintsView != null) { _rootPanel.removeView(_hintsView); }
				frameGame.repeatQuestion();
			} else if (_currentFrame.getFrameType() == EFrameType.EFrameSystem) {
				((ViewFrameSystem)_currentFrame).restartInteractiveElements();
			}
		}
	}

	// differentiates different frame types eq result can be different for different frame types
	@Override
	public void frameDiscoveredMediaDuration(FrameViewBase frame, int duration) {
		// The autoforward value depends on the frame type. System frames use their own configured
		// duration, and game frames send 0 and schedule the hint instead. Other frames use the
		// media duration, with a negative value such as -1 replaced by 1.
		int resultDuration = 0;
		if (frame.getFrameType() == EFrameType.EFrameSystem) {
			resultDuration = ((FrameSystem)frame.frameLR()).getDuration();
		} else if (frame.getFrameType() == EFrameType.EFrameGame) {
			if (!_isShowedHint) {
				prepareHint(frame, duration);
			}
		} else {
			resultDuration = duration < 0 ? 1 : duration; 
		}
		// Besides the chosen value, the message carries the frame number and the raw media
		// duration.
		AutoforwardArgs args  = new AutoforwardArgs(resultDuration, frame._frameNo, duration, false);
		sendMessageToPlayForm(new PresentationMessageArgs(args, EPresentationMessageType.EPresentationMessageTypeAFMode));
	}
	
	// move to first frame
	@Override
	public void start() {
		// Stopping first cancels hints, halts the current view and pauses all players before the
		// holder moves on.
		stop();
		_frameHolder.next();
	}
	
	// make stop for current frame
	@Override
	public void stop() {
		cancelHints();
        if (_currentFrame != null) {
            _currentFrame.stopInteractiveElements();
        }
        // Pausing every pooled player also silences preloaded neighbour media.
        _playersPool.pauseAll();
	}
	
	// cancel hint
	private void cancelHints() {
        try {
            if (_timerHint != null) {
                _timerHint.cancel();
                _timerHint = null;
            }
            if (_hintsView != null) {
                _rootPanel.removeView(_hintsView);
                _hintsView = null;
            }
        } catch (Exception ex) {}
	}
	
	// move to next frame
	@Override
	public void next() {
		cancelHints();
    	// Leaving a game frame is refused while its question was never played and it is not in the
    	// ANSWER state. Hints are cancelled even when the move is refused.
    	if (_currentFrame != null && _currentFrame.getFrameType() == EFrameType.EFrameGame && 
    				((ViewFrameGame)_currentFrame).isPreviouslyPlayed() == false && ((ViewFrameGame)_currentFrame).get_currentState() != ViewFrameGame.EPlayAudioType.ANSWER) {
    		return;
    	}
		_frameHolder.next();
	}
	
	// make request to check can we go to next frame or not
	@Override
	public boolean isCanGoNextFrame() {
		if (_currentFrame == null) { return false; }
		// Only a game frame that was played before allows going forward; every other frame type
		// returns false.
		return _currentFrame.getFrameType() == EFrameType.EFrameGame && ((ViewFrameGame)_currentFrame).isPreviouslyPlayed();
	}
	
	// move to previous frame
	@Override
	public void previous() {
		cancelHints();
		_frameHolder.prev();
	}
	
	// repeat current frame
	@Override
	public void repeat() {
        stop();
        cancelHints();
		_frameHolder.repeat();
	}
	
	// make rotation
	@Override
	public void configChanged(Configuration newConfig) {
        stop();
        if (_currentFrame != null) {
            _currentFrame.configChanged(newConfig);
        }
	}
	
	// prepare frame for preset for play type
	@Override
	public void prepareWithPlayItem(PlayItem item, boolean isRetogenerate) {
		// On regeneration the frames already in the holder are kept and no new service request
		// starts.
		if (!isRetogenerate) {
			_frameHolder.clear();
			// starts request for generation
			IntentFrameBuilder builder = new IntentFrameBuilder();
			builder.setPresetId(item.getValueId());
	        // Game play items also carry a game id, and the cast requires such items to be
	        // PlayItemGame.
	        if (item.getKeyType().equals(PresentationCommon.getKeyTypeGame())) {
	            builder.setGameId(((PlayItemGame) item).getGameId());
	        }
	        builder.setType(PresentationInfo.EType.GAME);
			// Generation runs in a service. generationFinished later makes the holder reload its
			// frames.
			ContextHelper.getApplicationContext().startService(builder.getRealIntent());
		}
	}	
	
	// get progress info
	@Override
	public PlayProgressInfo getProgressInfo() {
		// Progress is the holder's frame count and current index.
		return new PlayProgressInfo(_frameHolder.count(), _frameHolder.index());
	}
	
	// disable user interaction on play form
	@Override
	public void sendMessageToForm(EPresentationMessageType message) {
		sendMessageToPlayForm(new PresentationMessageArgs(null, EPresentationMessageType.EPresentationMessageTypeUserInteractionDisabled));
	}
	@Override
	public void nextFrame() {
		// This bypasses the frame holder and its guard, sending Next straight to the play form,
		// and does nothing when no form is attached.
		if (_playForm != null) {
			_playForm.processMessage(new PresentationMessageArgs(null, EPresentationMessageType.EPresentationMessageTypeNext));
		}
	}
	
	// -------------------------------------------------------------------------

	@Override
	public void generationFinished() {
		_frameHolder.updateFrames();
	}

    // -------------------------------------------------------------------------   
    
    // handle event of changing frame
	@Override
	public void frameHolderFrameChanged(FrameHolder holder, FrameBase frame,
			EFrameChangeType changeType) {
		showFrame(frame, changeType);
	}
    
    // handle event for stop on first frame
	@Override
	public void frameHolderNeedPreviousFromFirst(FrameHolder holder) {
		// Moving back before the first frame is passed up to the play form as a Previous message.
		sendMessageToPlayForm(new PresentationMessageArgs(null, EPresentationMessageType.EPresentationMessageTypePrevious));
	}
    
    // handle event for finish of navigation
	@Override
	public void frameHolderNavigationCompleted(FrameHolder holder) {
		// Moving past the last frame is passed up as a Next message.
		sendMessageToPlayForm(new PresentationMessageArgs(null, EPresentationMessageType.EPresentationMessageTypeNext));
	}

	// -------------------------------------------------------------------------
	
	@Override
	public String getKeyType() {
		return PresentationCommon.getKeyTypeGame();
	}
	
	@Override
	public void clear() {
		super.clear();
		// This detaches the current frame view and any hint along with everything else in the root
		// panel.
		_rootPanel.removeAllViews();
	}
	// -------------------------------------------------------------------------
	private void animationStart(final FrameViewBase oldView, final FrameViewBase newView, EFrameChangeType action, int duration) {
		// Every animated effect ends through this listener, which frees the old view and then runs
		// finishAnimation.
		final AnimationHelper.IAnimationListener listener  = new AnimationHelper.IAnimationListener() {
			@Override
			public void onAnimationEnd() {
				animationFinished(oldView);
			}
		};
		// Forward changes use the right flip, left swipe and next curl; all other changes use the
		// opposite direction. Fade and cross-fade ignore the direction.
		switch (_settings.getFramesTransitionEffect()) {
			case EPresentationFramesTransitionEffectNone:
				// With no effect the old view is reset, made free and removed without animating.
				animationFinished(oldView);
				break;
			case EPresentationFramesTransitionEffectFlip:
				if (action == EFrameChangeType.EFrameChangeTypeForward) {
					AnimationHelper.animateFlipRight(oldView,newView, listener, duration);
				} else {
					AnimationHelper.animateFlipLeft(oldView,newView, listener, duration);	
				}
				break;
			case EPresentationFramesTransitionEffectFade:
				AnimationHelper.animateFade(oldView,newView, listener, duration);
				break;
			case EPresentationFramesTransitionEffectCrossFade:
				AnimationHelper.animateCrossFade(oldView,newView, listener, duration);
				break;
			case EPresentationFramesTransitionEffectSwipe:
				if (action == EFrameChangeType.EFrameChangeTypeForward) {
					AnimationHelper.animateSwipeLeft(oldView,newView, listener, duration);
				} else {
					AnimationHelper.animateSwipeRight(oldView,newView, listener, duration);
				}
				break;
			case EPresentationFramesTransitionEffectCurl:
				if (action == EFrameChangeType.EFrameChangeTypeForward) {
					// The curl helpers are given the root panel cast to RelativeLayout in addition
					// to both views.
					AnimationHelper.animateCurlNext(true, ((RelativeLayout)_rootPanel),oldView,newView,listener, duration);	
				} else {
					AnimationHelper.animateCurlPrev(true, ((RelativeLayout)_rootPanel),oldView,newView,listener, duration);
				}
				break;
		}
	}
	
	private void animationFinished(final FrameViewBase oldView) {
		// Freeing is posted so it runs on the UI thread after the current callback returns.
		// Exceptions inside are swallowed.
		_rootPanel.post(new Runnable() {
			@Override
			public void run() {
				try {
					freeAndFinishAnimation(oldView);
				} catch (Exception ex) { }
			}
		});
	}
	
	private void freeAndFinishAnimation(FrameViewBase oldView) {
		// reset game items of previous game view
		if (oldView != null) {
            // Game views have their items reset before the view is made free and detached.
            if (oldView.getFrameType() == EFrameType.EFrameGame) {
            	ViewFrameGame game = (ViewFrameGame)oldView;
                game.resetGameItems();
            }
            oldView.makeFree();
            _rootPanel.removeView(oldView);
    	}
		finishAnimation();
	}
	
	
	/**
	 * This expects _currentFrame to be set, which showFrame does before any path reaches here. It
	 * starts the new frame, enables it, resets the curl bitmap and re-enables input on the play
	 * form.
	 */
	private void finishAnimation() {
		// start new on complete
		_currentFrame.startInteractiveElements();
        _currentFrame.setEnabled(true);
        // reset curl bitmap
        AnimationHelper.resetCurrentCurlBitmap();
        // enable interaction
		sendMessageToPlayForm(new PresentationMessageArgs(null, EPresentationMessageType.EPresentationMessageTypeUserInteractionEnabled));
	}

	// -------------------------------------------------------------------------
	private void updatePlayersPool(int cur, int free) {
		// The current frame's media is fetched without preload and both neighbours with preload.
		// Any null frame is skipped by preparePlayerPool.
		preparePlayerPool(_frameHolder.getByIndex(cur), false);
		preparePlayerPool(_frameHolder.getByIndex(cur + 1), true);
		preparePlayerPool(_frameHolder.getByIndex(cur - 1), true);
		// For forward from index 5 this releases frame 3; for backward it releases frame 7.
		releasePlayerPool(_frameHolder.getByIndex(free > cur ? free + 1 : free - 1));
	}
	
	private void releasePlayerPool(FrameBase frame) {
		if (frame == null) { return; }
		// Each interactive media path of the frame gives its player back to the pool.
		for (String mediaPath : frame.getInteractiveMedia()) {
			_playersPool.releasePlayer(mediaPath);
		}
	}
	private void preparePlayerPool(FrameBase frame, boolean isPreload) {
		if (frame == null) { return; }
		for (String mediaPath : frame.getInteractiveMedia()) {
			getPlayer(mediaPath, isPreload);
		}
	}
	@Override
	public IPlayer getPlayer(String mediaPath, boolean isPreload) {
		// Returns null when the pool has no item for the path.
		PlayersPool.PlayerItem item = _playersPool.getPlayer(mediaPath, isPreload);
		if (item == null) { return null; }
		return item.getPlayer();
	}
	@Override
	public PlayersPool.PlayerItem getPlayerItem(String mediaPath, boolean isPreload) {
		return _playersPool.getPlayer(mediaPath, isPreload);
	}

	
	/**
	 * Answer clicks need no handling in this panel.
	 */
	@Override
	public void itemClicked(Common.EGameItemAnswer answer, Point point) {
	}
}
