/*
 * Downloads one image per request on the IntentService worker thread and hands the open HTTP
 * stream to WebImagesCache, which decodes, caches and announces it. Only IntentFetchImage actions
 * are handled, and any other action is ignored. Failures are only logged, so the cache gets no
 * entry and its listeners hear nothing.
 */
package com.zallerex.littlereader.help_classes.images_from_web;

import android.app.IntentService;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ServiceDownloadImage extends IntentService {

    //region Fields
    IBinder _binder;
    //endregion

    //region Constructor
    public ServiceDownloadImage() {
        super("LRServiceFetchImage");
        _binder = new ServiceDownloadImageBinder();
    }
    //endregion

    //region IntentService Overrides

    @Override
    public IBinder onBind(Intent intent) {
        return _binder;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();

        if (action.equals(IntentFetchImage.Action)) {
            IntentFetchImage intentFetch = new IntentFetchImage(intent);
            String url = intentFetch.getUrl();
            InputStream is = null;
            HttpURLConnection conn = null;

            try {
                conn = (HttpURLConnection) new URL(url).openConnection();

                conn.connect();
                is = conn.getInputStream();

                // putBitmap decodes the stream itself, so the stream must stay open until that
                // call returns. Width, height and key pass through unchanged.
                WebImagesCache
                        .putBitmap(
                                is,
                                url,
                                intentFetch.getWidth(),
                                intentFetch.getHeight(),
                                intentFetch.getKey());

            } catch (Exception e) {
                Log.e("ServiceDownloadImage", "IntentFetchImage", e);
            } finally {
                // The stream is closed and the connection dropped whether or not decoding
                // succeeded.
                if (is != null) {
                    try { is.close();
                    } catch (IOException e) {
                        Log.e("ServiceDownloadImage", "IntentFetchImage", e);
                    }
                }

                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    //endregion

    //region Inner classes/Structs
    public class ServiceDownloadImageBinder extends Binder {
        /**
         * Lets a bound client call the running service object directly.
         */
        public ServiceDownloadImage getServerInstance() {
            return ServiceDownloadImage.this;
        }
    }
    //endregion
}
