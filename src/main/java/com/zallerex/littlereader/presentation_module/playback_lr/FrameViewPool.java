/*
 * Reuses frame views by frame type: one list per type holds the views created so far, and a
 * request returns the first one whose busy flag is clear or makes a new one. Views are never
 * marked busy here, so for reuse to work callers must call makeBusy on the returned view and
 * makeFree when done with it.
 */
package com.zallerex.littlereader.presentation_module.playback_lr;

import android.content.Context;

import com.zallerex.littlereader.presentation_module.common.EFrameType;

import java.util.ArrayList;

public class FrameViewPool {

    ArrayList _poolText;
    ArrayList _poolSplitedAudioText;
    ArrayList _poolVideo;
    ArrayList _poolSystem;
    ArrayList _poolPicture;
    ArrayList _poolGame;

    public FrameViewPool(){
        _poolText = new ArrayList();
        _poolSplitedAudioText = new ArrayList();
        _poolVideo = new ArrayList();
        _poolSystem = new ArrayList();
        _poolPicture = new ArrayList();
        _poolGame = new ArrayList();
    }

    /**
     * Video requests always build a new view, since that pool is never filled here.
     */
    public FrameViewBase getFreeViewForType(EFrameType type, Context context){

        ArrayList<FrameViewBase> pool = getPoolForType(type);
        FrameViewBase resultView = null;
        for(FrameViewBase f: pool){
            if (!f.get_isBusy()){
                resultView = f;
                break;
            }
        }
        if (resultView == null){
            resultView = getNewViewForType(type, context);
            if (type != EFrameType.EFrameVideo) {
                //video views are not pooled
                pool.add(resultView);
            }
        }
        return resultView;
    }

    /**
     * Types without a case here, such as EFrameWord, get a ViewFrameWord.
     */
    FrameViewBase getNewViewForType(EFrameType type, Context context) {
        switch (type) {
            case EFrameVideo:
                return new ViewFrameVideo(context);

            case EFramePicture:
                return new ViewFramePicture(context);

            case EFrameWordSplit:
                return new ViewFrameWordSplit(context);

            case EFrameGame:
                return new ViewFrameGame(context);
            case EFrameSystem:
                return new ViewFrameSystem(context);
        }
        return new ViewFrameWord(context);
    }

    /**
     * Falls back to the text pool for the same set of types that getNewViewForType maps to
     * ViewFrameWord.
     */
    ArrayList<FrameViewBase> getPoolForType(EFrameType type){
        switch (type){
            case EFrameVideo:
                return _poolVideo;
            case EFramePicture:
                return _poolPicture;
            case EFrameWordSplit:
                return  _poolSplitedAudioText;

            case EFrameGame:
                return  _poolGame;
            case EFrameSystem:
                return _poolSystem;

        }
        return _poolText;
    }

    int framesCount(){
        return _poolVideo.size() + _poolSystem.size() + _poolPicture.size() + _poolSplitedAudioText.size() + _poolText.size();
    }

    /**
     * Removes only free views from the type's pool; busy ones stay, in their current order.
     */
    void clearNotBusyFrames(EFrameType type){
        ArrayList<FrameViewBase> pool = getPoolForType(type);
        ArrayList<FrameViewBase> _poolForDelete = new ArrayList();
        for(FrameViewBase item : pool){
            if (!item.get_isBusy()){
                _poolForDelete.add(item);
            }
        }
        pool.removeAll(_poolForDelete);
    }
}
