/*
 * Contract for a frame builder: its type, the cache of built frames and its size, a busy flag,
 * stopping, index access and starting from an intent.
 */
package com.zallerex.littlereader.presentation_module.playback_lr;

import com.zallerex.littlereader.intents.IntentFrameBuilder;
import com.zallerex.littlereader.presentation_module.common.FrameBase;

import java.util.List;

public interface IFrameBuilder
{
    enum EBuilderType
    {
        NONE,
        REGULAR,
        GAME
    }

    EBuilderType getType();

    List<FrameBase> getCache();

    int size();

    boolean isBusy();

    void stopGeneration();

    FrameBase getByIndex(int index);

    void execute(IntentFrameBuilder intentBuilder);
}
