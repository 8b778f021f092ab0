/*
 * Holds the frames of a playback with a cursor into them and reports cursor moves to an
 * IFrameHolderListener. Frames come from a local list, set by updateFrames or startUseFrames, or,
 * while that list is null, straight from the app's ServiceFrameBuilder; count and getByIndex
 * choose the source the same way. next and prev move one step and report either the new frame with
 * its direction or that an end was reached, and clear drops the list and rewinds.
 */
package com.zallerex.littlereader.presentation_module.playback_lr;

import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.EFrameChangeType;
import com.zallerex.littlereader.presentation_module.common.EFrameType;
import com.zallerex.littlereader.presentation_module.common.FrameBase;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class FrameHolder {

    private IFrameHolderListener _listener;

    public void setDelegate(IFrameHolderListener listener) {
        _listener = listener;
    }

    private List<FrameBase> _frames;
    private ServiceFrameBuilder _frameBuilderServiceInstance;

    /**
     * -1 means before the first frame, so the first next() lands on index 0.
     */
    private int _frameIndex = -1;

    public FrameHolder() {
        _frameBuilderServiceInstance = ContextHelper.getApplication().frameBuilderService();
    }

    int index() {
        return _frameIndex;
    }


    int count() {
        if (_frames != null)
            return _frames.size();
        else return _frameBuilderServiceInstance.getGeneratedFramesSize();
    }


    /**
     * When the local list exists but the index is outside it, the request still falls through to
     * the service with the same index.
     */
    FrameBase getCurrent() {
        if (_frames != null && _frameIndex >= 0 && _frameIndex < _frames.size()) {
            return _frames.get(_frameIndex);
        } else {
            return _frameBuilderServiceInstance.getFrame(_frameIndex);
        }
    }

    FrameBase getByIndex(int index) {
        boolean isUseLocallyItems = (_frames != null);
        int count = isUseLocallyItems ? _frames.size() : _frameBuilderServiceInstance.getGeneratedFramesSize();
        if (index >= 0 && index < count) {
            return isUseLocallyItems ? _frames.get(index) : _frameBuilderServiceInstance
                    .getFrame(index);
        } else return null;
    }


    /**
     * Takes the service's frames only while the service is not busy and only if no local list
     * exists yet; later calls keep that list until clear() or startUseFrames replaces it.
     */
    public void updateFrames() {
        if (!_frameBuilderServiceInstance.isBusy()) {
            if (_frames == null) {
                _frames = _frameBuilderServiceInstance.getFrames();
            }

        }
    }

    public void startUseFrames(ArrayList<FrameBase> frames) {
        _frames = frames;
        _frameIndex = -1;
    }


    /**
     * An index equal to count() sits one past the last frame, so the next prev() lands on the last
     * frame; with count 5 the index becomes 5 and prev moves it to 4.
     */
    public void setIndexToEnd() {
        _frameIndex = count();
    }


    /**
     * With count 3 and index 2 the test 3 < 3 fails, the index stays 2 and the listener hears
     * navigationCompleted instead of a frame change.
     */
    public boolean next() {
        if (_frameIndex + 1 < count()) {
            _frameIndex++;

            if (_listener != null) {
                _listener.frameHolderFrameChanged(this, getCurrent(), EFrameChangeType.EFrameChangeTypeForward);
            }
            return true;
        } else if (_listener != null) {
            _listener.frameHolderNavigationCompleted(this);
        }
        return false;
    }

    /**
     * At index 0 the cursor stays put and the listener is asked for what comes before the first
     * frame.
     */
    boolean prev() {
        if (_frameIndex - 1 >= 0) {
            _frameIndex--;
            if (_listener != null) {
                _listener.frameHolderFrameChanged(this, getCurrent(), EFrameChangeType.EFrameChangeTypeBackward);
            }
            return true;
        } else if (_listener != null) {
            _listener.frameHolderNeedPreviousFromFirst(this);
        }
        return false;
    }

    void repeat() {
        if (_listener != null) {
            _listener.frameHolderFrameChanged(this, getCurrent(), EFrameChangeType.EFrameChangeTypeSame);
        }
    }

    void clear() {
        _frames = null;
        _frameIndex = -1;
    }


    public void save() {
    }

    public void restore() {
        new Gson();
    }

    public int getFrameIndex() {
        return _frameIndex;
    }

    public void setFrameIndex(int frameIndex) {
        _frameIndex = frameIndex;
    }


    private FrameBase CreateFrameByType(EFrameType type) {
        FrameBase result = null;
        switch (type) {
            case EFrameWord:
                result = new FrameWord();
                break;
            case EFrameWordSplit:
                result = new FrameWordSplit();
                break;
            case EFrameVideo:
                result = new FrameVideo();
                break;
            case EFramePicture:
                result = new FramePicture();
                break;
            case EFrameSystem:
                result = new FrameSystem();
                break;
            default:
                break;
        }
        return result;
    }

}
