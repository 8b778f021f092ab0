/*
 * Plays short clips through a one-stream SoundPool and hands over to a lazily created
 * AdvancedMediaPlayer, the extra player, for what the pool cannot do: durations, seeking, and
 * playing when no sound id exists. cmdOpenFile only starts the pool load; onLoadComplete later
 * marks the state Prepared and notifies the listener. Once _isUseExtraPlayer is set, getState,
 * cmdGetCurrentFile, cmdPause and setListener defer to the extra player, and cmdReset clears the
 * pool, the extra player and the flag together. Volume is kept both as the raw 0..100 value,
 * replayed onto a newly created extra player, and as the curved float the pool uses.
 */
package com.zallerex.littlereader.media_player;

import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;

public class AdvancedPooledMediaPlayer implements IPlayer, OnLoadCompleteListener {
    private SoundPool _soundPool;
    /**
     * _soundId stays null until a load is requested; _streamId is the id returned by play and is
     * used by stop, pause and setVolume.
     */
    private Integer _soundId;
    private int _streamId;
    private String _currentFile;

    private AdvancedMediaPlayer _extraPlayer;
    private boolean _isUseExtraPlayer;

    private IPlayerListener _listener;
    private float _volume = 1;
    /**
     * Null means no volume was set yet; otherwise getExtraPlayer applies it to each extra player
     * it creates.
     */
    private Integer _volumeValue;

    private static final int MAX_VOLUME = 100;

    private EPlayerState _state = EPlayerState.Idle;

    private SoundPool getSoundPool() {
        if (_soundPool == null){
            _soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            _soundPool.setOnLoadCompleteListener(this);
        }
        return _soundPool;
    }

    private IPlayer getExtraPlayer() {
        if (_extraPlayer == null){
            _extraPlayer = new AdvancedMediaPlayer();
            if (_volumeValue != null){
                _extraPlayer.cmdVolume(_volumeValue);
            }
        }
        return _extraPlayer;
    }

    /**
     * Always measured by the extra player, which is reopened on the file unless it already holds
     * it. This replaces whatever that player had open, but does not set _isUseExtraPlayer.
     */
    public int cmdDuration(String file) {
        int duration = -1;
        if(file != null){
            IPlayer extraPlayer = getExtraPlayer();
            if(extraPlayer.getState() == EPlayerState.Prepared
                    || extraPlayer.getState() == EPlayerState.Paused
                    || extraPlayer.getState() == EPlayerState.Started
                    || extraPlayer.getState() == EPlayerState.Stopped) {
                if(file.equals(extraPlayer.cmdGetCurrentFile())){
                    duration = extraPlayer.cmdDuration();
                }else{
                    extraPlayer.cmdOpenFile(file, false);
                    if(extraPlayer.getState() != EPlayerState.Idle)
                        duration = extraPlayer.cmdDuration(file);
                }
            }else{
                extraPlayer.cmdOpenFile(file, false);
                if(extraPlayer.getState() != EPlayerState.Idle){
                    duration = extraPlayer.cmdDuration(file);
                }
            }
        }
        return duration;
    }

    public int cmdDuration() {
        // Uses the file recorded by cmdOpenFile, so before any open it passes null and returns -1.
        return cmdDuration(_currentFile);
    }

    public void cmdOpenFile(String file, boolean async) {
        // cmdReset does nothing while the state is still Idle, so a second open before the first
        // load completes finds _soundId set and reports a failed prepare.
        cmdReset();

        _currentFile = file;

        if(_soundId == null) {
            if (_state == EPlayerState.Idle) {
                try {
                    // Loading is asynchronous and success arrives later in onLoadComplete; an
                    // exception here is ignored and leaves _soundId null.
                    _soundId = getSoundPool().load(file, 1);
                } catch (Exception e) {
                }
            }
        }else{
            if(_listener != null){
                _listener.prepareIsTryed(this, false);
            }
        }
    }

    public void cmdReset() {
        // Returns without releasing anything while Idle.
        if (_state == EPlayerState.Idle) return;

        if (_soundPool != null) {
            if (_soundId != null) {
                // The pool is released only when a sound id exists; either way the reference is
                // dropped, so getSoundPool builds a fresh pool next time.
                _soundPool.unload(_soundId);
                _soundPool.release();
            }

            _soundPool = null;
            _soundId = null;
            _currentFile = null;
        }

        if (_extraPlayer != null){
            _extraPlayer.reset();
            _extraPlayer.release();
            _extraPlayer = null;
        }

        _isUseExtraPlayer = false;
        _state = EPlayerState.Idle;
    }

