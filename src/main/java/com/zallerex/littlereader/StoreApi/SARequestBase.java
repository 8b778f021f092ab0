/*
 * Provides the shared machinery for store requests: it gathers device, version and user
 * parameters, posts a subclass's JSON body to a URL on an AsyncTask, and routes the result back
 * through abstract hooks. A subclass supplies getRequestData, calls
 * startConnectionWithRequestAndContext from start, and implements processResponseDataFromContext
 * and connectionDidFailForContext. On success the background task calls connectionDidReceiveData
 * and then connectionDidFinishLoad; on any failure it calls connectionDidFailWithError. The
 * internal context passed at start is held in a field until one of those callbacks consumes and
 * clears it. Static fields cache device facts for all instances, while per-instance fields are
 * written into a request by fillWithProperties.
 */
package com.zallerex.littlereader.StoreApi;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.zallerex.littlereader.help_classes.OpenUDID_manager;
import com.zallerex.littlereader.help_classes.SettingsCommon;
import com.zallerex.littlereader.help_classes.SettingsHelper;
import com.zallerex.littlereader.utils.My;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.UUID;

import org.apache.commons.io.IOUtils;

/**
 * Base class for request server
 */
public abstract class SARequestBase {

    //#region Fields

    static StoreCommon.EStoreDevice paramDevice;
    /**
     * These statics, like paramDevice above, are shared by every request instance.
     * fillKnownParameters fills each one only while it is null, so a value is computed once and
     * then reused by later instances.
     */
    static String paramDeviceString;
    static String paramVersion;
    static String paramDeviceId;
    static String paramDeviceOS;
    /**
     * Replaced by each startConnectionWithRequestAndContext call, so getIsBusy and
     * cancelConnection only ever look at the latest task.
     */
    AsyncTask _requestTask;
    private RequestDelegates.ISARequestBaseDelegate _delegate;
    private int _requestType;
    private boolean _broadcastWithName = true;
    private Object _contextObject;
    private String _contextString;
    /**
     * Set to a fresh random UUID by each fillKnownParameters call and sent under the token key by
     * fillWithProperties when non-empty; no setter exists.
     */
    private String _token;
    /**
     * Response text is appended and is cleared when a request starts, so a reused instance does
     * not carry the previous response forward into the next one.
     */
    private String _responseData = "";
    private StoreCommon.EStoreDevice _device;
    private String _deviceId;
    private String _deviceOS;
    private String _version;
    private String _uiLanguage;
    private String _deviceString;
    private boolean _isTest;
    private SettingsCommon.EUserDefaultsAdminChannel _adminChanel;
    private String _userId;
    private int _impersonateState;
    private String _userHash;
    private String _friendAffiliate;
    /**
     * Holds the context passed to startConnectionWithRequestAndContext until the finish or fail
     * callback hands it to the subclass, which then nulls it.
     */
    private String _privateContext;
    private URLConnection _activeConnection;
    /**
     * Name of the request: the key of SARequestService's caches and the suffix of its broadcasts.
     */
    public String Name;

    //#endregion

    //#region Constructors

    public SARequestBase() {
    }

    /**
     * Passing true fills the device, version, user and token fields from the settings during
     * construction; the no-argument constructor leaves them all null or zero.
     */
    public SARequestBase(boolean fillKnownParameters) {
        if (fillKnownParameters) {
            fillKnownParameters();
        }
    }

    //#endregion

    public boolean getIsBusy() {
        // Only RUNNING counts as busy, so a task that is still PENDING or already FINISHED reports
        // false.
        return (_requestTask != null && _requestTask.getStatus() == AsyncTask.Status.RUNNING);
    }

    public RequestDelegates.ISARequestBaseDelegate getDelegate() {
        return _delegate;
    }

    public void setDelegate(RequestDelegates.ISARequestBaseDelegate delegate) {
        _delegate = delegate;
    }


    /**
     * Start Request to server
     */
    public abstract void start();

    /**
     * Cancel request to server
     */
    public abstract void cancel();

    public int getRequestType() {
        return _requestType;
    }

    public void setRequestType(int requestType) {
        _requestType = requestType;
    }

    public boolean isBroadcastWithName() {
        return _broadcastWithName;
    }

