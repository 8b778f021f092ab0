/*
 * Plain text frame reporting the word type; the two-argument constructor fills in the text and
 * entity ID on top of FrameLR's defaults.
 */
package com.zallerex.littlereader.presentation_module.playback_lr;

import com.zallerex.littlereader.presentation_module.common.EFrameType;

public class FrameWord extends FrameLR {

    public FrameWord(){
        super();
    }

    public FrameWord(String text, Integer entityID){
        super();
        setText(text);
        setEntityID(entityID);
    }

    @Override
    public EFrameType getFrameType() {
        return EFrameType.EFrameWord;
    }

}