    @Override
    public void cmdPlay() {
        if (
                (_soundId != null) && (
                        (_state == EPlayerState.Prepared)
                                || (_state == EPlayerState.Started)
                                || (_state == EPlayerState.Paused)
                                || (_state == EPlayerState.Stopped)
                )
                ) {

            // Plays at the curved volume from cmdVolume with priority 1, no loop and normal rate.
            _streamId = getSoundPool().play(_soundId, _volume, _volume, 1, 0, 1);

        }else if(_currentFile != null){
            // No sound id but a known file: play through the extra player, reopening it only when
            // it is Idle or holds no file or a different one.
            _isUseExtraPlayer = true;

            if(getExtraPlayer().getState() == EPlayerState.Idle
                    || getExtraPlayer().cmdGetCurrentFile() == null
                    || (getExtraPlayer().cmdGetCurrentFile().compareTo(_currentFile) != 0)){
                getExtraPlayer().setListener(_listener);
                getExtraPlayer().cmdOpenFile(_currentFile, false);
            }
            getExtraPlayer().cmdPlay();
        }

        _state = EPlayerState.Started;
    }

    @Override
    public void cmdStop() {
        // Only the pool stream is stopped here; the extra player is stopped as well when in use,
        // even if this branch did not run.
        if ( (_soundId != null) &&
                (
                        (_state == EPlayerState.Prepared)
                                || (_state == EPlayerState.Started)
                                || (_state == EPlayerState.Paused)
                )
                ) {
            getSoundPool().stop(_streamId);
            _state = EPlayerState.Stopped;
        }

        if (_isUseExtraPlayer){
            getExtraPlayer().cmdStop();
        }
    }

    /**
     * SoundPool cannot seek, so seeking always switches to the fallback player. It only reopens the
     * fallback while it is Idle.
     */
    public void cmdPosition(int position) {
        _isUseExtraPlayer = true;

        if(getExtraPlayer().getState() == EPlayerState.Idle){
            if(getExtraPlayer().cmdGetCurrentFile() == null
                    || getExtraPlayer().cmdGetCurrentFile().compareTo(_currentFile) != 0){
                getExtraPlayer().cmdOpenFile(_currentFile, false);
            }
        }
        // The seek goes to the extra player whether or not it was just reopened, and the listener
        // is passed on only after the reopen and the seek.
        getExtraPlayer().cmdPosition(position);
        if(_listener != null){
            getExtraPlayer().setListener(_listener);
        }
    }

    @Override
    public void cmdPause() {
        // After hand-over, pause follows only the extra player's state and leaves the pool stream
        // alone.
        if (_isUseExtraPlayer){
            if(getExtraPlayer().getState() == EPlayerState.Started){
                getExtraPlayer().cmdPause();
                _state = EPlayerState.Paused;
            }
        }else if ( (_soundId != null)
                && (_state == EPlayerState.Started)
                ) {

            getSoundPool().pause(_streamId);
            _state = EPlayerState.Paused;
        }
    }

    @Override
    public void cmdVolume(int value){
        // Same curve as AdvancedMediaPlayer.cmdVolume: 0 gives 0, 50 gives about 0.15, 99 and
        // above give 1.
        final float volume = (float) (1 - (Math.log(MAX_VOLUME - Math.min(value, MAX_VOLUME - 1)) / Math.log(MAX_VOLUME)));
        _volume = volume;
        _volumeValue = value;
        if (_soundPool != null){
            _soundPool.setVolume(_streamId, _volume, _volume);
        }
        if (_extraPlayer != null){
            // The raw value is forwarded, not the curved one, because the extra player applies the
            // curve itself.
            _extraPlayer.cmdVolume(value);
        }
    }

    public String cmdGetCurrentFile() {
        // After hand-over this reports the extra player's file, which is null if its open failed.
        return _isUseExtraPlayer ? getExtraPlayer().cmdGetCurrentFile() : _currentFile;
    }

    public EPlayerState getState(){
        return _isUseExtraPlayer ? getExtraPlayer().getState() : _state;
    }

    public void setListener(IPlayerListener listener) {
        if(_isUseExtraPlayer){
            // Forwarded so an extra player already in use reports to the new listener; the field
            // keeps it for an extra player opened later.
            getExtraPlayer().setListener(listener);
        }
        _listener = listener;
    }

    @Override
    public EPlayerType getType(){
        return EPlayerType.POOLED;
    }

    @Override
    public void dispose(){
        // Releases both backends without clearing the references or the tracked state.
        if(_soundPool != null)
            _soundPool.release();
        if(_extraPlayer != null)
            _extraPlayer.release();
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // The pooled path reaches Prepared only here, once the load started in cmdOpenFile
        // completes.
        _state = EPlayerState.Prepared;

        if (_listener != null) {
            _listener.prepareIsTryed(this, true);
        }
    }

}