    public void setBroadcastWithName(boolean broadcastWithName) {
        _broadcastWithName = broadcastWithName;
    }

    public Object getContextObject() {
        return _contextObject;
    }

    public void setContextObject(Object contextObject) {
        _contextObject = contextObject;
    }

    public String getContextString() {
        return _contextString;
    }

    public void setContextString(String contextString) {
        _contextString = contextString;
    }

    public String getToken() {
        return _token;
    }

    public StoreCommon.EStoreDevice getDevice() {
        return _device;
    }

    public void setDevice(StoreCommon.EStoreDevice device) {
        _device = device;
    }

    public String getDeviceId() {
        return _deviceId;
    }

    public void setDeviceId(String deviceId) {
        _deviceId = deviceId;
    }

    public String getDeviceOS() {
        return _deviceOS;
    }

    public void setDeviceOS(String deviceOS) {
        _deviceOS = deviceOS;
    }

    public String getVersion() {
        return _version;
    }

    public void setVersion(String version) {
        // A non-empty forced version from the extended settings wins over the argument whenever
        // admin settings are enabled; otherwise the argument is stored as given.
        _version = (!SettingsHelper.getSettingsExtended().getForceVersion().isEmpty() && SettingsHelper.getSettingsExtended().isExtUseAdminSettings()) ? SettingsHelper.getSettingsExtended().getForceVersion() : version;
    }

    public String getUiLanguage() {
        return _uiLanguage;
    }

    public void setUiLanguage(String uiLanguage) {
        _uiLanguage = uiLanguage;
    }

    public String getDeviceString() {
        return _deviceString;
    }

    public void setDeviceString(String deviceString) {
        _deviceString = deviceString;
    }

    public boolean isTest() {
        return _isTest;
    }

    public void setTest(boolean isTest) {
        _isTest = isTest;
    }

    public SettingsCommon.EUserDefaultsAdminChannel getAdminChanel() {
        return _adminChanel;
    }

    public void setAdminChanel(SettingsCommon.EUserDefaultsAdminChannel adminChanel) {
        _adminChanel = adminChanel;
    }

    public String getUserId() {
        return _userId;
    }

    public void setUserId(String userId) {
        _userId = userId;
    }

    public int getImpersonateState() {
        return _impersonateState;
    }

    public void setImpersonateState(int impersonateState) {
        _impersonateState = impersonateState;
    }

    public String getUserHash() {
        return _userHash;
    }

    public void setUserHash(String userHash) {
        _userHash = userHash;
    }

    public String getFriendAffiliate() {
        return _friendAffiliate;
    }

    public void setFriendAffiliate(String friendAffiliate) {
        _friendAffiliate = friendAffiliate;
    }

    /**
     * Maps the device type from the extended settings to an EStoreDevice
     */
    private StoreCommon.EStoreDevice getDeviceType(int deviceType) {
        StoreCommon.EStoreDevice device = null;
        switch (deviceType) {
            case 1:
                device = StoreCommon.EStoreDevice.AndroidPortable;
                break;
            case 2:
                device = StoreCommon.EStoreDevice.AndroidPortableHD;
                break;
            case 3:
                device = StoreCommon.EStoreDevice.AndroidTablet;
                break;
            case 4:
                device = StoreCommon.EStoreDevice.AndroidTabletHD;
                break;
            // Any other value, including 0, yields null, which fillKnownParameters treats as no
            // override and falls back to the detected device category.
            default:
                device = null;
                break;
        }
        return device;
    }

