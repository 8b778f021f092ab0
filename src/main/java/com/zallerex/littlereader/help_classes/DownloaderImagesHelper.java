/*
 * Keeps a process-wide bitmap cache keyed by URL and fills it through an IntentService that
 * downloads and decodes each image on its worker thread. getCachedImage is the caller's entry
 * point: it returns whatever is cached, shrinks an oversized bitmap once per URL, and starts the
 * service when an entry is null. Finished or failed downloads are announced by broadcasts whose
 * action ends with the image URL, so a listener registers for one URL. All cache access is
 * synchronized on CachedImages.
 */
package com.zallerex.littlereader.help_classes;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.IBinder;

import com.zallerex.littlereaderandroid.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DownloaderImagesHelper extends IntentService{
	

	private static Bitmap DefaultImage;
	/**
	 * The image URL is appended to these prefixes to form the broadcast action.
	 */
	public static final String DownloadFailedBroadcast = "DownloadImageFailed_";
	public static final String DownloadFinishBroadcast = "DownloadImageFinished_";
	
	/**
	 * Static, so the cache outlives service instances; a null value marks a URL whose image still
	 * has to be fetched.
	 */
	private final static Map<String,Bitmap> CachedImages = new HashMap<String, Bitmap>();
	/**
	 * URLs already checked against the size bounds, so each cached bitmap is measured and scaled
	 * at most once.
	 */
	private final static Set<String> 		ResizedImages = new HashSet<String>();
	
	public static Bitmap getDefaultImage() {
		if(DefaultImage != null) {
			DefaultImage = BitmapFactory.decodeResource(ContextHelper.getApplicationContext().getResources(), R.drawable.icon_store_generic);
		}
		return 	DefaultImage;
	}
	
	public static boolean isBitmapExists(String url) {
		return CachedImages.get(url) != null;
	}
	
	public static Bitmap getCachedImage(String url, int maxWidth, int maxHegiht) {
		// Zero bounds fall back to 200 pixels.
		if(maxHegiht == 0)
			maxHegiht = 200;
		
		if(maxWidth == 0)
			maxWidth = 200;
		
		synchronized (CachedImages) {
		// A first request stores the default image as a placeholder and returns it.
		if(!CachedImages.containsKey(url)) {
			CachedImages.put(url, getDefaultImage());
		} else {
			Bitmap bmp = CachedImages.get(url);
			if(bmp != null ) {
				
				// E.g. a 400x300 bitmap with 200x200 bounds is replaced by the scaled copy and the
				// original recycled; a 150x100 one is kept but still marked as checked.
				if(!ResizedImages.contains(url) && (bmp.getWidth() > maxWidth || bmp.getHeight() > maxHegiht )) {
					System.gc();
					Bitmap resizedBitmap = ImageHelper.scaleImage( bmp, maxWidth, maxHegiht);
					bmp.recycle();
					CachedImages.put(url, resizedBitmap);
				}
				ResizedImages.add(url);
			} else {
				// A null entry starts a download; the caller gets null now and the finish
				// broadcast later.
				Intent intent = new Intent();
				intent.putExtra("url", url);
				intent.setClass(ContextHelper.getApplicationContext(), DownloaderImagesHelper.class);
				ContextHelper.getApplicationContext().startService(intent);
			}
		}
		return CachedImages.get(url);
		}
	}
	
	IBinder mBinder = new DownloaderImagesBinder();

    /**
     * Class used for the client Binder.
     */
	    public class DownloaderImagesBinder extends Binder {
    	public DownloaderImagesHelper getServerInstance() {
            return DownloaderImagesHelper.this;
        }
    }
	

	public DownloaderImagesHelper() {
		super("DownloaderImagesHelper");
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	/**
	 * Recycles every cached bitmap, so bitmaps handed out earlier must not be drawn afterwards.
	 */
	public static void ClearCachedImages(){
		
		synchronized (CachedImages) {
			for (Bitmap bitmap : CachedImages.values()) {
				if ( bitmap != null ) {
					bitmap.recycle();
				}
				
			}
			ResizedImages.clear();		
			CachedImages.clear();
		}
		
		
	}
	
	@Override
    protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		if("BIND".equals(action))
			return;
			
		String srcUrl = intent.getStringExtra("url");
		
		
		try {
	        URL url = new URL(srcUrl);
	        URLConnection connection = url.openConnection();
	        connection.connect();

	        InputStream is = connection.getInputStream();
	        BufferedInputStream bis = new BufferedInputStream(is);
	        
	        Bitmap bm;
	        try {
	        	// decodeStream returns null for data it cannot decode; that null is cached, so the
	        	// next getCachedImage call starts another download. Running out of memory falls
	        	// back to the default image.
	        	bm = BitmapFactory.decodeStream(bis);
	        } catch (OutOfMemoryError e) {
	        	bm = getDefaultImage();
	        }
	        bis.close();
	        is.close();
	        
	        synchronized (CachedImages) {
		        CachedImages.put(srcUrl, bm);
			}
            
            Intent broadCastIntent = new Intent();
            broadCastIntent.setAction(DownloadFinishBroadcast + srcUrl);
            sendBroadcast(broadCastIntent);
            
            
		} catch (Exception e) {
            // Any failure, including a malformed URL, leaves the cache entry unchanged.
            Intent broadCastIntent = new Intent();
            broadCastIntent.setAction(DownloadFailedBroadcast + srcUrl);
            sendBroadcast(broadCastIntent);
        }
    }
	
	

}
