/*
 * Holds a presentation's playback options as plain mutable values: play and settings modes, frame
 * transition timing and effect, swipe type, auto-forward delay, and flags for the pointer,
 * gestures, user interaction and what accompanies pictures and video. It has no logic: each setter
 * stores its argument as given, with no range or null check, and each getter returns the stored
 * value. Until a setter runs, primitive fields read as 0 or false and object fields read as null,
 * including the two boxed Boolean flags.
 */
package com.zallerex.littlereader.presentation_module.common;

import com.zallerex.littlereader.help_classes.EPresentationFramesTransitionEffect;
import com.zallerex.littlereader.help_classes.EPresentationSettingsMode;
import com.zallerex.littlereader.help_classes.EPresentationSwipeType;
import com.zallerex.littlereader.presentation_module.PresentationInfo;

public class PresentationSettings {
    private PresentationInfo.EPlayMode _playMode;
    private EPresentationSettingsMode _mode;
    private int _framesTransitionMinTime;
    /**
     * The multiplier and its maximum are stored independently, so nothing here keeps the
     * multiplier at or below the maximum or relates either to the minimum time.
     */
    private int _framesTransitionSpeedMultiplier;
    private int _framesTransitionSpeedMultiplierMax;
    /**
     * Boxed, so isAllowPointer returns null before setAllowPointer is first called; that setter
     * takes a primitive, so once it has run the value is never null again.
     */
    private Boolean _isAllowPointer;
    private EPresentationFramesTransitionEffect _framesTransitionEffect;
    private boolean _isAllowTapToSwipeAfterAudioFinished;
    private EPresentationSwipeType _swipeType;
    /**
     * Boxed like _isAllowPointer, but its setter also takes a Boolean, so null can be stored at
     * any time and a caller unboxing isAllowAutoforward must allow for it.
     */
    private Boolean _isAllowAutoforward;
    private boolean _isAllowGestures;
    private boolean _isAllowBackwardMode;
    private boolean _isAllowUserInteraction;

    // Delay before the presentation goes forward automatically
    private int _autoForwardDelay;

    public Boolean isAllowAutoforward() {
        return _isAllowAutoforward;
    }

    public void setAllowAutoforward(Boolean isAllowAutoforward) {
        this._isAllowAutoforward = isAllowAutoforward;
    }

    /**
     * These three flags are declared between the methods but behave like the other primitive
     * fields and start false.
     */
    private boolean _isShowWordsWithPicture;
    private boolean _isShowWordsWithVideo;
    private boolean _isPlayPronunciationInstead;

    public PresentationInfo.EPlayMode getPlayMode() {
        return _playMode;
    }

    public void setPlayMode(PresentationInfo.EPlayMode playMode) {
        _playMode = playMode;
    }

    public EPresentationSettingsMode getMode() {
        return _mode;
    }

    public void setMode(EPresentationSettingsMode mode) {
        this._mode = mode;
    }

    public int getFramesTransitionMinTime() {
        return _framesTransitionMinTime;
    }

    public void setFramesTransitionMinTime(int framesTransitionMinTime) {
        this._framesTransitionMinTime = framesTransitionMinTime;
    }

    public int getFramesTransitionSpeedMultiplier() {
        return _framesTransitionSpeedMultiplier;
    }

    public void setFramesTransitionSpeedMultiplier(int framesTransitionSpeedMultiplier) {
        this._framesTransitionSpeedMultiplier = framesTransitionSpeedMultiplier;
    }

    public int getFramesTransitionSpeedMultiplierMax() {
        return _framesTransitionSpeedMultiplierMax;
    }

    public void setFramesTransitionSpeedMultiplierMax(int framesTransitionSpeedMultiplierMax) {
        this._framesTransitionSpeedMultiplierMax = framesTransitionSpeedMultiplierMax;
    }

    public Boolean isAllowPointer() {
        return _isAllowPointer;
    }

    public void setAllowPointer(boolean isAllowPointer) {
        this._isAllowPointer = isAllowPointer;
    }

    public EPresentationFramesTransitionEffect getFramesTransitionEffect() {
        return _framesTransitionEffect;
    }

    public void setFramesTransitionEffect(EPresentationFramesTransitionEffect framesTransitionEffect) {
        this._framesTransitionEffect = framesTransitionEffect;
    }

    public boolean isAllowTapToSwipeAfterAudioFinished() {
        return _isAllowTapToSwipeAfterAudioFinished;
    }

    public void setAllowTapToSwipeAfterAudioFinished(
            boolean isAllowTapToSwipeAfterAudioFinished) {
        this._isAllowTapToSwipeAfterAudioFinished = isAllowTapToSwipeAfterAudioFinished;
    }

    public boolean isShowWordsWithPicture() {
        return _isShowWordsWithPicture;
    }

    public void setShowWordsWithPicture(boolean isShowWordsWithPicture) {
        this._isShowWordsWithPicture = isShowWordsWithPicture;
    }

    public boolean isShowWordsWithVideo() {
        return _isShowWordsWithVideo;
    }

    public void setShowWordsWithVideo(boolean isShowWordsWithVideo) {
        this._isShowWordsWithVideo = isShowWordsWithVideo;
    }

    public boolean isPlayPronunciationInstead() {
        return _isPlayPronunciationInstead;
    }

    public void setPlayPronunciationInstead(boolean isPlayPronunciationInstead) {
        this._isPlayPronunciationInstead = isPlayPronunciationInstead;
    }

    public boolean isAllowBackwardMode() {
        return _isAllowBackwardMode;
    }

    public void setAllowGestures(boolean isAllowGestures) {
        this._isAllowGestures = isAllowGestures;
    }

    public boolean isAllowGestures() {
        return _isAllowGestures;
    }

    public void setAllowUserInteraction(boolean isAllowUserInteraction) {
        this._isAllowUserInteraction = isAllowUserInteraction;
    }

    public boolean isAllowUserInteraction() {
        return _isAllowUserInteraction;
    }

    /**
     * The parameter has the same name as the field, so the this. prefix is what makes the
     * assignment reach the field rather than the parameter.
     */
    public void setSwipeType(EPresentationSwipeType _swipeType) {
        this._swipeType = _swipeType;
    }

    public EPresentationSwipeType getSwipeType() {
        return _swipeType;
    }

    public int getAutoForwardDelay() {
        return _autoForwardDelay;
    }

    public void setAutoForwardDelay(int mAutoForwardDelay) {
        this._autoForwardDelay = mAutoForwardDelay;
    }
}
