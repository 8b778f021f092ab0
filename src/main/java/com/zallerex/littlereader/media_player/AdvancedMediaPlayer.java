/*
 * MediaPlayer subclass that tracks its own EPlayerState beside the platform player and checks it
 * in each cmd method before calling into MediaPlayer. cmdOpenFile resets, sets the data source and
 * prepares either synchronously or through an OnPreparedListener. On success playerPrepared
 * records the file, moves to Prepared and notifies the listener; on failure the listener gets
 * prepareIsTryed with false. Play, pause, stop and reset then move the tracked state, and cmdPlay
 * prepares again when the player is Stopped.
 */
package com.zallerex.littlereader.media_player;

import android.media.MediaPlayer;

public class AdvancedMediaPlayer extends MediaPlayer implements IPlayer {
    private String _currentFile;
    /**
     * _state is null until the first cmdReset, so before any cmdOpenFile every state check fails
     * and getState returns null.
     */
    private EPlayerState _state;
    private IPlayerListener _listener;

    private static final int MAX_VOLUME = 100;

    public EPlayerState getState(){
        return _state;
    }

    /**
     * Returns -1 unless a file is recorded and the state is Prepared, Paused, Started or Stopped.
     */
    public int cmdDuration() {
        return _currentFile != null && (_state == EPlayerState.Prepared || _state == EPlayerState.Paused
                || _state == EPlayerState.Started || _state == EPlayerState.Stopped)
                ? super.getDuration() : -1;

    }

    public void cmdVolume(int value){
        // Logarithmic curve for a 0..100 value: 0 gives 0, 50 gives about 0.15, 99 and 100 give 1.
        final float volume = (float) (1 - (Math.log(MAX_VOLUME - Math.min(value, MAX_VOLUME - 1)) / Math.log(MAX_VOLUME)));
        super.setVolume(volume, volume);
    }

    public String cmdGetCurrentFile() {
        return _currentFile;
    }
    /**
     * Measures any file without disturbing this player unless it is the current one. Another file
     * is opened in a temporary player prepared synchronously, queried, then disposed; its nested
     * call takes the file.equals branch because playerPrepared stored the file. Null input gives
     * -1, and a file that fails to open leaves the temporary player Idle, so -1 is kept.
     */
    public int cmdDuration(String file) {
        int duration = -1;
        if(file != null){
            if(_state == EPlayerState.Prepared || _state == EPlayerState.Paused
                    || _state == EPlayerState.Started || _state == EPlayerState.Stopped) {
                if(file.equals(_currentFile)){
                    duration = super.getDuration();
                }else{
                    AdvancedMediaPlayer playerTmp = new AdvancedMediaPlayer();
                    playerTmp.cmdOpenFile(file, false);
                    if(playerTmp.getState() != EPlayerState.Idle)
                        duration = playerTmp.cmdDuration(file);
                    playerTmp.dispose();
                }
            }else{
                AdvancedMediaPlayer playerTmp = new AdvancedMediaPlayer();
                playerTmp.cmdOpenFile(file, false);
                if(playerTmp.getState() != EPlayerState.Idle)
                    duration = playerTmp.cmdDuration(file);
                playerTmp.dispose();
            }
        }

        return duration;
    }

    public void cmdOpenFile(final String file, boolean asincPrepare){
        // Reset puts the player in Idle and drops any earlier file, so the Idle check below passes
        // unless reset throws.
        cmdReset();

        if (file != null) {
            if (_state == EPlayerState.Idle) {
                try {
                    this.setDataSource(file);

                    cmdPosition(0);

                    if (asincPrepare) {
                        // The listener is set before prepareAsync; on this path the state stays
                        // Idle until the prepared callback runs playerPrepared.
                        this.setOnPreparedListener(new OnPreparedListener() {

                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                playerPrepared(file);
                            }
                        });
                        this.prepareAsync();
                    } else {
                        this.prepare();
                        playerPrepared(file);
                    }
                } catch (Exception e) {
                    // An exception from setDataSource or prepare leaves the state Idle and
                    // _currentFile null, and is reported as a failed prepare.
                    if(_listener != null){
                        _listener.prepareIsTryed(this, false);
                    }
                }
            }
        }else{
            if(_listener != null){
                _listener.prepareIsTryed(this, false);
            }
        }
    }

    /**
     * Shared by the sync and async paths so both record the file, move to Prepared and report
     * success the same way.
     */
    private void playerPrepared(String file){
        _currentFile = file;
        _state = EPlayerState.Prepared;
        if (_listener != null) {
            _listener.prepareIsTryed(this, true);
        }
    }

    public void cmdPosition(int position){
        //just can set position when prepared, started, paused
        if (_state == EPlayerState.Prepared
                || _state == EPlayerState.Started
                || _state == EPlayerState.Paused) {

            this.seekTo(position);
        }

    }

    public void cmdReset() {
        // A stop, where valid, runs before reset so the player always returns to Idle.
        cmdStop();
        this.reset();
        _currentFile = null;
        _state = EPlayerState.Idle;
    }

    public void cmdPlay() {
        if (_state == EPlayerState.Prepared
                || _state == EPlayerState.Started
                || _state == EPlayerState.Paused
                || _state == EPlayerState.Stopped) {
            // A stopped MediaPlayer has to be prepared again before start; if that fails the
            // method returns and the state stays Stopped.
            if (_state == EPlayerState.Stopped) {
                try {
                    prepare();
                } catch (Exception e) {
                    return;
                }
            }
            start();
            _state = EPlayerState.Started;
        }
    }

    public void cmdPause() {
        if (_state == EPlayerState.Started) {
            pause();
            _state = EPlayerState.Paused;
        }
    }

    public void cmdStop() {
        // Idle and Stopped are skipped, which is what lets cmdReset call this without checking the
        // state first.
        if(_state == EPlayerState.Prepared
                || _state == EPlayerState.Started
                || _state == EPlayerState.Paused) {
            super.stop();
            _state = EPlayerState.Stopped;
        }
    }

    public void setListener(IPlayerListener listener) {
        _listener = listener;
    }

    @Override
    public EPlayerType getType(){
        return EPlayerType.DEFAULT;
    }

    @Override
    public void dispose(){
        // Exceptions are swallowed, so a second dispose, where reset on a released player throws,
        // does not propagate.
        try{
            this.reset();
            this.release();
        }catch (Exception e){}
    }
}
