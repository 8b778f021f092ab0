/*
 * Keeps the app's user settings in fields backed by Android SharedPreferences. load() reads each
 * persisted key into its field, falling back to a default, and most setters update the field and
 * write it back at once through the inherited save(key, value) helper. Getters return Java
 * defaults until load() has run. Dates are stored as strings through DateTimeHelper. A device
 * stamp is kept both in preferences and in a file at a fixed path, and a random one is created
 * when neither gives a value. Changing the download request count broadcasts the difference to the
 * application.
 */
package com.zallerex.littlereader.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.DateTimeHelper;
import com.zallerex.littlereader.help_classes.DefaultIds;
import com.zallerex.littlereader.help_classes.Pathes;
import com.zallerex.littlereader.presentation_module.PresentationInfo;
import com.zallerex.littlereader.ui.activities.Store.ActivityStore;
import com.zallerex.littlereader.utils.My;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.UUID;

public class SettingsUtils extends SettingsBase {
    /**
     * Preference keys for the fields below. Changing any of these strings orphans values already
     * stored under the old key, and load() then falls back to its defaults.
     */
    public final static String PresentationUuid = "supu";
    public final static String MediaLibraryPath = "sumlp";
    public final static String PlayModeNormal = "supmn";
    public final static String PlayGamePresetId = "supgpi";
    public final static String PlayTypeMode = "suptm";
    public final static String RunAotodorwardDays = "surad";
    public final static String RequestDownloadValue = "surdv";
    public final static String RequestDownloadDate = "surdd";
    public final static String RequestNewsValue = "surnv";
    public final static String RequestNewsDate = "surnd";
    public final static String RequestNewsLastVisitDate = "surnlvd";
    public final static String Version = "version";
    public final static String RateDateFirstLaunch = "rate_date_first_launch";
    public final static String RateDontShowAgain = "rate_dont_show_again";
    public final static String RateLaunchCount = "rate_launch_count";
    public final static String RateCounter = "rate_counter";
    public final static String DoNotShowLargeContent = "do_not_show_large_content";
    public final static String DoNotShowMessage = "do_not_show_message";
    public final static String DoNotShowNews = "do_not_show_news";
    public final static String DateRemindLaterMessage = "date_remind_later_Message";
    public final static String DateDoNotShowMessageStart = "do_not_show_msg_date";
    public final static String JsonForceUpdate = "json_force_update";
    public final static String StoreSortMode = "store_sort_mode";
    public final static String IsFirstStart =  "is_first_start";
    public final static String IsShowedAccountAnswer =  "is_showed_acc_answer";
    /**
     * Broadcast action sent by setRequestDownloadValue. Its int extra, keyed by
     * RequestDownloadValue, carries the signed change, not the new total.
     */
    public static final String NameBroadcastUpdatesChanged = "UpdatesProductCountChanged";
    public final static String DeviceStamp = "dstamp";
    private String _mediaPath;
    private String _presentationUUID;
    /**
     * Memory only: no key exists for this value and neither load() nor save() touches it, so it
     * resets to 0 on every new instance.
     */
    private int _scrollPositionCatsGrid;
    private int _playModeNormal;
    private int _playGamePresetId;
    private int _playTypeMode;
    private boolean _isRunAutoforwardDays;
    private int _requestDownloadValue;
    private Date _requestDownloadDate;
    private int _requestNewsValue;
    private Date _requestNewsDate;
    private Date _requestNewsLastVisitDate;
    private String _version;
    private Date _rateDateFirstLaunch;
    private boolean _rateDontShow;
    private long _rateLaunchCount;
    private int _rateCounter;
    private boolean _isDoNotShowLargeContent;
    private boolean _doNotShowMessage;
    private boolean _doNotShowNews;
    private Date _dateRemindLaterMessage;
    private Date _dateDoNotShowMessage;
    private String _jsonForceUpdate;
    private int _storeSortMode;
    private boolean _isFirstStart;
    private boolean _isShowedAccountAnswer;
    private String _deviceStamp;

    public SettingsUtils(SharedPreferences preferences) {
        super(preferences);
    }

    public String getMediaPath() {
        return _mediaPath;
    }

    /**
     * With save false, the path stays in memory only until the no-arg save() writes it together
     * with the presentation UUID.
     */
    public void setMediaPath(String value, boolean save) {
        this._mediaPath = value;
        if (save) save(MediaLibraryPath, _mediaPath);
    }

    /**
     * Unlike most setters, this does not persist. The value reaches preferences only when save()
     * is called.
     */
    public void setPresentationUUID(String value) {
        this._presentationUUID = value;
    }

