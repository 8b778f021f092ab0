/*
 * Resolves the app's working directories, creates them on demand and caches their absolute paths
 * in a lazily created singleton. Paths under storage prefer the external files directory while
 * external storage is writable and otherwise fall back to the internal files directory. Cache
 * paths prefer the external cache directory, then the internal one. checkStorage compares the
 * external storage state with the last one seen. When it differs, the flags are recomputed and
 * every storage- or cache-derived path is cleared so that the next getter resolves it again.
 */
package com.zallerex.littlereader.help_classes;

import android.os.Environment;
import android.util.Log;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

public class Pathes {
    /**
     * Created by the first getInstance call; every static getter goes through it.
     */
    private static Pathes _instance;

    /**
     * Neither of these is cleared by checkStorage, so once resolved they stay fixed for the life
     * of the instance.
     */
    private String _internalStoragePath;
    private String _deviceStampPath;

    private boolean _externalStorageAvailable;
    private boolean _externalStorageWriteable;

    private String _storagePath;
    private String _cacheDir;

    private Pathes() {
        checkStorage();
    }

    /**
     * Null until the first check, so the first checkStorage call, made by the constructor, always
     * computes the flags.
     */
    private String _lastCheckState = null;
    /**
     * Recomputes the flags only when the external storage state string changes; a change also
     * drops all cached storage-derived paths so they get resolved again.
     */
    private void checkStorage() {
        String state = Environment.getExternalStorageState();
        // An unchanged state, for example "mounted" twice, returns early and keeps every cached
        // path.
        if(_lastCheckState != null && _lastCheckState.equalsIgnoreCase(state))
            return;

        _storagePath = null;
        // All cached paths that derive from the storage or cache dir are reset.
        _mediaLibrary = null;
        _cacheDir = null;
        _childImages = null;
        _fontsPath = null;
        _webPath = null;
        _errorLog = null;
        _presentationCacheImages = null;
        _storeCacheImages = null;
        _externalStorageAvailable = false;
        _externalStorageWriteable = false;

        // MEDIA_MOUNTED sets both flags and MEDIA_MOUNTED_READ_ONLY sets only "available". Any
        // other state leaves both false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            _externalStorageWriteable = true;
            _externalStorageAvailable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            _externalStorageAvailable = true;
            _externalStorageWriteable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            _externalStorageWriteable = false;
            _externalStorageAvailable = false;
        }

