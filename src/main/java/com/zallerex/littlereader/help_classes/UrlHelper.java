package com.zallerex.littlereader.help_classes;

import com.zallerex.littlereader.utils.My;

import java.io.File;
import java.util.HashMap;

import org.apache.commons.io.FilenameUtils;

public class UrlHelper {
    public static final String URL_HELP = "http://support.vendor.example/forums/20844639-LRTA";

    /**
     * Each constant carries a fixed int code so the choice can travel as a number.
     */
    public enum EHtmlSpecialUrl {
        None(0),
        About(1),
        AboutPc(2),
        Teaching(3),
        Zallerex(4),
        Twitter(5),
        Facebook(6),
        Community(7),
        News(8),
        WhatsNew(9),
        Register(10);

        public final int value;
        EHtmlSpecialUrl(int value) {
            this.value = value;
        }

        /**
         * Scans all constants for a matching code, so fromInt(3) gives Teaching. Any code outside
         * 0 to 10 throws IllegalArgumentException.
         */
        public static EHtmlSpecialUrl fromInt(Integer i) {
            for (EHtmlSpecialUrl urlType : EHtmlSpecialUrl.values()) {
                if (urlType.value == i) {
                    return urlType;
                }
            }
            throw new IllegalArgumentException("EHtmlSpecialUrl - fromInt");
        }
    }

    /**
     * None has no marker of its own; checkUrl returns it when nothing matches.
     */
    public enum EWebActionType {
        None, Backward, Forward, Close, QuickTour, ExternalBrowser, ExternalSilence, YouTube, About;
    }

    private static UrlHelper _instance;
    private final String MASK_URL_FILE = "file:///%s";

    private final String URL_FILE_HTML_ABOUT = "webabout-lr_iPhone.html";
    private final String URL_FILE_HTML_ABOUT_LAND = "webabout-lr.html";
    private final String URL_FILE_HTML_TEACHING = "webteaching-babies_iPhone.html";
    private final String URL_FILE_HTML_TEACHING_LAND = "webteaching-babies.html";

    private final String URL_ZALLEREX = "http://www.vendor.example";
    private final String URL_TWITTER = "https://twitter.com/vendor";
    private final String URL_FACEBOOK = "https://www.facebook.com/Vendor";
    private final String URL_NEWS = "http://www.vendor.example/php/announcement_thread_LRT.php";
    private final String URL_COMMUNITY = "http://forum.vendor.example";
    private final String URL_WHATS_NEW = "http://www.vendor.example/littlereadertouch/logs/whatsnew-android.php";
    private final String URL_REGISTER = "https://user.vendor.example/sso-signup.php";

    public final static String URL_SUPPORT_MISSING_DATA_FILES = "http://support.vendor.example/entries/22844125-Error-Missing-data-files";

    /**
     * getQuickTourFile indexes the phone and tablet lists in parallel, so both must keep the same
     * length and order.
     */
    private final String FilesQuickTourPhone[] = {
            "quicktour_iPhone_01.html",
            "quicktour_iPhone_02.html",
            "quicktour_iPhone_03.html",
            "quicktour_iPhone_04.html",
            "quicktour_iPhone_05.html",
            "quicktour_iPhone_06.html"
    };

    private final String FilesQuickTourTablet[] = {
            "quicktour_01.html",
            "quicktour_02.html",
            "quicktour_03.html",
            "quicktour_04.html",
            "quicktour_05.html",
            "quicktour_06.html"
    };

    /**
     * Each marker is matched as a plain substring of a lowercased URL, so a marker with capitals
     * would never match.
     */
    private HashMap<EWebActionType, String> _map;

    private UrlHelper() {
        _map = new HashMap<EWebActionType, String>();

        _map.put(EWebActionType.Backward, "?back");
        _map.put(EWebActionType.Forward, "?forward");
        _map.put(EWebActionType.Close, "http://lrt.local.close");
        _map.put(EWebActionType.QuickTour, "http://lrt.local.quicktour");
        _map.put(EWebActionType.ExternalBrowser, "?external");
        _map.put(EWebActionType.About, "http://lrt.local.aboutlrt");
        _map.put(EWebActionType.ExternalSilence, "?extsilence");
        _map.put(EWebActionType.YouTube, "vnd.youtube");
    }