    public String getPresentationUUID() {
        return this._presentationUUID;
    }

    public int getScrollPositionCatsGrid() {
        return _scrollPositionCatsGrid;
    }

    public void setScrollPositionCatsGrid(int value) {
        this._scrollPositionCatsGrid = value;
    }

    public int getPlayTypeMode() {
        return _playTypeMode;
    }

    public boolean isShowedAccountAnswer() {
        return _isShowedAccountAnswer;
    }

    public void setShowedAccountAnswer(boolean value) {
        this._isShowedAccountAnswer = value;
        save(IsShowedAccountAnswer, _isShowedAccountAnswer);
    }

    public boolean isFirstStart() {
        return _isFirstStart;
    }

    public void setFirstStart(boolean value) {
        this._isFirstStart = value;
        save(IsFirstStart, _isFirstStart);
    }

    public void setPlayTypeMode(int value) {
        this._playTypeMode = value;
        save(PlayTypeMode, _playTypeMode);
    }

    public int getPlayModeNormal() {
        return _playModeNormal;
    }

    public void setPlayModeNormal(int value) {
        this._playModeNormal = value;
        save(PlayModeNormal, _playModeNormal);
    }

    public int getPlayGamePresetId() {
        return _playGamePresetId;
    }

    public void setPlayGamePresetId(int value) {
        this._playGamePresetId = value;
        save(PlayGamePresetId, _playGamePresetId);
    }

    public boolean isRunAutoforwardDays() {
        return _isRunAutoforwardDays;
    }

    public void setRunAutoforwardDays(boolean value) {
        this._isRunAutoforwardDays = value;
        save(RunAotodorwardDays, _isRunAutoforwardDays);
    }

    public int getRequestDownloadValue() {
        return _requestDownloadValue;
    }

    public void setRequestDownloadValue(int value) {
        // The delta is computed before the field is overwritten. For example, a stored 3 and a new
        // value of 5 give dif 2, while a new value of 0 gives -3.
        int dif = value - _requestDownloadValue;
        this._requestDownloadValue = value;
        // The count is saved before the broadcast, so the stored value is already current when
        // receivers are notified.
        save(RequestDownloadValue, _requestDownloadValue);
        // Notify listeners of the change in the update count
        if (dif != 0) {
            Intent intentUpdateProductCount = new Intent(NameBroadcastUpdatesChanged);
            intentUpdateProductCount.putExtra(RequestDownloadValue, dif);
            ContextHelper.getApplicationContext().sendBroadcast(intentUpdateProductCount);
        }
    }

    public Date getRequestDownloadDate() {
        return _requestDownloadDate;
    }

    public void setRequestDownloadDate(Date value) {
        this._requestDownloadDate = value;
        // Stored as text. load() turns it back into a Date with the matching
        // DateTimeHelper.stringToDate, so both helpers must agree on the format.
        save(RequestDownloadDate, DateTimeHelper.dateToString(_requestDownloadDate));
    }

    public int getRequestNewsValue() {
        return _requestNewsValue;
    }

    public void setRequestNewsValue(int value) {
        this._requestNewsValue = value;
        save(RequestNewsValue, _requestNewsValue);
    }

    public Date getRequestNewsDate() {
        return _requestNewsDate;
    }

    public void setRequestNewsDate(Date value) {
        this._requestNewsDate = value;
        save(RequestNewsDate, DateTimeHelper.dateToString(_requestNewsDate));
    }

    public Date getRequestNewsLastVisitDate() {
        return _requestNewsLastVisitDate;
    }

    public void setRequestNewsLastVisitDate(Date value) {
        this._requestNewsLastVisitDate = value;
        save(RequestNewsLastVisitDate, DateTimeHelper.dateToString(_requestNewsLastVisitDate));
    }

    public String getVersion() {
        return _version;
    }

    public void setVersion(String value) {
        this._version = value;
        save(Version, _version);
    }

    public boolean isRateDontShow() {
        return _rateDontShow;
    }

    public void setRateDontShow(boolean value) {
        this._rateDontShow = value;
        save(RateDontShowAgain, _rateDontShow);
    }

    public long getRateLaunchCount() {
        return _rateLaunchCount;
    }

    public void setRateLaunchCount(long value) {
        this._rateLaunchCount = value;
        save(RateLaunchCount, _rateLaunchCount);
    }

    public Date getRateDateFirstLaunch() {
        return _rateDateFirstLaunch;
    }

