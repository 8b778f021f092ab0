/*
 * Static helpers, grouped under Device and Application, that read facts about the running device
 * and app through the application context held by ContextHelper. Device reports display metrics,
 * classifies the device as phone or tablet and as HD or not to pick a store category, checks
 * connectivity, compares OS versions and builds a text report from those readings. It also holds
 * four float fields with plain accessors. Application caches the emulator flag and the version
 * name on first use and compares that name with the version stored in settings.
 */
package com.zallerex.littlereader.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import com.zallerex.littlereader.StoreApi.StoreCommon;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.EDeviceType;
import com.zallerex.littlereader.help_classes.SettingsHelper;
import com.zallerex.littlereaderandroid.R;

public class My {
    public static class Device {
        /**
         * densityDpi must be strictly above this value for the HD categories: 320 counts as HD,
         * while 280 and 240 do not.
         */
        public static final int MIN_HD_DPI = 280;

        /**
         * Boolean, so null means not yet checked; the first answer is cached, and a failure caches
         * false.
         */
        private static Boolean _isSupportMultiTouch;

        public static boolean isSupportMultiTouch() {
            if (_isSupportMultiTouch == null) {
                try {
                    _isSupportMultiTouch = ContextHelper.getApplicationContext().getPackageManager().
                            hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT);
                } catch (Exception e) {
                    _isSupportMultiTouch = false;
                }
            }

            return _isSupportMultiTouch;
        }

        /**
         * The tablet decision comes from the isTablet bool resource, so the resource qualifiers
         * that select that value decide it.
         */
        public static EDeviceType getDeviceType() {
            return Device.isTablet() ? EDeviceType.Tablet : EDeviceType.Phone;
        }

        public static boolean isInternetAvailable() {
            ConnectivityManager conManager = (ConnectivityManager) ContextHelper.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo is null when there is no default network, which counts as
            // offline.
            NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
            return (networkInfo != null && networkInfo.isConnected());
        }

        public static String getOsVersion() {
            return Build.VERSION.RELEASE;
        }

        /**
         * Returns true only if the running OS version is strictly higher, comparing major first
         * and then minor. Examples: "8.1.0" against (8,0) gives true through the minor part;
         * against (8,1) it gives false; "9" against (8,5) gives true through the major part; a
         * non-numeric part gives false.
         */
        public static boolean isOsVersionLarge(int MajorOS, int minorOS) {
            String[] itemsVer = My.Device.getOsVersion().split("\\.");
            try {
                if (itemsVer.length > 0) {
                    String MajorVer = itemsVer[0];
                    int versionMajorOs = Integer.parseInt(MajorVer);
                    if (versionMajorOs > MajorOS)
                        return true;
                    if (itemsVer.length > 1) {
                        String minorVer = itemsVer[1];
                        int versionMinorOs = Integer.parseInt(minorVer);
                        if (versionMajorOs == MajorOS && versionMinorOs > minorOS)
                            return true;
                    }
                }
            } catch (NumberFormatException e) {
                return false;
            }
            return false;
        }

        /**
         * Combines the phone/tablet type with the density threshold. Example: a phone at 320 dpi
         * gives AndroidPortableHD, and a tablet at 240 dpi gives AndroidTablet.
         */
        public static StoreCommon.EStoreDevice getDeviceCategory() {
            EDeviceType deviceType = getDeviceType();
            StoreCommon.EStoreDevice storeDevice = StoreCommon.EStoreDevice.AndroidPortable;
            switch (deviceType) {
                case Phone:
                    if (getDisplayDpi() > MIN_HD_DPI)
                        storeDevice = StoreCommon.EStoreDevice.AndroidPortableHD;
                    else
                        storeDevice = StoreCommon.EStoreDevice.AndroidPortable;
                    break;
                case Tablet:
                    if (getDisplayDpi() > MIN_HD_DPI)
                        storeDevice = StoreCommon.EStoreDevice.AndroidTabletHD;
                    else
                        storeDevice = StoreCommon.EStoreDevice.AndroidTablet;
                    break;
            }
            return storeDevice;
        }

        public static boolean isTablet() {
            return ContextHelper.getApplicationContext().getResources().getBoolean(R.bool.isTablet);
        }


        //Memory
        private static float _readExternal;
        private static float _writeExternal;
        private static float _readInternal;
        private static float _writeInternal;

        public static float getReadExternal() {
            return _readExternal;
        }

        public static void setReadExternal(float value) {
            _readExternal = value;
        }

        public static float getWriteExternal() {
            return _writeExternal;
        }

        public static void setWriteExternal(float value) {
            _writeExternal = value;
        }

        public static float getWriteInternal() {
            return _writeInternal;
        }

        public static void setWriteInternal(float value) {
            _writeInternal = value;
        }

        public static float getReadInternal() {
            return _readInternal;
        }

        public static void setReadInternal(float value) {
            _readInternal = value;
        }

        /**
         * Diagonal in physical inches from pixels divided by real pixels per inch on each axis.
         * Example: 1080x1920 at 480 dpi gives 2.25 by 4 inches, so about 4.59.
         */
        public static double getDisplayInches() {
            DisplayMetrics dm = ContextHelper.getApplicationContext().getResources().getDisplayMetrics();
            float x = dm.widthPixels / dm.xdpi;
            float y = dm.heightPixels / dm.ydpi;
            return Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
        }

        /**
         * Pixels of the default display divided by the resource density. Example: 1080 px at
         * density 3.0 gives 360 dp.
         */
        public static float getDisplayWidthDp() {
            WindowManager wm = (WindowManager) ContextHelper.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            return metrics.widthPixels / ContextHelper.getApplicationContext().getResources().getDisplayMetrics().density;
        }

