/*
 * Holds one scaled bitmap behind a soft reference, keyed by a size hash. When a cache type is
 * given it also keeps a file copy in that image cache, so the bitmap can be reloaded after the
 * garbage collector clears the reference.
 */
package com.zallerex.littlereader.help_classes.images_from_web;

import android.graphics.Bitmap;

import com.zallerex.littlereader.help_classes.ImageHelper;

import java.lang.ref.SoftReference;

public class EntryImage {
    private SoftReference<Bitmap> _bmpReference;
    private String _filePath;
    private int _sizeHash;

    public EntryImage(int sizeHash, Bitmap img, ImageHelper.ECacheType cache) {
        _sizeHash = sizeHash;
        _bmpReference = new SoftReference<Bitmap>(img);

        if (cache != null)
            _filePath = ImageHelper.copyToCache(img, cache);
    }

    @Override
    public int hashCode() {
        return _sizeHash;
    }

    public Bitmap getImage() {
        Bitmap img = _bmpReference.get();

        // Reload from the file copy and wrap it again, so later calls are served from memory.
        if (img == null) {
            img = ImageHelper.readFromCache(_filePath);
            if (img != null) {
                _bmpReference = new SoftReference<Bitmap>(img);
            }
        }

        return img;
    }
}
