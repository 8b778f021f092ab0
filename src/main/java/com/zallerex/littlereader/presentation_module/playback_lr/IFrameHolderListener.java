/*
 * Callbacks from a FrameHolder: a frame change with its change type, a request to go back from the
 * first frame, and finished navigation.
 */
package com.zallerex.littlereader.presentation_module.playback_lr;

import com.zallerex.littlereader.help_classes.EFrameChangeType;
import com.zallerex.littlereader.presentation_module.common.FrameBase;

public interface IFrameHolderListener
{
    void frameHolderFrameChanged(FrameHolder sender, FrameBase frameBase, EFrameChangeType changeType);
    void frameHolderNeedPreviousFromFirst(FrameHolder sender);
    void frameHolderNavigationCompleted(FrameHolder sender);
}
