/*
 * Word frame that reports the system type and carries a display duration.
 */
package com.zallerex.littlereader.presentation_module.playback_lr;

import com.zallerex.littlereader.presentation_module.common.EFrameType;

public class FrameSystem extends FrameWord {

    public FrameSystem() {
        super();
    }

    public FrameSystem(String text, Integer entityID) {
        super(text, entityID);
    }

    /**
     * The default duration is 2 * 1000 = 2000, applied to each new instance until setDuration
     * replaces it.
     */
    private static final int   DefaultDuartion = 2 * 1000;

    @Override
    public EFrameType getFrameType() {
        return EFrameType.EFrameSystem;
    }

    public int getDuration() {
        return _duration;
    }

    public void setDuration(int duration) {
        this._duration = duration;
    }

    private int _duration = DefaultDuartion;
}
