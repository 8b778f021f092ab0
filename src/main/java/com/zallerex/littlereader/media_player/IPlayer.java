/*
 * Common contract for the MediaPlayer-based and SoundPool-based players: open a file, drive
 * playback with cmd calls, query state, duration and file, and report preparation through an
 * IPlayerListener.
 */
package com.zallerex.littlereader.media_player;

public interface IPlayer {

    int cmdDuration();
    void cmdPlay();
    void cmdStop();
    void cmdPause();
    void cmdOpenFile(String file, boolean asincPrepare);
    void cmdReset();
    void cmdPosition(int pos);
    void cmdVolume(int value);
    int cmdDuration(String file);
    String cmdGetCurrentFile();

    EPlayerState getState();
    void setListener(IPlayerListener listener);

    EPlayerType getType();
    void dispose();
}