    public void setRateDateFirstLaunch(Date value) {
        this._rateDateFirstLaunch = value;
        // Besides rating prompts, load() also calls this to fill in a missing first-launch date.
        save(RateDateFirstLaunch, DateTimeHelper.dateToString(_rateDateFirstLaunch));
    }

    public void setDateRemindLaterMessage(Date value) {
        this._dateRemindLaterMessage = value;
        save(DateRemindLaterMessage, DateTimeHelper.dateToString(_dateRemindLaterMessage));
    }

    public Date getDateRemindLaterMessage() {
        return _dateRemindLaterMessage;
    }

    public Date getDateDoNotShowMessage() {
        return _dateDoNotShowMessage;
    }

    public void setDateDoNotShowMessage(Date value) {
        this._dateDoNotShowMessage = value;
        save(DateDoNotShowMessageStart, DateTimeHelper.dateToString(_dateDoNotShowMessage));
    }

    public boolean isDoNotShowNews() {
        return _doNotShowNews;
    }

    public void setDoNotShowNews(boolean value) {
        this._doNotShowNews = value;
        save(DoNotShowNews, _doNotShowNews);
    }

    public boolean isDoNotShowMessage() {
        return _doNotShowMessage;
    }

    public void setDoNotShowMessage(boolean value) {
        this._doNotShowMessage = value;
        save(DoNotShowMessage, _doNotShowMessage);
    }

    public String getJsonForceUpdate() {
        return _jsonForceUpdate;
    }

    public void setJsonForceUpdate(String value) {
        this._jsonForceUpdate = value;
        save(JsonForceUpdate, _jsonForceUpdate);
    }

    public int getRateCounter() {
        return _rateCounter;
    }

    public void setRateCounter(int value) {
        this._rateCounter = value;
        save(RateCounter, _rateCounter);
    }

    public boolean isDoNotShowLargeContent() {
        return _isDoNotShowLargeContent;
    }

    public void setDoNotShowLargeContent(boolean value) {
        this._isDoNotShowLargeContent = value;
        save(DoNotShowLargeContent, _isDoNotShowLargeContent);
    }

    public int getStoreSortMode() {
        return _storeSortMode;
    }

    public void setStoreSortMode(int mode) {
        this._storeSortMode = mode;
        save(StoreSortMode, _storeSortMode);
    }

    @Override
    public void load() {
        // Each read supplies its own default for a missing key. Dates use an empty string, so
        // their field ends up as whatever stringToDate returns for that input.
        _requestDownloadValue = _preferences.getInt(RequestDownloadValue, 0);
        _requestDownloadDate = DateTimeHelper.stringToDate(_preferences.getString(RequestDownloadDate, ""));
        _requestNewsValue = _preferences.getInt(RequestNewsValue, 0);
        _requestNewsDate = DateTimeHelper.stringToDate(_preferences.getString(RequestNewsDate, ""));
        _requestNewsLastVisitDate = DateTimeHelper.stringToDate(_preferences.getString(RequestNewsLastVisitDate, ""));
        _presentationUUID = _preferences.getString(PresentationUuid, "");
        // A null default here, unlike the empty-string default for the UUID above. Callers must
        // handle a missing media path as null.
        _mediaPath = _preferences.getString(MediaLibraryPath, null);
        _playModeNormal = _preferences.getInt(PlayModeNormal, PresentationInfo.EPlayMode.DEFAULT.value);
        _playGamePresetId = _preferences.getInt(PlayGamePresetId, DefaultIds.DEFAULT_GAME_ID);
        _playTypeMode =  _preferences.getInt(PlayTypeMode, Common.EPlayTypeMode.NORMAL.value);
        _isRunAutoforwardDays =  _preferences.getBoolean(RunAotodorwardDays, false);
        // Defaults to true, so a fresh install reports a first start until setFirstStart(false)
        // persists otherwise.
        _isFirstStart = _preferences.getBoolean(IsFirstStart, true);
        _rateDontShow = _preferences.getBoolean(RateDontShowAgain, false);
        _isDoNotShowLargeContent = _preferences.getBoolean(DoNotShowLargeContent, false);
        _doNotShowMessage = _preferences.getBoolean(DoNotShowMessage, false);
        _doNotShowNews = _preferences.getBoolean(DoNotShowNews, false);
        _rateLaunchCount = _preferences.getLong(RateLaunchCount, 0);
        _rateDateFirstLaunch = DateTimeHelper.stringToDate(_preferences.getString(RateDateFirstLaunch, ""));
        _dateRemindLaterMessage = DateTimeHelper.stringToDate(_preferences.getString(DateRemindLaterMessage, ""));
        _dateDoNotShowMessage = DateTimeHelper.stringToDate(_preferences.getString(DateDoNotShowMessageStart, ""));
        _jsonForceUpdate = _preferences.getString(JsonForceUpdate, "");
        _storeSortMode = _preferences.getInt(StoreSortMode, ActivityStore.EStoreSortMode.InstallDate.value);
        _rateCounter = _preferences.getInt(RateCounter, 0);
        _isShowedAccountAnswer = _preferences.getBoolean(IsShowedAccountAnswer, false);
        // Read here so getDeviceStamp can answer from memory without touching the stamp file.
        _deviceStamp = _preferences.getString(DeviceStamp,  "");

        // When no first-launch date could be restored, the current time is taken and written back.
        // Later loads then see the same start date instead of a new one each launch.
        if (_rateDateFirstLaunch == null) {
            _rateDateFirstLaunch = new Date();
            setRateDateFirstLaunch(_rateDateFirstLaunch);
        }
        // On the first load without a stored version, the running app version is recorded, so
        // later loads return that recorded value even after the app updates.
        if (!_preferences.contains(Version)) {
            setVersion(My.Application.getVersionString());
            _version = My.Application.getVersionString();
        } else {
            _version = _preferences.getString(Version, My.Application.getVersionString());
        }
    }

