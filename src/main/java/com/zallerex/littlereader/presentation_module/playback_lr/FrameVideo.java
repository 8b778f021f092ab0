/*
 * Media frame for a video file that, whenever its path is set to an existing file, builds a small
 * preview image and keeps the cached copy's path for getThumbnail. Neither this class nor
 * FrameMedia adds the video path to interactive media, because both skip the video type.
 */
package com.zallerex.littlereader.presentation_module.playback_lr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Pair;

import com.zallerex.littlereader.help_classes.ImageHelper;
import com.zallerex.littlereader.presentation_module.common.EFrameType;
import com.zallerex.littlereader.utils.My;

import java.io.File;
import java.util.ArrayList;

public class FrameVideo extends FrameMedia {
    //filePath - is video path
    public String get_filePath(){return _filePath;}
    /**
     * Volatile so a path written by the thumbnail worker is seen by threads calling getThumbnail.
     */
    private volatile String _pathThumbnail;

    /**
     * Reached from the FrameMedia constructor too, so a FrameVideo built with a path makes its
     * thumbnail at construction; a null, empty or missing path leaves any earlier thumbnail path
     * in place.
     */
    @Override
    public void setFilePath(String value) {
        _filePath = value;
        if (_filePath!=null &&!_filePath.isEmpty()){
            final String filePath = _filePath;
            if (new File(_filePath).exists()){
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        try {
                            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
                            Pair<Boolean,Bitmap> result = ImageHelper.scaleImageToSmall(bitmap, My.Device.getDisplayHeightPx(), My.Device.getDisplayWidthPx());
                            // When the helper's flag is true the original bitmap is recycled and
                            // only result.second is cached; any exception leaves _pathThumbnail
                            // unchanged.
                            if (result.first){
                                bitmap.recycle();
                            }
                            //Save thumbnail
                            try {
                                _pathThumbnail = ImageHelper.copyToCache(result.second, ImageHelper.ECacheType.Presentation);
                            }catch (Exception e){
                            }
                        }catch (Exception e){

                        }
                    }
                }.run();
            }
        }
    }

    /**
     * Decodes the cached file on each call, and returns null when no thumbnail was stored, the
     * file is gone, or decoding throws.
     */
    public Bitmap getThumbnail(){
        if (_pathThumbnail!=null && !_pathThumbnail.isEmpty() && new File(_pathThumbnail).exists()){
            try {
                return BitmapFactory.decodeFile(_pathThumbnail);
            }catch (Exception e){
            }
        }
        return null;
    }


    @Override
    public ArrayList<String> getInteractiveMedia() {
        ArrayList<String> result = super.getInteractiveMedia();
        if (getFrameType() != EFrameType.EFramePicture
                && getFrameType() != EFrameType.EFrameVideo
                && _filePath != null && !_filePath.isEmpty()) {
            result.add(_filePath);
        }
        return result;
    }

    public boolean isMuteVideo() {
        return _isMuteVideo;
    }

    public void setMuteVideo(boolean v) {
        this._isMuteVideo = v;
    }

    private boolean _isMuteVideo;

    public FrameVideo(){
        this(null,-1);
    }

    public FrameVideo(String filePath, Integer entityID){
        super(filePath, entityID);
    }
    @Override
    public EFrameType getFrameType() {
        return EFrameType.EFrameVideo;
    }

}