    public static UrlHelper getInstance() {
        if (_instance == null) {
            _instance = new UrlHelper();
        }
        return _instance;
    }

    public static EWebActionType checkUrl(String url) {
        return UrlHelper.getInstance().startCheckUrl(url);
    }

    /**
     * Lowercasing first makes a URL ending in ?BACK contain ?back and yield Backward. Keys are
     * tried in HashMap iteration order, which is not fixed, so for a URL holding two markers
     * either action may come back.
     */
    private EWebActionType startCheckUrl(String url) {
        url = url.toLowerCase();

        for (EWebActionType key : _map.keySet()) {
            if ( url.contains(_map.get(key)) ) {
                return key;
            }
        }

        return EWebActionType.None;
    }

    public static String removeParams(String url) {
        return UrlHelper.getInstance().startRemoveParams(url);
    }

    /**
     * Removes every marker, not only the one checkUrl would report. The result is lowercased even
     * when no marker was present, so a URL ending in Page?EXTERNAL comes back ending in page.
     */
    private String startRemoveParams(String url) {
        url = url.toLowerCase();

        for (EWebActionType key : _map.keySet()) {
            url = url.replace(_map.get(key), "");
        }

        return url;
    }

    public static String getSpecialUrl(EHtmlSpecialUrl type) {
        return getInstance().startGetSpecialUrl(type);
    }

    /**
     * None and Zallerex both fall to the default home URL. AboutPc resolves to the same files as
     * About.
     */
    private String startGetSpecialUrl(EHtmlSpecialUrl type) {
        switch (type) {
            case Register:
                return URL_REGISTER;
            case AboutPc:
                return prepareFileUrl(URL_FILE_HTML_ABOUT, URL_FILE_HTML_ABOUT_LAND);
            case About:
                return prepareFileUrl(URL_FILE_HTML_ABOUT, URL_FILE_HTML_ABOUT_LAND);
            case Teaching:
                return prepareFileUrl(URL_FILE_HTML_TEACHING, URL_FILE_HTML_TEACHING_LAND);
            case Facebook:
                return URL_FACEBOOK;
            case Twitter:
                return URL_TWITTER;
            case Community:
                return URL_COMMUNITY;
            case News:
                return URL_NEWS;
            case WhatsNew:
                return URL_WHATS_NEW;
            default:
                return URL_ZALLEREX;
        }
    }

    /**
     * Joins the file name onto the web folder from Pathes and puts the absolute path into
     * MASK_URL_FILE.
     */
    private String prepareFileUrl(String file) {
        File f = new File(FilenameUtils.concat(Pathes.getWebPath(), file));
        return String.format(MASK_URL_FILE, f.getAbsolutePath());
    }

    /**
     * Phones get the first file, and every other device type gets the second file.
     */
    private String prepareFileUrl(String filePhone, String fileTablet) {
        String file = My.Device.getDeviceType() == EDeviceType.Phone ?
                filePhone : fileTablet;

        return prepareFileUrl(file);
    }

    public static String getQuickTourFile(int index) {
        return getInstance().startGetQuickTourFile(index);
    }

    /**
     * The index must be 0 to 5, the range of both arrays, or ArrayIndexOutOfBoundsException is
     * thrown. The File itself is formatted here, so its path is used as built rather than made
     * absolute.
     */
    public String startGetQuickTourFile(int index) {
        if (My.Device.getDeviceType() == EDeviceType.Phone) {
            File f = new File(FilenameUtils.concat(Pathes.getWebPath(), FilesQuickTourPhone[index]));
            return String.format(MASK_URL_FILE, f);
        } else {
            File f = new File(FilenameUtils.concat(Pathes.getWebPath(), FilesQuickTourTablet[index]));
            return String.format(MASK_URL_FILE, f);
        }
    }
}
