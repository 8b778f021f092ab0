/*
 * Drives frame-by-frame playback of one play item inside a white root panel. prepareWithPlayItem
 * resolves the preset, optionally replacing it with a stored profile, and works out the
 * autoforward and pointer settings; on a forward move it clears the frame holder and starts the
 * frame builder service. Frame changes reported through frameHolderFrameChanged go to showFrame,
 * which takes a pooled view, numbers it, keeps players ready for the current frame and its
 * neighbours, and animates the old view out. The transition ends in finishAnimation, which is
 * posted to the UI thread and re-enables input unless stop set _stopCommitTransition in the
 * meantime. When a frame reports its media duration, the panel either sends an autoforward delay
 * to the play form or starts a one-shot Timer whose tick posts a hint overlay back to the UI
 * thread.
 */
package com.zallerex.littlereader.presentation_module.playback_lr;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.zallerex.littlereader.data_access_layer.ProviderOverrider;
import com.zallerex.littlereader.entities.PresetProfile;
import com.zallerex.littlereader.entities.interfaces.IParametersAutoforward;
import com.zallerex.littlereader.entities.interfaces.IPreset;
import com.zallerex.littlereader.help_classes.AnimationHelper;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.EFrameChangeType;
import com.zallerex.littlereader.help_classes.PlayersPool;
import com.zallerex.littlereader.intents.IntentFrameBuilder;
import com.zallerex.littlereader.media_player.IPlayer;
import com.zallerex.littlereader.presentation_module.PresentationCommon;
import com.zallerex.littlereader.presentation_module.PresentationInfo;
import com.zallerex.littlereader.presentation_module.common.AutoforwardArgs;
import com.zallerex.littlereader.presentation_module.common.AutoforwardSettings;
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
 * Acts as listener for its own FrameHolder, set as delegate in the constructor, and for every
 * frame view it shows through _listener, so navigation events and media-duration reports all come
 * back to this class.
 */
public class PlaybackLRPanel extends PlayControl implements IFrameHolderListener, IUIFrameViewListener {

    /**
     * Whether frame views show the pointer; taken from the preset's pointer parameters in
     * prepareWithPlayItem, overridden by a non-null setting, and applied to each new view in
     * showFrame.
     */
    private boolean _isAllowPointer;
    /**
     * Set by stop and cleared by showFrame for each new frame; while true, finishAnimation returns
     * early, so a transition that ends after stop does not restart interactive elements or
     * re-enable input.
     */
    private boolean _stopCommitTransition;
    /**
     * View now on screen; showFrame replaces it before animating the outgoing view away.
     */
    private FrameViewBase _currentFrame;
    private ViewGroup _rootPanel;
    /**
     * Autoforward rules for the current play item, rebuilt in prepareWithPlayItem and read in
     * frameDiscoveredMediaDuration.
     */
    private AutoforwardSettings _autoforwardSettings;
    /**
     * Hint overlay, created on the UI thread after the hint timer fires; removed by cancelHints or
     * by showFrame.
     */
    private ViewHintsLR _hintsView;

    /**
     * Pending one-shot hint timer, non-null from prepareHint until the tick or cancelHints; its
     * task runs on the Timer's own thread, not the UI thread.
     */
    private Timer _timerHint;

    /**
     * Creates the provider on the first call and returns that same instance on later calls.
     */
    public ProviderOverrider getProviderProfiles() {
        if (_providerProfiles == null) {
            _providerProfiles = new ProviderOverrider();
        }
        return _providerProfiles;
    }

    private ProviderOverrider _providerProfiles;

    public PlaybackLRPanel(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_playbacklrpanel, this);
        _rootPanel = (ViewGroup) findViewById(R.id.pnlRoot_PlaybackLrPanel);
        _rootPanel.setBackgroundColor(Color.WHITE);

