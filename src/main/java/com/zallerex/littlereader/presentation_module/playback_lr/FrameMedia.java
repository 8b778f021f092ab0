/*
 * Frame base for content backed by a file path, adding a flag for whether text may show alongside
 * it.
 */
package com.zallerex.littlereader.presentation_module.playback_lr;

import com.zallerex.littlereader.presentation_module.common.EFrameType;

import java.util.ArrayList;

public abstract class FrameMedia extends FrameLR {
    public String get_filePath() {
        return _filePath;
    }

    public void setFilePath(String _filePath) {
        this._filePath = _filePath;
    }

    protected String _filePath;

    public boolean isAllowText() {
        return _isAllowText;
    }

    public void setAllowText(boolean _isAllowText) {
        this._isAllowText = _isAllowText;
    }

    private boolean _isAllowText;

    /**
     * Goes through setFilePath, so a subclass override such as FrameVideo's runs during
     * construction.
     */
    public FrameMedia(String filePath, Integer entityID){
        super();
        setFilePath(filePath);
        setEntityID(entityID);
    }


    /**
     * Adds the file path to interactive media only for types other than picture and video, and
     * only when it is non-empty.
     */
    public ArrayList<String> getInteractiveMedia() {
        ArrayList<String> result = super.getInteractiveMedia();
        if (getFrameType() != EFrameType.EFramePicture
                && getFrameType() != EFrameType.EFrameVideo
                && _filePath != null && !_filePath.isEmpty()) {
            result.add(_filePath);
        }
        return result;
    }
}
