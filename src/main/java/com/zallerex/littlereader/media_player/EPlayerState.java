/*
 * Lifecycle states that both players track to decide which cmd calls may act.
 */
package com.zallerex.littlereader.media_player;

public enum EPlayerState {
    Idle,
    Prepared,
    Started,
    Paused,
    Stopped
}
