/*
 * Keeps downloaded images in memory and hands them out without blocking. A fetch returns the
 * cached bitmap if it is still held; otherwise it returns the default resource bitmap or null
 * while ServiceDownloadImage downloads the URL. When putBitmap stores the result, each live
 * registered ResultReceiver gets CODE_IMAGE_FETCHED with the url and key, so it can fetch again.
 * Unscaled images sit in a url map of soft references, and scaled ones sit in a url to size-hash
 * map of EntryImage. reset drops listeners at once and the caches a second later.
 */
package com.zallerex.littlereader.help_classes.images_from_web;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.zallerex.littlereader.StoreApi.GettingProductsHelper;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.ImageHelper;
import com.zallerex.littlereader.ui.activities.Store.ActivityStore;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WebImagesCache {
    /**
     * Sent to listeners with the image URL under url and the request key under what.
     */
    public final static int CODE_IMAGE_FETCHED = -10;
    private static WebImagesCache Instance;
    private static int LISTENER_ID = 1;

    static {
        // This single instance serves all the static methods; instances made through the public
        // constructor are not reached by them.
        Instance = new WebImagesCache();
    }

    /**
     * _listeners and putInScaledCache are synchronized, and _cache and _scaledCache are synchronized
     * maps because they are also reached from the service thread and the timer thread.
     */
    private final Map<String, SoftReference<Bitmap>> _cache;
    /**
     * Decoded default resources keyed by resource id, held by strong references.
     */
    private final Map<Integer, Bitmap> _defaults;
    private final Map<String, Map<Integer, EntryImage>> _scaledCache;
    private final Map<GettingProductsHelper.EListenerId, SoftReference<ResultReceiver>> _listeners;

    public WebImagesCache() {
        _cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
        _defaults = new HashMap<Integer, Bitmap>();
        _scaledCache = Collections.synchronizedMap(new HashMap<String, Map<Integer, EntryImage>>());
        _listeners = new HashMap<GettingProductsHelper.EListenerId, SoftReference<ResultReceiver>>();
    }

    /**
     * A null listener is ignored, and a second listener under the same id replaces the first. Only
     * a soft reference is kept, so a receiver with no other strong reference can be collected, and
     * notifyListeners then drops its entry.
     */
    public static void addListener(GettingProductsHelper.EListenerId listenerId, ResultReceiver listener) {
        synchronized (Instance._listeners) {
            if (listener != null) {
                Instance._listeners.put(listenerId, new SoftReference<ResultReceiver>(listener));
            }
        }
    }

    public static boolean containsListener(GettingProductsHelper.EListenerId listenerId) {
        synchronized (Instance._listeners) {
            // True when the id has an entry, even if its receiver has already been collected.
            return (Instance._listeners.containsKey(listenerId) && Instance._listeners.get(listenerId) != null);
        }
    }

    public static Bitmap getImage(String url) {
        return Instance.get(url);
    }

    private Bitmap get(String url) {
        SoftReference<Bitmap> bmpRef = _cache.get(url);
        return bmpRef != null ? bmpRef.get() : null;
    }

    public static Bitmap fetchImage(String url, int defaultResource, int key) {
        return Instance.fetch(url, defaultResource, key);
    }

    /**
     * A null or empty URL gives null and starts no download. Each miss starts a new download
     * request, even for a URL already being downloaded. The default is returned only when
     * defaultResource is above zero.
     */
    private Bitmap fetch(String url, int defaultResource, int key) {
        if (url == null || url.isEmpty()) {
            return null;
        }

        Bitmap result = null;

        SoftReference<Bitmap> bmpRef = _cache.get(url);
        if (bmpRef != null) {
            result = bmpRef.get();
            if (result != null) {
                return result;
            }
        }

        if (defaultResource > 0) {
            result = getDefault(defaultResource);
        }
        fetchFromWeb(url, -1, -1, key);

        return result;
    }

    /**
     * A failed decode returns null and is not stored, so the next call tries again.
     */
    private Bitmap getDefault(int resourceId) {
        Bitmap result = _defaults.get(resourceId);
        if (result == null) {
            Resources res = ContextHelper.getApplicationContext().getResources();
            result = BitmapFactory.decodeResource(res, resourceId);
            if (result != null) {
                _defaults.put(resourceId, result);
            }
        }
        return result;
    }

    /**
     * Starts the service through the application context, so the request does not depend on any
     * activity. A width and height of -1 mean no scaling.
     */
    private void fetchFromWeb(String url, int width, int height, int key) {
        IntentFetchImage intentFetch = new IntentFetchImage();
        intentFetch.setUrl(url);
        intentFetch.setWidth(width);
        intentFetch.setHeight(height);
        intentFetch.setKey(key);
        ContextHelper.getApplicationContext().startService(intentFetch.getRealIntent());
    }

    public static Bitmap fetchScaledImage(String url, int width, int height) {
        return fetchScaledImage(url, width, height, -1, -1);
    }

    public static Bitmap fetchScaledImage(String url, int width, int height, int defaultResource, int key) {
        return Instance.fetchScaled(url, width, height, defaultResource, key);
    }

    /**
     * Unlike fetch, a null or empty URL gives the default bitmap for defaultResource rather than
     * null.
     */
    private Bitmap fetchScaled(String url, int width, int height, int defaultResource, int key) {
        if (url == null || url.isEmpty()) {
            return getDefault(defaultResource);
        }

        Map<Integer, EntryImage> srcDest = _scaledCache.get(url);
        if (srcDest == null) {
            return getInternalOrFetch(url, width, height, defaultResource, key);
        }

        EntryImage dstImage = srcDest.get(getSizeHash(width, height));

        Bitmap result = null;

        if (dstImage != null) {
            result = dstImage.getImage();
            if (result != null) {
                return result;
            }
        }

        result = getInternalOrFetch(url, width, height, defaultResource, key);

        return result;
    }

    private Bitmap getInternalOrFetch(String url, int width, int height, int defaultResource, int key) {
        Bitmap result = null;

        SoftReference<Bitmap> bmpRef = _cache.get(url);
        if (bmpRef != null) {
            result = bmpRef.get();
            if (result != null) {
                // Scales an original that is already downloaded on the calling thread, so a new
                // size for a known URL needs no download.
                result = ImageHelper.scaleImage(result, height, width);
                putInScaledCache(url, result, width, height);
                return result;
            }
        }

        if (defaultResource > 0) {
            result = getDefault(defaultResource);
        }
        fetchFromWeb(url, width, height, key);

        return result;
    }

    public static void putBitmap(InputStream stream, String url, int width, int height, int key) {
        Instance.putInCache(stream, url, width, height, key);
    }

    private void putInCache(InputStream stream, String url, int width, int height, int key) {
        // Only a positive width marks a scaled request, and height is not checked. Scaled results
        // go only to _scaledCache, never to _cache.
        boolean isScale = width > 0;

        Bitmap result;
        try {
            result = BitmapFactory.decodeStream(stream);
            if (isScale) {
                Bitmap scaled = ImageHelper.scaleImage(result, height, width);
                // The full-size decode is recycled once it is scaled, because only the scaled copy
                // is kept.
                result.recycle();
                result = scaled;
            }
        } catch (Exception e) {
            result = null;
        }

        // A failed decode or scale stores nothing and notifies no one.
        if (result == null) return;


        if (isScale) {
            putInScaledCache(url, result, width, height);
        } else {
            SoftReference<Bitmap> bmpReference = new SoftReference<Bitmap>(result);
            _cache.put(url, bmpReference);
        }

        notifyListeners(url, key);
    }

    /**
     * Synchronized so that two threads storing the first size for one URL cannot each create and
     * put their own inner map, which would lose one entry.
     */
    private synchronized void putInScaledCache(String url, Bitmap result, int width, int height) {
        Map<Integer, EntryImage> dst = _scaledCache.get(url);
        if (dst == null) {
            dst = Collections.synchronizedMap(new HashMap<Integer, EntryImage>());
            _scaledCache.put(url, dst);
        }

        int sizeHash = getSizeHash(width, height);
        // The Store cache type makes EntryImage write a file copy, which getImage can reload after
        // the soft reference clears.
        EntryImage entryImage = new EntryImage(sizeHash, result, ImageHelper.ECacheType.Store);
        dst.put(sizeHash, entryImage);
    }

    private void notifyListeners(String url, int key) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putInt("what", key);

        List<GettingProductsHelper.EListenerId> removeKeys = new ArrayList<GettingProductsHelper.EListenerId>();

        synchronized (_listeners) {
            for (Map.Entry<GettingProductsHelper.EListenerId, SoftReference<ResultReceiver>> entry : _listeners.entrySet()) {
                SoftReference<ResultReceiver> refReceiver = entry.getValue();
                ResultReceiver receiver = refReceiver.get();
                if (receiver != null) {
                    receiver.send(CODE_IMAGE_FETCHED, bundle);
                } else {
                    // Cleared receivers are gathered here and removed after the loop, because
                    // removing them during iteration of the entry set would throw
                    // ConcurrentModificationException.
                    removeKeys.add(entry.getKey());
                }
            }

            if (removeKeys.size() > 0) {
                for (GettingProductsHelper.EListenerId key1 : removeKeys) {
                    _listeners.remove(key1);
                }
            }
        }
    }

    public static void reset() {
        Instance.clearCache();
    }

    /**
     * Listeners are cleared at once on the caller's thread, and the caches are cleared one second
     * later on a Timer thread.
     */
    private void clearCache() {
        Timer timer = new Timer();

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Activity activity = ContextHelper.getApplication().getCurrentActivity();
                // If the store activity is showing when the timer fires, nothing is cleared and no
                // retry is scheduled.
                if (activity instanceof ActivityStore) return;

                _cache.clear();
                _scaledCache.clear();
                ImageHelper.clearCache(ImageHelper.ECacheType.Store);
            }
        }, 1000);

        synchronized (_listeners) {
            _listeners.clear();
        }
    }

    public static int nextListenerId() {
        return LISTENER_ID++;
    }

    private static int getSizeHash(int width , int height) {
        // For example, 100 by 50 gives 100 * 32713 + 50 = 3271350, and the unscaled -1 by -1 gives
        // -32714.
        return width * 32713 + height;
    }
}
