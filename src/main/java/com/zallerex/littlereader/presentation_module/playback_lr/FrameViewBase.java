/*
 * Android layout base for views that show one frame: prepareWithFrame attaches a frame and its
 * number, then subclasses apply it in refreshSettingsFromFrame. renderContent takes the frame's
 * sound file as the sound ID, and starting, restarting and stopping interactive elements drive
 * that sound through a player fetched from the IUIFrameViewListener. After playback starts, the
 * media duration, or -1 without sound, goes to the subclass and to the listener unless hidden. A
 * busy flag lets FrameViewPool tell which views are free to reuse.
 */
package com.zallerex.littlereader.presentation_module.playback_lr;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.RelativeLayout;

import com.zallerex.littlereader.help_classes.FontHelper;
import com.zallerex.littlereader.media_player.IPlayer;
import com.zallerex.littlereader.presentation_module.common.EFrameType;
import com.zallerex.littlereader.presentation_module.common.FrameBase;
import com.zallerex.littlereader.presentation_module.common.PointerSettings;
import com.zallerex.littlereader.presentation_module.common.PresentationTextParameters;
import com.zallerex.littlereader.presentation_module.common.PresentationTextView;

import java.io.File;

public abstract class FrameViewBase extends RelativeLayout {
    /**
     * Counter shared by all instances; each constructor takes the next value as the view ID,
     * starting at 0.
     */
    private static int id = 0;

    public boolean get_isBusy() {
        return _isBusy;
    }

    private boolean _isBusy;

    public FrameViewBase(Context context) {
        super(context);
        setId(id++);
    }

    //keeps for updting/screen orientation/refreh after font ch.
    protected FrameBase _frame;
    protected Integer _frameNo;
    protected String _soundId;



    protected IUIFrameViewListener _listener;



    /**
     * When true, durations are not passed to the subclass or the listener at all.
     */
    protected boolean _isHideLogicWithMediaDuration;

    private int _currentInterfaceOrientation;

    public int get_currentInterfaceOrientation() {
        return _currentInterfaceOrientation;
    }

    public void set_currentInterfaceOrientation(int _currentInterfaceOrientation) {
        this._currentInterfaceOrientation = _currentInterfaceOrientation;
    }


    public abstract EFrameType getFrameType();

    public FrameBase frameLR() {
        return _frame;
    }

    public boolean isHidePointer() {
        return _isHidePointer;
    }

    public void setHidePointer(boolean _isHidePointer) {
        this._isHidePointer = _isHidePointer;
    }

    private boolean _isHidePointer;

    /**
     * The background color is reset from the frame on every call, even when the same frame is
     * passed again, and the subclass result is returned as is.
     */
    public boolean prepareWithFrame(FrameBase f, Integer frameNo) {
        if (_frame != f) {
            _frame = f;
        }
        this.setBackgroundColor(f.getBackColor());
        _frameNo = frameNo;
        return refreshSettingsFromFrame();
    }

    public abstract boolean refreshSettingsFromFrame();

    public void restartInteractiveElements() {
        play();
    }

    public void startInteractiveElements() {
        play();
    }

    /**
     * Rewinds to position 0 before playing, so a restart always begins from the start. A null
     * listener or player throws NullPointerException, which ends the call silently.
     */
    private void play() {
        try {
            if (_soundId != null && _soundId.length() != 0) {
                IPlayer player = _listener.getPlayer(_soundId,  false);
                player.cmdPosition(0);
                player.cmdPlay();
                processLogicWithMediaDuration(getMediaPlayerDuration());
            } else {
                processLogicWithMediaDuration(-1);
            }
        } catch (NullPointerException e) {
        }
    }

    public abstract void discoveredAudioDuration(int duration);

    protected void processLogicWithMediaDuration(int duration) {
        if (!_isHideLogicWithMediaDuration) {
            discoveredAudioDuration(duration);
            invokeDiscoveredMediaDuration(duration);
        }
    }

    public void stopInteractiveElements() {
        if (_soundId != null && _listener != null) {
            IPlayer player = _listener.getPlayer(_soundId,  false);
            player.cmdPause();
        }
    }

    /**
     * Returns -1 when there is no sound ID or the listener or player is null; otherwise it returns
     * whatever the player reports for this ID.
     */
    protected int getMediaPlayerDuration() {
        if (_soundId == null) return -1;
        try {
            IPlayer player = _listener.getPlayer(_soundId, false);
            return player.cmdDuration(_soundId);
        } catch (NullPointerException e) {
            return -1;
        }
    }


    /**
     * Assumes the frame is a FrameLR. A sound ID is set only for a non-empty path that exists on
     * disk; otherwise the previous _soundId is kept.
     */
    public void renderContent() {
        if (_frame==null){
            return;
        }
        String soundFile = ((FrameLR) _frame).get_soundFile();

        if ((soundFile != null) && (soundFile.length() > 0)) {
            if (new File(soundFile).exists()) {
                _soundId = soundFile;
            }
        }
    }

    public void receivedIsReadyStatusAtPlayerTime(int position) {
        processLogicWithMediaDuration(getMediaPlayerDuration());
    }



    /**
     * Collects all text attributes of the frame into one parameter object, marks it as split audio
     * for EFrameWordSplit frames, and sets pointer settings before the text attributes.
     */
    protected void updateUIText(PresentationTextView textView){
        FrameLR frameText = ((FrameLR) _frame);
        PresentationTextParameters params = new PresentationTextParameters(
                frameText.getText(),
                frameText.getForeColor(),
                frameText.getForeColorSplit1(),
                frameText.getForeColorSplit2(),
                frameText.getFontName(),
                frameText.getDisplayMode(),
                frameText.getBackColor(),
                FontHelper.prepareFontSize(frameText.get_fontSize()),
                frameText.getLetterCase(),
                frameText.get_rightToLeft(),
                frameText.get_isUseDoubleSpace());
        params.setAudioSplited(frameText.getFrameType() == EFrameType.EFrameWordSplit);
        textView.setPointerSettings(frameText.get_pointerSettings());
        textView.setTextAttributes(params);
    }

    /**
     * Resets the player for the current sound, and needs a non-null listener whenever a sound ID
     * is set.
     */
    protected void cleanContent() {
        if (_soundId != null) {
            IPlayer player = _listener.getPlayer(_soundId,  false);
            player.cmdReset();
        }
    }


    public void makeFree() {
        _isBusy = false;
    }

    public void makeBusy() {
        _isBusy = true;
    }

    protected static float TextToScreenProcentage = 0.20f;


    // delegation

    public abstract void configChanged(Configuration config);

    protected void invokeDiscoveredMediaDuration(Integer duration) {
        if (_listener != null) {
            _listener.frameDiscoveredMediaDuration(this, duration);
        }
    }

}