        // Recorded only after the caches are reset, so the next call with the same state takes the
        // early return.
        _lastCheckState = state;
    }

    /**
     * Reports the flag from the most recent checkStorage; this getter does not check again itself.
     */
    public static boolean isExternalStorageAvailable() {
        return Pathes.getInstance()._externalStorageAvailable;
    }

    public static boolean isExternalStorageWriteable() {
        return Pathes.getInstance()._externalStorageWriteable;
    }

    /**
     * The constructor runs the first storage check, so the flags are valid as soon as the instance
     * exists.
     */
    private static Pathes getInstance() {
        if (_instance == null)
            _instance = new Pathes();
        return _instance;
    }

    /**
     * Uses the app's internal files directory and caches its path for the life of the instance.
     */
    public static String getInternalStoragePath() {
        if (Pathes.getInstance()._internalStoragePath == null) {
            File directory = ContextHelper.getApplicationContext().getFilesDir();
            try {
                directory.mkdir();
            } catch (Exception ignore) {
            }
            if (directory != null)
                Pathes.getInstance()._internalStoragePath = directory.getAbsolutePath();
        }

        return Pathes.getInstance()._internalStoragePath;
    }

    /**
     * Points to the file "lr.ds" inside an "lr" folder at the root of external storage. Only the
     * folder is created, not the file, and no storage check is made.
     */
    public static String getDeviceStampPath() {
        if (Pathes.getInstance()._deviceStampPath == null) {
            File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "lr");
            if (!path.exists())
                path.mkdir();
            path = new File(path.getAbsolutePath(), "lr.ds");
            Pathes.getInstance()._deviceStampPath = path.getAbsolutePath();
        }

        return Pathes.getInstance()._deviceStampPath;
    }

    /**
     * The check comes first, so a changed storage state clears _storagePath and it is resolved
     * again.
     */
    public static String getStoragePath() {
        Pathes.getInstance().checkStorage();
        if (Pathes.getInstance()._storagePath == null) {

            // With state "mounted_ro" the writable flag is false, so this block is skipped and the
            // internal files directory below is used.
            if (isExternalStorageWriteable()) {
                File directory = ContextHelper.getApplicationContext().getExternalFilesDir(null);
                if (directory != null) {
                    // The path is recorded only after mkdir returns without throwing, or when the
                    // directory already exists.
                    if (!directory.exists()) {
                        try {
                            directory.mkdir();
                            Pathes.getInstance()._storagePath = directory.getAbsolutePath();
                        } catch (Exception ignore) {
                        }
                    } else
                        Pathes.getInstance()._storagePath = directory.getAbsolutePath();
                }
            }

            // Also reached when external storage is writable but getExternalFilesDir returned
            // null.
            if (Pathes.getInstance()._storagePath == null) {
                File directory = ContextHelper.getApplicationContext().getFilesDir();
                try {
                    directory.mkdir();
                } catch (Exception ignore) {
                }
                if (directory != null)
                    Pathes.getInstance()._storagePath = directory.getAbsolutePath();
            }
        }

        return Pathes.getInstance()._storagePath;
    }

    /**
     * Unlike getStoragePath, the external cache is tried whatever the writable flag says; only a
     * null result from getExternalCacheDir falls back to the internal cache.
     */
    public static String getCacheDir() {
        Pathes.getInstance().checkStorage();
        if (Pathes.getInstance()._cacheDir == null) {
            File directory = ContextHelper.getApplicationContext().getExternalCacheDir();
            if (directory != null) {
                directory.mkdir();
                Pathes.getInstance()._cacheDir = directory.getAbsolutePath();
            }
            if (Pathes.getInstance()._cacheDir == null) {
                File directory2 = ContextHelper.getApplicationContext().getCacheDir();
                if (directory2 != null) {
                    directory2.mkdir();
                    Pathes.getInstance()._cacheDir = directory2.getAbsolutePath();
                }
            }
        }

        return Pathes.getInstance()._cacheDir;
    }

    /**
     * Paths of subfolders in the cache directory; checkStorage clears both on a state change.
     */
    private String _presentationCacheImages;

    private String _storeCacheImages;

    public static String getCachePresentationImages() {
        return Pathes.getInstance().getPresentationCacheImagesPathInternal();
    }

    public static String getCacheStoreImages() {
        return Pathes.getInstance().getStoreCacheImagesPathInternal();
    }

    /**
     * Paths of subfolders in the storage directory, plus the error log file path; all are cleared
     * on a state change.
     */
    private String _mediaLibrary;

    private String _childImages;
    private String _fontsPath;
    private String _webPath;
    private String _errorLog;

    public static String getMediaLibraryPath() {
        return Pathes.getInstance().getMediaLibraryPathInternal();
    }

    public static String getChildImagesPath() {
        return Pathes.getInstance().getChildImagesPathInternal();
    }

    public static String getFontsPath() {
        return Pathes.getInstance().getFontsPathInternal();
    }

    public static String getWebPath() {
        return Pathes.getInstance().getWebPathInternal();
    }

    public static String getErrorLogPath() {
        return Pathes.getInstance().getErrorLogPathInternal();
    }

    /**
     * Creates only the last folder level under the cache dir. A failed mkdir is logged, but the
     * path is returned and cached anyway.
     */
    private String preparePathInCache(String dirName) {
        File directory = new File(Pathes.getInstance().getCacheDir(), dirName);
        if (!directory.exists()) {
            boolean result = directory.mkdir();
            if (!result) {
                Log.e("Pathes", String.format("getPathInCache - %s", dirName));
            }
        }

        return directory.getAbsolutePath();
    }

    /**
     * Same pattern under getStoragePath. The explicit check is repeated there, so it is cheap when
     * the state is unchanged.
     */
    private String preparePathInStorage(String dirName) {
        Pathes.getInstance().checkStorage();
        File directory = new File(Pathes.getInstance().getStoragePath(), dirName);
        if (!directory.exists()) {
            boolean result = directory.mkdir();
            if (!result) {
                Log.e("Pathes", String.format("getPathInStorage - %s", dirName));
            }
        }

        return directory.getAbsolutePath();
    }

    /**
     * Resolves to "<cacheDir>/presentation". A cached value is returned without a fresh storage
     * check; it is cleared only when a later getStoragePath or getCacheDir call sees a new state.
     */
    private String getPresentationCacheImagesPathInternal() {
        if (Pathes.getInstance()._presentationCacheImages == null)
            Pathes.getInstance()._presentationCacheImages = Pathes.getInstance().preparePathInCache("presentation");
        return _presentationCacheImages;
    }

    private String getStoreCacheImagesPathInternal() {
        if (Pathes.getInstance()._storeCacheImages == null)
            Pathes.getInstance()._storeCacheImages = Pathes.getInstance().preparePathInCache("store");
        return _storeCacheImages;
    }

    /**
     * Resolves to "<storagePath>/Media Library".
     */
    private String getMediaLibraryPathInternal() {
        if (Pathes.getInstance()._mediaLibrary == null)
            Pathes.getInstance()._mediaLibrary = Pathes.getInstance().preparePathInStorage("Media Library");
        return _mediaLibrary;
    }

    /**
     * Goes through getMediaLibraryPathInternal so the parent "Media Library" folder is created
     * first; the result is "<storagePath>/Media Library/Profile Images".
     */
    public String getChildImagesPathInternal() {
        if (Pathes.getInstance()._childImages == null) {
            // This field briefly holds the parent path and is overwritten with the child path two
            // lines below.
            Pathes.getInstance()._childImages = Pathes.getInstance().getMediaLibraryPathInternal();
            File directory = new File(Pathes.getInstance()._childImages, "Profile Images");
            Pathes.getInstance()._childImages = directory.getAbsolutePath();
            if (!directory.exists()) {
                boolean result = directory.mkdir();
                if (!result) {
                    Log.e("Pathes", String.format("getPathInStorage - %s", Pathes.getInstance()._childImages));
                }
            }
        }
        return _childImages;
    }

    private String getFontsPathInternal() {
        if (Pathes.getInstance()._fontsPath == null)
            Pathes.getInstance()._fontsPath = Pathes.getInstance().preparePathInStorage("Fonts");
        return _fontsPath;
    }

    private String getWebPathInternal() {
        if (Pathes.getInstance()._webPath == null)
            Pathes.getInstance()._webPath = Pathes.getInstance().preparePathInStorage("Web");
        return _webPath;
    }

    /**
     * Gives a file path, "<storagePath>/Logs/errorLog.txt". Only the Logs folder is created here,
     * not the file.
     */
    public String getErrorLogPathInternal() {
        if (Pathes.getInstance()._errorLog == null) {
            Pathes.getInstance()._errorLog = Pathes.getInstance().preparePathInStorage("Logs");
            Pathes.getInstance()._errorLog = FilenameUtils.concat(Pathes.getInstance()._errorLog
                    , "errorLog.txt");
        }
        return _errorLog;
    }
}