        public static float getDisplayHeightDp() {
            WindowManager wm = (WindowManager) ContextHelper.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            return metrics.heightPixels / ContextHelper.getApplicationContext().getResources().getDisplayMetrics().density;
        }

        /**
         * densityDpi is the density bucket the system uses, while xdpi and ydpi below are the
         * measured physical values.
         */
        public static int getDisplayDpi() {
            return ContextHelper.getApplicationContext().getResources().getDisplayMetrics().densityDpi;
        }

        public static float getDisplayDpiX() {
            return ContextHelper.getApplicationContext().getResources().getDisplayMetrics().xdpi;
        }

        public static float getDisplayDpiY() {
            return ContextHelper.getApplicationContext().getResources().getDisplayMetrics().ydpi;
        }

        public static int getDisplayWidthPx() {
            return ContextHelper.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        }

        public static int getDisplayHeightPx() {
            return ContextHelper.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
        }

        public static int getDeviceOrientation() {
            return ContextHelper.getApplicationContext().getResources().getConfiguration().orientation;
        }


        /**
         * Sets a throwaway TextView's size in dp and reads back the resulting pixel size. Example:
         * 14 dp at density 2.0 reads back as 28.0, reported as "[14/28.0]".
         */
        public static String getTextSizeDpByPx() {
            TextView tv = new TextView(ContextHelper.getApplicationContext());
            int sizes[] = {12, 14, 18, 22};
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizes[0]);
            float textSize0 = tv.getTextSize();
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizes[1]);
            float textSize1 = tv.getTextSize();
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizes[2]);
            float textSize2 = tv.getTextSize();
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizes[3]);
            float textSize3 = tv.getTextSize();
            return "" + String.format("Fonts dp/px: [%s/%s] [%s/%s] [%s/%s] [%s/%s]", sizes[0], textSize0,
                    sizes[1], textSize1,
                    sizes[2], textSize2,
                    sizes[3], textSize3);
        }

        /**
         * Same as the dp version, but sp also applies the user's font scale. Example: 14 sp at
         * density 2.0 and scale 1.15 gives 32.2 px.
         */
        public static String getTextSizeSpByPx() {
            TextView tv = new TextView(ContextHelper.getApplicationContext());
            int sizes[] = {12, 14, 18, 22};
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizes[0]);
            float textSize0 = tv.getTextSize();
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizes[1]);
            float textSize1 = tv.getTextSize();
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizes[2]);
            float textSize2 = tv.getTextSize();
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizes[3]);
            float textSize3 = tv.getTextSize();
            return "" + String.format("Fonts dp/px: [%s/%s] [%s/%s] [%s/%s] [%s/%s]", sizes[0], textSize0, sizes[1], textSize1,
                    sizes[2], textSize2,
                    sizes[3], textSize3);
        }

        public static String getDeviceId() {
            ContentResolver cr = ContextHelper.getApplicationContext().getContentResolver();
            return Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
        }

        /**
         * Joins the readings with newlines in a fixed order, with no newline after the last one.
         */
        public static String generateDeviceInfoReport() {
            String DeviceReport = "";
            DeviceReport += String.format("Type: %s", getDeviceType().toString()) + "\n";
            // Orientation 1 is Configuration.ORIENTATION_PORTRAIT; any other value, including
            // undefined, is printed as landscape.
            DeviceReport += String.format("Orientation: %s", (getDeviceOrientation() == 1) ? "portrait" : "landscape") + "\n";
            DeviceReport += String.format("Display Inches: %s", getDisplayInches()) + "\n";
            DeviceReport += String.format("Resolution: W[%s] H[%s]", getDisplayWidthPx(), getDisplayHeightPx()) + "\n";
            DeviceReport += String.format("Density DPI: %s", getDisplayDpi()) + "\n";
            DeviceReport += String.format("X Y DPI: X[%s] Y[%s]", getDisplayDpiX(), getDisplayDpiY()) + "\n";
            DeviceReport += getTextSizeSpByPx() + "\n";
            DeviceReport += getTextSizeDpByPx();
            return DeviceReport;
        }
    }

    public static class Application {
        private static String _versionString;

        private static Boolean _isEmulator;

        /**
         * Counts as an emulator when Build.BRAND equals "generic" in any letter case; computed
         * once and then cached.
         */
        public static boolean getIsEmulator() {
            if (_isEmulator == null)
                _isEmulator = "generic".equals(Build.BRAND.toLowerCase());

            return _isEmulator;
        }

        /**
         * The lookup is repeated while the cached value is null or empty, so a failed lookup is
         * tried again on the next call.
         */
        public static String getVersionString() {
            if (_versionString == null || _versionString.isEmpty()) {
                try {
                    // Set to "" before the lookup so that a NameNotFoundException leaves "" rather
                    // than null.
                    _versionString = "";
                    PackageInfo pInfo = ContextHelper.getApplicationContext().getPackageManager().
                            getPackageInfo(ContextHelper.getApplicationContext().getPackageName(), 0);
                    _versionString = pInfo.versionName;
                } catch (PackageManager.NameNotFoundException anException) {

                }
            }

            return _versionString;
        }

        /**
         * Compares the first two dot-separated parts of the app version with the stored settings
         * version, each part on its own, and returns true as soon as either app part is
         * numerically larger. Example: "1.6" against "1.5" gives true at the second part. A
         * version with fewer than two parts, or a non-numeric part, throws to the caller.
         */
        public static boolean isVersionUp() {
            String []version1 = getVersionString().split("\\.");
            String []version2 = SettingsHelper.getSettingsUtils().getVersion().split("\\.");
            for (int i = 0; i < 2; ++i) {
                if (Integer.parseInt(version1[i]) > Integer.parseInt(version2[i]))
                    return true;
            }
            return false;
        }
    }
}
