/*
 * Selects which IPlayer implementation PlayerService builds: MediaPlayer-based or SoundPool-based.
 */
package com.zallerex.littlereader.media_player;

public enum EPlayerType {
    DEFAULT,
    POOLED
}
