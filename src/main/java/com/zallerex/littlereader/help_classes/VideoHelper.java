package com.zallerex.littlereader.help_classes;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import java.io.File;

public class VideoHelper {

    /**
     * Returns null for a null, empty or missing path, and also when thumbnail creation throws. The
     * time argument is passed as the thumbnail kind parameter.
     */
    public static Bitmap getFrameAtTime(int microSeconds, String filePath) {
        if (filePath == null || filePath.isEmpty() || !new File(filePath).exists()) {
            return null;
        }

        try {
            return ThumbnailUtils.createVideoThumbnail(filePath, microSeconds);
        } catch (Exception e) {
            return null;
        }
    }
}
