/*
 * Callbacks from players; prepareIsTryed reports whether a prepare attempt succeeded.
 */
package com.zallerex.littlereader.media_player;

public interface IPlayerListener {
    void prepareIsTryed(IPlayer source, boolean isSuccess);

    void openedFile(String file, IPlayer source);
}
