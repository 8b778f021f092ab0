/*
 * A play item that also carries a game id, fixed at construction.
 */
package com.zallerex.littlereader.presentation_module.playback_lr;

import com.zallerex.littlereader.presentation_module.common.PlayItem;

public class PlayItemGame extends PlayItem
{
    private final int _gameId;

    public PlayItemGame(String title, int displayMode, int gameId)
    {
        super(title, displayMode);
        this._gameId = gameId;
    }

    public int getGameId()
    {
        return _gameId;
    }
}
