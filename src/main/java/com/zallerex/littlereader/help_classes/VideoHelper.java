package com.zallerex.littlereader.help_classes;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;

public class VideoHelper {

    /**
     * Returns null for a null, empty or missing path, and also when frame extraction throws. The
     * time argument is the frame position in microseconds.
     */
    public static Bitmap getFrameAtTime(int microSeconds, String filePath) {
        if (filePath == null || filePath.isEmpty() || !new File(filePath).exists()) {
            return null;
        }

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            return retriever.getFrameAtTime(microSeconds);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