        // These fields are not declared in this class, so they come from PlayControl; resetting
        // _frameNo to 0 makes the first shown view number 1, because showFrame pre-increments it.
        _playersPool = new PlayersPool();
        _frameNo = 0;
        _isShowedHint = false;
        _frameHolder = new FrameHolder();
        _frameViewPool = new FrameViewPool();
        _frameHolder.setDelegate(this);
        _autoforwardSettings = new AutoforwardSettings();
    }

    /**
     * Runs on the timer thread. The hint is shown only if the timer is still live and no newer
     * frame has been shown since scheduling: each showFrame increments _frameNo, so a tick
     * carrying 3 while _frameNo is 4 skips the overlay. Either way the timer is cancelled
     * afterwards.
     */
    private void hintOnTick(final int frameNo) {
        if (_timerHint != null && frameNo == _frameNo) {
            // Creating the view and calling addView must happen on the UI thread, so the work is
            // posted to the root panel.
            _rootPanel.post(new Runnable() {
                @Override
                public void run() {
                    if (_hintsView != null) {
                        _hintsView = null;
                    }
                    _hintsView = new ViewHintsLR(ContextHelper.getApplicationContext());
                    // Hint content depends on the swipe type and on whether tapping to swipe is
                    // allowed once the audio has finished.
                    _hintsView.init(PresentationInfo.EType.REGULAR, _settings.getSwipeType(), _settings.isAllowTapToSwipeAfterAudioFinished());
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    _rootPanel.addView(_hintsView, layoutParams);
                    _hintsView.startAnimation(AnimationUtils.loadAnimation(ContextHelper.getApplicationContext(), R.anim.slidefrominvisibletovisible));
                }
            });
        }
        // Reads _timerHint once, since cancelHints may clear it on the UI thread meanwhile.
        Timer timer = _timerHint;
        if (timer != null) {
            timer.cancel();
        }
        // Clearing the field marks the hint as no longer pending for cancelHints and for the next
        // tick check.
        _timerHint = null;
    }

    /**
     * Delays the hint by the fixed hint interval plus the frame's media duration; a frame with
     * 2000 of audio gets its hint 2000 later than a silent one. Setting _isShowedHint makes
     * frameDiscoveredMediaDuration skip scheduling while the flag stays true.
     */
    private void prepareHint(FrameViewBase _currentFrame, int durationFromAudio) {
        final FrameViewBase frame = _currentFrame;

        _isShowedHint = true;
        _timerHint = new Timer();
        _timerHint.schedule(new TimerTask() {
            @Override
            public void run() {
                // Passes the frame number captured at scheduling time, so hintOnTick can tell
                // whether that frame is still current.
                hintOnTick(frame._frameNo);
            }
        }, ViewHintsLR.IntervalForHintMessage + durationFromAudio);
    }

    /**
     * Keeps players warm for the current frame and both neighbours, and releases the frame one
     * step beyond rightFrameIndex, away from the current frame.
     */
    private void updatePlayersPool(int currentFrameIndex, int rightFrameIndex) {
        // The current frame's players are requested without prefetch and the neighbours' with
        // prefetch; preparePlayerPool skips a null neighbour.
        preparePlayerPool(_frameHolder.getByIndex(currentFrameIndex), false);

        preparePlayerPool(_frameHolder.getByIndex(currentFrameIndex + 1), true);
        preparePlayerPool(_frameHolder.getByIndex(currentFrameIndex - 1), true);

        // Example: a forward move from 4 to 5 gives rightFrameIndex 4 and releases index 3. A
        // backward move from 5 to 4 gives rightFrameIndex 5 and releases index 6.
        int releaseIndex = rightFrameIndex > currentFrameIndex ? rightFrameIndex + 1 : rightFrameIndex - 1;
        releasePlayerPool(_frameHolder.getByIndex(releaseIndex));
    }

    /**
     * Releases the pooled player for each interactive-media key of the frame; a null frame is
     * ignored.
     */
    private void releasePlayerPool(FrameBase frame) {
        if (frame == null) {
            return;
        }
        for (String key : frame.getInteractiveMedia()) {
            _playersPool.releasePlayer(key);
        }
    }

    /**
     * Requests a player for each interactive-media key so the pool creates or keeps it; the
     * returned player is not used here.
     */
    private void preparePlayerPool(FrameBase frame, boolean isPrefetch) {
        if (frame == null) {
            return;
        }
        for (String key : frame.getInteractiveMedia()) {
            getPlayer(key, isPrefetch);
        }
    }

    /**
     * Pool lookup for frame views; the flag is passed straight through as the pool's prefetch
     * flag.
     */
    @Override
    public PlayersPool.PlayerItem getPlayerItem(String name, boolean isPrefetch) {
        return _playersPool.getPlayer(name, isPrefetch);
    }

    /**
     * Same lookup, unwrapped to the player itself; returns null when the pool gives no item for
     * the name.
     */
    @Override
    public IPlayer getPlayer(String name, boolean isPrefetch) {
        PlayersPool.PlayerItem item = _playersPool.getPlayer(name, isPrefetch);
        return item != null ? item.getPlayer() : null;
    }

    /**
     * Picks the animation from the configured transition effect and direction. Each listed effect
     * ends in animationFinished(oldFrame), either at once for None or from the animation's end
     * callback.
     */
    private void animationStart(final FrameViewBase oldFrame, final FrameViewBase newFrame, final EFrameChangeType changeFrameType, int duration) {
        switch (_settings.getFramesTransitionEffect()) {
            case EPresentationFramesTransitionEffectNone:
                animationFinished(oldFrame);
                break;
            case EPresentationFramesTransitionEffectFlip:
                // The else branches here and below handle backward moves only, because showFrame
                // never starts a transition for EFrameChangeTypeSame: it either returns early or
                // has no old view to animate.
                if (changeFrameType == EFrameChangeType.EFrameChangeTypeForward) {
                    AnimationHelper.animateFlipRight(oldFrame, newFrame, new AnimationHelper.IAnimationListener() {
                        @Override
                        public void onAnimationEnd() {
                            animationFinished(oldFrame);
                        }
                    }, duration);
                } else {
                    AnimationHelper.animateFlipLeft(oldFrame, newFrame, new AnimationHelper.IAnimationListener() {
                        @Override
                        public void onAnimationEnd() {
                            animationFinished(oldFrame);
                        }
                    }, duration);
                }
                break;
            case EPresentationFramesTransitionEffectFade:
                AnimationHelper.animateFade(oldFrame, newFrame, new AnimationHelper.IAnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        animationFinished(oldFrame);
                    }
                }, duration);
                break;
            case EPresentationFramesTransitionEffectCrossFade:
                AnimationHelper.animateCrossFade(oldFrame, newFrame, new AnimationHelper.IAnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        animationFinished(oldFrame);
                    }
                }, duration);
                break;
            case EPresentationFramesTransitionEffectSwipe:
                // Forward moves swipe the content left, backward moves swipe it right.
                if (changeFrameType == EFrameChangeType.EFrameChangeTypeForward) {
                    AnimationHelper.animateSwipeLeft(oldFrame, newFrame, new AnimationHelper.IAnimationListener() {
                        @Override
                        public void onAnimationEnd() {
                            animationFinished(oldFrame);
                        }
                    }, duration);
                } else {
                    AnimationHelper.animateSwipeRight(oldFrame, newFrame, new AnimationHelper.IAnimationListener() {
                        @Override
                        public void onAnimationEnd() {
                            animationFinished(oldFrame);
                        }
                    }, duration);
                }
                break;
            case EPresentationFramesTransitionEffectCurl:

                // The curl animation takes the root panel as a RelativeLayout, which the cast
                // assumes of the inflated layout.
                if (changeFrameType == EFrameChangeType.EFrameChangeTypeForward) {
                    AnimationHelper.animateCurlNext(true, (RelativeLayout) _rootPanel, oldFrame, newFrame,
                            new AnimationHelper.IAnimationListener() {
                                @Override
                                public void onAnimationEnd() {
                                    animationFinished(oldFrame);
                                }
                            }, duration);
                } else {
                    AnimationHelper.animateCurlPrev(true, (RelativeLayout) _rootPanel, oldFrame, newFrame,
                            new AnimationHelper.IAnimationListener() {
                                @Override
                                public void onAnimationEnd() {
                                    animationFinished(oldFrame);
                                }
                            }, duration);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts the cleanup to the root panel's UI queue instead of running it inside the animation
     * callback.
     */
    private void animationFinished(final FrameViewBase oldFrame) {
        _rootPanel.post(new Runnable() {
            @Override
            public void run() {
                freeAndFinishAnimation(oldFrame);
            }
        });
    }

    /**
     * Returns the old view to the pool, resets game items for game frames and detaches the view,
     * then commits the new frame.
     */
    private void freeAndFinishAnimation(FrameViewBase oldFrame) {
        if (oldFrame != null) {
            oldFrame.makeFree();
            // A game view also has its items reset before the pool can hand it out again.
            if (oldFrame.getFrameType() == EFrameType.EFrameGame) {
                ((ViewFrameGame) oldFrame).resetGameItems();
            }
            _rootPanel.removeView(oldFrame);
        }
        finishAnimation();
    }

    /**
     * Starts the new frame's interactive elements and re-enables input, undoing the disable
     * message sent in showFrame.
     */
    private void finishAnimation() {
        // Stop came during the transition, so the new frame stays idle and input stays disabled.
        if (_stopCommitTransition) {
            return;
        }

        _currentFrame.startInteractiveElements();
        _currentFrame.setEnabled(true);
        sendMessageToPlayForm(new PresentationMessageArgs(null, EPresentationMessageType.EPresentationMessageTypeUserInteractionEnabled));
    }

    /**
     * A null preset aborts playback. A positive preset id is looked up in the stored profiles; a
     * profile that is found wraps the original preset and replaces it for everything below. When
     * backward is true, the holder is not cleared and no generation request is sent.
     */
    @Override
    public void prepareWithPlayItem(PlayItem item, boolean backward) {
        IPreset preset = item.getPreset();
        PresetProfile gp = null;
        if (preset == null) {
            sendMessageToPlayForm(new PresentationMessageArgs(null, EPresentationMessageType.EPresentationMessageTypeAbort));
            return;
        }
        if (preset.getId() > 0) {
            gp = getProviderProfiles().getProfile(preset.getId(), false);
        }
        if (gp != null) {
            gp.setPresetSource(preset);
            preset = gp;
        }

        // Multisensory mode never autoforwards. Word and picture flash always do, at the settings
        // delay with no minimum slide time. Any other mode uses the preset's own parameters plus
        // the settings delay.
        switch (_settings.getPlayMode()) {
            case MULTISENSORY:
                _autoforwardSettings.setAllow(false);
                break;
            case WORD_FLASH:
            case PICTURE_FLASH:
                _autoforwardSettings.setAllow(true);
                _autoforwardSettings.setSpeed(_settings.getAutoForwardDelay() + 0);
                _autoforwardSettings.setSlideMinTime(0);
                break;
            default: {
                IParametersAutoforward autoforward = preset.getPAutoforward();
                _autoforwardSettings.setAllow(autoforward.isAllowed());
                // For example, a real speed of 1500 and a settings delay of 500 give a speed of
                // 2000.
                _autoforwardSettings.setSpeed(autoforward.getRealSpeed() + _settings.getAutoForwardDelay());
                _autoforwardSettings.setSlideMinTime(autoforward.getSlideMinTime());
                break;
            }
        }

        // forcing replace autoforward settings
        if (_settings.isAllowAutoforward() != null) {
            // A non-null setting wins: false turns autoforward off outright, while true turns it
            // on only if the mode left it off, using the settings delay alone and no minimum slide
            // time. If the mode already allowed it, its values are kept.
            if (!_settings.isAllowAutoforward()) {
                _autoforwardSettings.setAllow(false);
            } else if (!_autoforwardSettings.isAllow()) {
                _autoforwardSettings.setSpeed(_settings.getAutoForwardDelay());
                _autoforwardSettings.setAllow(true);
                _autoforwardSettings.setSlideMinTime(0);
            }
        }

        //pointer allow
        _isAllowPointer = preset.getPPointer().isAllowed();
        // A non-null setting overrides the preset's pointer flag.
        if (_settings.isAllowPointer() != null) {
            _isAllowPointer = _settings.isAllowPointer();
        }

        //title allow
        boolean isAllowTitle = item.isAllowTitle();

        // The holder is cleared before the builder service starts, so frames of the previous item
        // are dropped. The request carries the preset id, type REGULAR, the title flag, the play
        // mode and, when a profile was found, its id.
        if (!backward) {
            _frameHolder.clear();
            IntentFrameBuilder intent = new IntentFrameBuilder();
            intent.setPresetId(item.getValueId());
            intent.setType(PresentationInfo.EType.REGULAR);
            intent.setAllowTitle(isAllowTitle);
            intent.setPlayMode(_settings.getPlayMode());
            if (gp != null) {
                intent.setProfileId(gp.getId());
            }
            ContextHelper.getApplicationContext().startService(intent.getRealIntent());
        }
    }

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
        } catch (Exception e) {
        }
    }

    /**
     * For EFrameChangeTypeSame with a view already shown, only the layout is reset and the
     * interactive elements restart. A null frame moves on with next(). Otherwise a pooled view is
     * numbered, added and made current, and the old view is either animated out or removed at
     * once.
     */
    private void showFrame(FrameBase frame, final EFrameChangeType changeFrameType) {
        if (_hintsView != null) {
            _rootPanel.removeView(_hintsView);
            _hintsView = null;
        }
        // No transition runs in this branch, so input is re-enabled here directly.
        if (_currentFrame != null && changeFrameType == EFrameChangeType.EFrameChangeTypeSame) {
            RelativeLayout.LayoutParams paramsForFrame = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            paramsForFrame.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            paramsForFrame.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            _currentFrame.setLayoutParams(paramsForFrame);
            _currentFrame.restartInteractiveElements();
            sendMessageToPlayForm(new PresentationMessageArgs(null, EPresentationMessageType.EPresentationMessageTypeUserInteractionEnabled));
            return;
        } else if (frame == null) {
            next();
            return;
        }
        // Re-arms the commit that an earlier stop may have blocked.
        _stopCommitTransition = false;

        // additionIndex is the index the holder moved from: index+1 after a backward move, index-1
        // after a forward move and index itself for Same. updatePlayersPool uses it to choose the
        // frame whose players are released.
        int index = _frameHolder.getFrameIndex();
        int additionIndex = index;

        if (changeFrameType == EFrameChangeType.EFrameChangeTypeBackward) {
            additionIndex = index + 1;
        } else if (changeFrameType == EFrameChangeType.EFrameChangeTypeForward) {
            additionIndex = index - 1;
        }

        updatePlayersPool(index, additionIndex);

        // Views are reused per frame type from the pool.
        final FrameViewBase frameViewTo = _frameViewPool.getFreeViewForType(frame.getFrameType(), getContext());

        // The pre-increment gives each shown view a new number; hint ticks compare against it, and
        // autoforward messages carry it.
        frameViewTo.prepareWithFrame(frame, ++_frameNo);
        frameViewTo._listener = this;
        frameViewTo.setHidePointer(!_isAllowPointer);

        // Input stays disabled through the transition until finishAnimation re-enables it.
        sendMessageToPlayForm(new PresentationMessageArgs(null, EPresentationMessageType.EPresentationMessageTypeUserInteractionDisabled));

        final FrameViewBase frameViewFrom = _currentFrame;
        RelativeLayout.LayoutParams paramsForFrame = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        paramsForFrame.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        paramsForFrame.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        // makeFree runs on this view later, when a newer frame replaces it.
        frameViewTo.makeBusy();
        frameViewTo.renderContent();

        // The new view is added after the old one, so the RelativeLayout draws it on top during
        // the transition.
        _rootPanel.addView(frameViewTo, paramsForFrame);
        _currentFrame = frameViewTo;

        // The animated path needs a previous view and the one-shot skip flag cleared; the old
        // view's interactive elements are stopped before it animates out.
        if (frameViewFrom != null && !_isHideAnimationOnce) {
            frameViewFrom.stopInteractiveElements();
            // Minimum time plus how far the speed multiplier sits below its maximum: with minimum
            // 300, maximum 10 and multiplier 4, the duration is 300 + (10 - 4) = 306.
            int duration = _settings.getFramesTransitionMinTime() + (_settings.getFramesTransitionSpeedMultiplierMax() - _settings.getFramesTransitionSpeedMultiplier());
            animationStart(frameViewFrom, frameViewTo, changeFrameType, duration);
        } else {
            // Without animation, the old view is freed and removed right away and the new frame
            // commits synchronously; the skip flag is then cleared so that only this one change
            // skips the animation.
            if (frameViewFrom != null) {
                frameViewFrom.makeFree();
                if (frameViewFrom.getFrameType() == EFrameType.EFrameGame) {
                    ((ViewFrameGame) frameViewFrom).resetGameItems();
                }
                _rootPanel.removeView(frameViewFrom);
            }
            finishAnimation();
            if (_isHideAnimationOnce) {
                _isHideAnimationOnce = false;
            }
        }
    }

    /**
     * Computes the autoforward delay day once a view knows its media duration. System frames use
     * their own duration. With autoforward on, speed 2000, minimum slide 1000 and media 3500 give
     * 2000 + max(1000, 3500) + 300 = 5800. Otherwise day stays 0, and a hint is scheduled unless
     * one already was.
     */
    @Override
    public void frameDiscoveredMediaDuration(FrameViewBase frameView, int duration) {
        int day = 0;
        if (frameView.getFrameType() == EFrameType.EFrameSystem) {
            day = ((FrameSystem) frameView.frameLR()).getDuration();
        } else if (_autoforwardSettings.isAllow()) {
            day = _autoforwardSettings.getSpeed() + Math.max(_autoforwardSettings.getSlideMinTime(), duration) + 300;
            // A negative sum, possible only with negative settings, is clamped to 0.
            day = day < 0 ? 0 : day;
        } else if (!_isShowedHint) {
            prepareHint(frameView, duration);
        }

        // The message is sent in every case, with day 0 when no autoforward delay applies.
        sendMessageToPlayForm(new PresentationMessageArgs(new AutoforwardArgs(day, frameView._frameNo, duration, true), EPresentationMessageType.EPresentationMessageTypeAFMode));
    }

    /**
     * Stops playback, lets the current view adapt to the new configuration, then asks the holder
     * to repeat the current frame.
     */
    @Override
    public void configChanged(Configuration config) {
        stop();
        if (_currentFrame != null) {
            _currentFrame.configChanged(config);
        }
        repeat();
    }

    // region override play control
    @Override
    public void start() {
        // Starting advances the holder; unlike next, it does not cancel hints.
        _frameHolder.next();
    }

    /**
     * The flag is set first, so a transition still running will not commit; then hints are
     * cancelled, the current view is stopped and all pooled players are paused.
     */
    @Override
    public void stop() {
        _stopCommitTransition = true;
        cancelHints();
        if (_currentFrame != null) {
            _currentFrame.stopInteractiveElements();
        }
        _playersPool.pauseAll();
    }

    @Override
    public void next() {
        // Each navigation cancels a pending hint first, so a tick or overlay for the old frame
        // does not outlive it.
        cancelHints();
        _frameHolder.next();
    }

    @Override
    public void previous() {
        cancelHints();
        _frameHolder.prev();
    }

    @Override
    public void repeat() {
        cancelHints();
        _frameHolder.repeat();
    }

    @Override
    public PlayProgressInfo getProgressInfo() {
        // Built from the holder's frame count and current index.
        return new PlayProgressInfo(_frameHolder.count(), _frameHolder.index());
    }

    @Override
    public void clear() {
        // Also removes every child of the root panel, including the current view and any hint
        // overlay.
        super.clear();
        _rootPanel.removeAllViews();
    }

    @Override
    public String getKeyType() {
        return PresentationCommon.getKeyTypeLR();
    }
    // endregion

    // region override frame generator delegate
    @Override
    public void generationFinished() {
        // Called when frame generation ends; the holder refreshes its frames through updateFrames.
        _frameHolder.updateFrames();
    }
    // endregion

    // region override frame holder listener
    @Override
    public void frameHolderFrameChanged(FrameHolder frameHolder, FrameBase frame, EFrameChangeType changeFrameType) {
        showFrame(frame, changeFrameType);
    }

    /**
     * Moving back from the first frame is handed to the play form as a Previous message.
     */
    @Override
    public void frameHolderNeedPreviousFromFirst(FrameHolder frameHolder) {
        sendMessageToPlayForm(new PresentationMessageArgs(null, EPresentationMessageType.EPresentationMessageTypePrevious));
    }

    /**
     * Moving past the last frame is handed to the play form as a Next message.
     */
    @Override
    public void frameHolderNavigationCompleted(FrameHolder frameHolder) {
        sendMessageToPlayForm(new PresentationMessageArgs(null, EPresentationMessageType.EPresentationMessageTypeNext));
    }
    // endregion
}