    /**
     * Writes only the presentation UUID and media path, the two values whose setters do not
     * persist immediately. All other fields are already saved by their setters.
     */
    @Override
    public void save() {
        SharedPreferences.Editor editor = _preferences.edit();
        editor.putString(PresentationUuid, _presentationUUID);
        editor.putString(MediaLibraryPath, _mediaPath);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // without reporting failure.
        editor.apply();
    }

    /**
     * Resolution order: the cached field, then the stamp file, then a newly generated stamp. Both
     * file paths also store the result in preferences, so later loads find it without reading the
     * file.
     */
    public String getDeviceStamp() {
        if (_deviceStamp != null  && !_deviceStamp.isEmpty())
            return _deviceStamp;

        File fileStamp = new File(Pathes.getDeviceStampPath());
        if (fileStamp.exists()) {
            // A stamp file that exists but cannot be read is replaced by a fresh stamp rather than
            // failing the call.
            try {
                return findAndSaveDStamp();
            } catch (Exception e) {
                Log.v("error", e.getMessage());
                return createAndSaveDStamp();
            }
        } else {
            return createAndSaveDStamp();
        }
    }

    /**
     * Reads the whole stamp file and joins its lines with no separator, so a stamp split over
     * lines comes back as one string. Any read error propagates to getDeviceStamp.
     */
    private String findAndSaveDStamp() throws Exception {
        InputStream inputStream = new FileInputStream(Pathes.getDeviceStampPath());
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        reader.close();
        inputStreamReader.close();
        inputStream.close();
        _deviceStamp = sb.toString();
        // Copying the file value into preferences lets load() restore it directly next time.
        save(DeviceStamp, _deviceStamp);
        return _deviceStamp;
    }

    /**
     * Generates a new random stamp, writes it to the stamp file, and persists it in preferences. A
     * failed file write is only logged, so the stamp is still returned and kept in preferences.
     */
    private String createAndSaveDStamp() {
        UUID uuid = UUID.randomUUID();
        // Removing the hyphens leaves 32 hex digits. For example,
        // 123e4567-e89b-12d3-a456-426614174000 becomes 123e4567e89b12d3a456426614174000.
        _deviceStamp = String.format("%s",uuid.toString().replace("-", ""));
        try {
            File fileStamp = new File(Pathes.getDeviceStampPath());
            if (!fileStamp.exists()) {
                // Creating the file first is not required for writing, since FileOutputStream
                // creates a missing file itself. Its parent directory must already exist in either
                // case.
                fileStamp.createNewFile();
            }
            // Opening the stream without append truncates the file, so any old stamp is fully
            // replaced.
            FileOutputStream outputStream = new FileOutputStream(Pathes.getDeviceStampPath());
            OutputStreamWriter writer = new OutputStreamWriter(outputStream);
            writer.write(_deviceStamp);
            writer.close();
            outputStream.close();

        } catch (Exception e) {
            Log.v("error", e.getMessage());
        }
        // Runs whether or not the file write succeeded, so preferences always hold the stamp just
        // returned.
        save(DeviceStamp, _deviceStamp);
        return _deviceStamp;
    }
}