    /**
     * Starts the POST on a new AsyncTask and returns at once. The result arrives later through the
     * connection callbacks, which run inside doInBackground on the task's worker thread, so
     * subclass hooks and delegate calls do not run on the UI thread.
     */
    protected void startConnectionWithRequestAndContext(final URL url, String internalContext) {
        _privateContext = internalContext;
        _responseData = "";
        try {
            // Get the string to send to server with json format
            String messageToServer = this.getRequestData();

            // Open a connection to the server and POST the message
            _requestTask = new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    // Arguments arrive in the order given to execute: this, then the body, then
                    // the URL.
                    String data = (String) params[1];
                    URL url = (URL) params[2];
                    HttpURLConnection connection = null;
                    SARequestBase that = (SARequestBase) params[0];

                    // getRequestData may return null, as SARequestDownloadResult does when Gson
                    // fails; that case is reported as a failure without opening a connection.
                    if (data == null) {
                        that.connectionDidFailWithError(null, new VerifyError("data parameters is null!"));
                        return null;
                    }

                    // describes the step that was running when the request failed
                    String error = "Can't open connection!";
                    try {
                        connection = (HttpURLConnection) url.openConnection();
                        // Both timeouts are in milliseconds, so connecting and each read may wait
                        // up to 30 seconds.
                        connection.setConnectTimeout(30000);
                        connection.setReadTimeout(30000);
                        connection.setDoOutput(true);
                        connection.setDoInput(true);
                        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        connection.setRequestMethod("POST");
                        // Each assignment to error before a step labels that step, so an
                        // IOException thrown there is reported with that text. For example, a
                        // failure in getBytes reports "Can't convert data!".
                        error = "Can't convert data!";
                        byte[] outputDataBytes = data.getBytes("UTF-8");
                        error = "Failed write to output stream";
                        try {
                            OutputStream os = connection.getOutputStream();

                            os.write(outputDataBytes);
                            os.close();
                        } catch (SocketTimeoutException e) {
                            error = "Socket Timeout Error";
                            throw e;
                        } catch (UnknownHostException e) {
                            error = "Unknown Host Error";
                            throw e;
                        }
                        error = "URLConnection cant connect to server";
                        // HttpURLConnection ignores connect once getOutputStream has already
                        // opened the connection.
                        connection.connect();
                        error = "URLConnection cant get response from server";
                        // getResponseMessage returns the HTTP reason phrase, not the body, and
                        // success is decided by that phrase alone.
                        String responseMessage = connection.getResponseMessage();
                        try {
                            // Any phrase other than OK, compared case-insensitively, counts as
                            // failure: the error stream's text, if present, is appended to the
                            // message and control falls through to connectionDidFailWithError. A
                            // null phrase throws NullPointerException here, which is caught below
                            // as a RuntimeException.
                            if (!responseMessage.equalsIgnoreCase("OK")) {
                                InputStream errorStream = connection.getErrorStream();
                                error = "URLConnection: error get response from server.";
                                error += "\r\n" + ((errorStream != null) ? IOUtils.toString(errorStream, "UTF-8") : "");
                            } else {
                                error = "URLConnection cant get response from server";
                                InputStream input = connection.getInputStream();
                                String response = IOUtils.toString(input, "UTF-8");
                                // The whole body is passed in one call, so _responseData ends up
                                // equal to this response. connectionDidFinishLoad then hands it to
                                // the subclass before the connection is closed.
                                that.connectionDidReceiveData(connection, response);
                                that.connectionDidFinishLoad(connection);
                                connection.disconnect();
                                // Returning from inside the try skips the shared failure path
                                // below.
                                return response;
                            }
                        } catch (RuntimeException e) {
                            error = "URLConnection: error get response from server.";
                        }
                    } catch (IOException e) {
                        // error keeps the message of the failed step
                    }

                    // Every failure path reaches this point: a non-OK phrase, a runtime error or
                    // an IOException. connection is still null only when openConnection itself
                    // threw.
                    that.connectionDidFailWithError(connection, new VerifyError(error));
                    if (connection != null) {
                        connection.disconnect();
                    }
                    return null;

                }
            };
            // execute runs doInBackground off the calling thread, and the argument order must
            // match the casts at the top of doInBackground.
            _requestTask.execute(this, messageToServer, url);
        } catch (Exception e) {
            // Catches failures from getRequestData or from starting the task; these are only
            // logged, and no delegate callback fires.
            Log.w("LRT", e.getMessage());
        }
    }

    /**
     * Writes the instance's fields into the given JSON object under short keys, skipping null or
     * empty values, so fields left unset by fillKnownParameters or the setters are absent. Only
     * ost and dstamp are written unconditionally.
     */
    public void fillWithProperties(JsonObject jsonObject) {
        // Informs the server side what type of device is sending requests (Portable, Portable HD, Tablet or Tablet HD)
        if (getDevice() != StoreCommon.EStoreDevice.AndroidTablet) {
            // AndroidTablet is the one device value that is not sent, so the server sees no d key
            // for it.
            jsonObject.addProperty("d", getDevice().value);
        }
        // Informs the server side about the brand and model of the device
        if (getDeviceString() != null && getDeviceString().length() > 0) {
            jsonObject.addProperty("ds", getDeviceString());
        }
        // Context string of the request
        if (_contextString != null) {
            jsonObject.addProperty("o", _contextString);
        }
        // Informs the server side about the id of the sender's device
        if (_deviceId != null) {
            jsonObject.addProperty("i", _deviceId);
        }
        // Informs the server side about operating system of the sender
        if (_deviceOS != null) {
            jsonObject.addProperty("os", _deviceOS);
        }
        // Informs the server side about type of operating system of the sender
        jsonObject.addProperty("ost", 2);
        // Informs the server side about a version of the application of the sender
        if (_version != null) {
            jsonObject.addProperty("v", _version);
        }
        // Informs the server side about the user interface language
        if (_uiLanguage != null && _uiLanguage.length() > 0) {
            jsonObject.addProperty("uil", _uiLanguage);
        }
        // Informs the server side about the admin channel
        if (_adminChanel != SettingsCommon.EUserDefaultsAdminChannel.None) {
            // Skipped for None; any other channel sends its numeric value.
            jsonObject.addProperty("admin", _adminChanel.value);
        }
        // Informs the server side who (or what) is sending requests
        if (_userId != null && _userId.length() > 0) {
            jsonObject.addProperty("user", _userId);
        }
        // User hash
        if (_userHash != null && _userHash.length() > 0) {
            jsonObject.addProperty("hash", _userHash);
        }
        // Affiliate code of a referral user.
        if (_friendAffiliate != null && _friendAffiliate.length() > 0) {
            jsonObject.addProperty("afCode", _friendAffiliate);
        }
        // Request token
        if (_token != null && !_token.isEmpty()) {
            // The token comes from fillKnownParameters, so each refill sends a different token.
            jsonObject.addProperty("token", _token);
        }
        // Device stamp from the settings
        jsonObject.addProperty("dstamp", SettingsHelper.getSettingsUtils().getDeviceStamp());
    }


    /**
     * Fill base properties response from request
     */
    public void fillResponseWithJson(SAResponseBase response, JsonObject resultObject) {

        // With no stat key the response is left untouched. The stat_* detail fields are read only
        // for Maintenance, and each is set only when present.
        JsonPrimitive jsonStat = resultObject.getAsJsonPrimitive("stat");
        if (jsonStat != null) {
            // stat is read as an int and mapped by EServerStatus.fromInt; a non-numeric value
            // throws out of this method.
            StoreCommon.EServerStatus status = StoreCommon.EServerStatus.fromInt(jsonStat.getAsInt());
            response.setServerStatus(status);
            if (status == StoreCommon.EServerStatus.Maintenance) {
                JsonPrimitive jmess = resultObject.getAsJsonPrimitive("stat_message");
                if (jmess != null) response.setServerMessage(jmess.getAsString());
                jmess = resultObject.getAsJsonPrimitive("stat_header");
                if (jmess != null) response.setServerStatusHeader(jmess.getAsString());
                jmess = resultObject.getAsJsonPrimitive("stat_details");
                if (jmess != null) response.setServerStatusDetails(jmess.getAsString());
                jmess = resultObject.getAsJsonPrimitive("stat_but_txt");
                if (jmess != null) response.setServerStatusButtonText(jmess.getAsString());
                jmess = resultObject.getAsJsonPrimitive("stat_butt");
                if (jmess != null) response.setServerStatusButton(StoreCommon.EServerButtonStatus.fromInt(jmess.getAsInt()));
                jmess = resultObject.getAsJsonPrimitive("stat_url");
                if (jmess != null) response.setServerStatusUrl(jmess.getAsString());
            }
        }
    }

    /**
     * Check server status object
     */
    public boolean checkServerStatus(JsonObject resultObject) {
        // A throwaway SAResponseBase is filled only so its status can be read. When that status is
        // not OK, the delegate gets requestDidServerStop with it, and true tells the caller to
        // stop processing; a null object returns false.
        if (resultObject != null) {
            SAResponseBase response = new SAResponseBase();
            fillResponseWithJson(response, resultObject);
            if (response.getServerStatus() != StoreCommon.EServerStatus.OK) {
                getDelegate().requestDidServerStop(this, response);
                return true;
            }
        }
        return false;
    }

    public void cancelConnection() {
        // Only a RUNNING task is cancelled. cancel(true) asks AsyncTask to interrupt its worker
        // thread, and any exception from the call is ignored.
        if (_requestTask != null && _requestTask.getStatus() == AsyncTask.Status.RUNNING) {
            try {
                _requestTask.cancel(true);
            } catch (Exception ex) {
                // nothing
            }
        }
    }

    /**
     * Subclass hook called from connectionDidFinishLoad with the full response text and the
     * context given at start.
     */
    protected abstract void processResponseDataFromContext(String data, String internalContext);

    /**
     * Subclass hook called from connectionDidFailWithError with the context given at start; the
     * Error carries the step text built in the background task.
     */
    protected abstract void connectionDidFailForContext(String internalContext, Error error);

    /**
     * Fills device, version and user parameters from the settings
     */
    public void fillKnownParameters() {

        // Extended-settings device types 1 to 4 override detection and are not cached; any other
        // value uses the detected category, cached in paramDevice.
        StoreCommon.EStoreDevice deviceTypeFromSettings = getDeviceType(SettingsHelper.getSettingsExtended().getExtDeviceType());
        if (deviceTypeFromSettings == null) {
            if (paramDevice == null) {
                paramDevice = My.Device.getDeviceCategory();
            }
            _device = paramDevice;
        } else {
            _device = deviceTypeFromSettings;
        }

        if (paramDeviceString == null) {
            // Cached as the brand and model joined by a single space.
            paramDeviceString = String.format("%s %s", android.os.Build.BRAND, android.os.Build.MODEL);
        }
        _deviceString = paramDeviceString;

        if (paramVersion == null) {
            paramVersion = My.Application.getVersionString();
        }

        if (paramDeviceId == null) {
            paramDeviceId = OpenUDID_manager.getOpenUDID();
        }

        if (paramDeviceOS == null) {
            paramDeviceOS = android.os.Build.VERSION.RELEASE;
        }

        _deviceOS = paramDeviceOS;
        _deviceId = paramDeviceId;
        _deviceOS = paramDeviceOS;
        // Same rule as setVersion: the forced version is used only when it is non-empty and admin
        // settings are on; otherwise the app's current version string is used.
        _version = (!SettingsHelper.getSettingsExtended().getForceVersion().isEmpty() && SettingsHelper.getSettingsExtended().isExtUseAdminSettings()) ? SettingsHelper.getSettingsExtended().getForceVersion() : My.Application.getVersionString();

        // The admin channel, user id and hash are read from settings on every fill rather than
        // cached, so later settings changes apply to newly filled requests.
        _adminChanel = SettingsCommon.EUserDefaultsAdminChannel.fromInt(SettingsHelper.getSettingsExtended().getExtSetAdminChannel());
        _userId = SettingsHelper.getSettingsUser().getUserId();
        _userHash = SettingsHelper.getSettingsUser().getUserHash();
        // Impersonation and affiliate are reset here, so a refill clears any values set earlier
        // through the setters.
        _impersonateState = 0;
        _friendAffiliate = "";
        _token = UUID.randomUUID().toString();
    }

    /**
     * The default body is empty text rather than null, so a subclass that does not override this
     * still posts, with an empty body.
     */
    public String getRequestData() {
        return "";
    }

    public void connectionDidReceiveData(URLConnection connection, String data) {
        // Appends rather than replaces; the background task calls this once with the whole body.
        _responseData += data;
    }

    public void connectionDidFinishLoad(URLConnection connection) {
        String response = _responseData;
        processResponseDataFromContext(response, _privateContext);
        // Cleared after the hook so a later callback cannot see the context of a request that has
        // already finished.
        _privateContext = null;
    }

    public void connectionDidFailWithError(URLConnection connection, Error erro) {
        connectionDidFailForContext(_privateContext, erro);
        _privateContext = null;
    }

    /**
     * Default hook that answers false; a subclass may override it.
     */
    public boolean checkUserStatus(JsonObject responseObject, boolean responseShow, boolean cleanEntity) {
        return false;
    }

}
