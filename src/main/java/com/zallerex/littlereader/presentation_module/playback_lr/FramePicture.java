/*
 * Media frame that reports the picture type; the no-argument constructor starts with no path and
 * entity ID -1.
 */
package com.zallerex.littlereader.presentation_module.playback_lr;

import com.zallerex.littlereader.presentation_module.common.EFrameType;

public class FramePicture extends FrameMedia {
    @Override
    public EFrameType getFrameType() {
        return EFrameType.EFramePicture;
    }

    public FramePicture(){
        this(null,-1);
    }

    public FramePicture(String filePath, Integer entityID){
        super(filePath, entityID);
    }
}
