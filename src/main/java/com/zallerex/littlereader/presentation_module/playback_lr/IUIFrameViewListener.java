/*
 * Lets a frame view obtain media players by tag and stream mode, and report a media duration it
 * discovered.
 */
package com.zallerex.littlereader.presentation_module.playback_lr;

import com.zallerex.littlereader.help_classes.PlayersPool;
import com.zallerex.littlereader.media_player.IPlayer;

public interface IUIFrameViewListener
{
    IPlayer getPlayer(String tag, boolean streamMode);
    PlayersPool.PlayerItem getPlayerItem(String tag, boolean streamMode);
    void frameDiscoveredMediaDuration(FrameViewBase sender, int duration);
}
