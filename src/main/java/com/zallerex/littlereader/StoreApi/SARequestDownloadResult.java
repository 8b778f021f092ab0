/*
 * Reports download outcomes to the server. Callers build each entry with prepareDownloadItem, pass
 * the entries and a token through setDownloads and setToken, then call start, which posts a JSON
 * body holding only token and downloads. After the server status is checked, the reply's status, v
 * and t keys become an SARequestDownloadResultDetails, which is delivered through the delegate's
 * requestDidFinish or requestDidFailWithError.
 */
package com.zallerex.littlereader.StoreApi;

import android.util.Log;

import com.zallerex.littlereader.help_classes.DateTimeHelper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class SARequestDownloadResult extends SARequestBase {

    private static final String TToken = "token";
    private static final String TDownloads = "downloads";

    private static final String TItemDownloadId = "id";
    private static final String TItemDownloadStatus = "status";
    private static final String TItemDownloadToken = "token";
    private static final String TItemDownloadDate = "date";

    private static final String DATE_TIME_MASK = "yyyy-MM-dd HH:mm:ss";

    //#region Fields

    private String _token;
    /**
     * Each element must be JSON text, as returned by prepareDownloadItem, because getRequestData
     * parses every element back into an object.
     */
    private String[] _downloads;

    //#endregion

    /**
     * Prepare element in _downloads array
     */
    public static String prepareDownloadItem(String id, StoreCommon.EStoreDownloadResult status, String token, Date date) {
        // Builds one item object. For example, id "42" and token "abc" give the keys id, status,
        // token and date, where status is the enum's numeric value and date is formatted with
        // DATE_TIME_MASK. Null is returned only if Gson serialization fails.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(TItemDownloadId, id);
        jsonObject.addProperty(TItemDownloadStatus, status.value);
        jsonObject.addProperty(TItemDownloadToken, token);
        jsonObject.addProperty(TItemDownloadDate, DateTimeHelper.dateToString(date, DATE_TIME_MASK));
        try {
            return new Gson().toJson(jsonObject);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getRequestData() {
        JsonObject jsonObject = new JsonObject();
        // This token is this class's own field set by setToken, not the base class UUID.
        // fillWithProperties is not called here, so no device or user keys are sent.
        if (_token != null && !_token.isEmpty()) {
            jsonObject.addProperty(TToken, _token);
        }
        JsonParser jsonParser = new JsonParser();
        // A null or empty array omits the downloads key entirely. A non-JSON element makes
        // jsonParser.parse throw out of getRequestData, which startConnectionWithRequestAndContext
        // only logs.
        if (_downloads != null) {
            if (_downloads.length > 0) {
                JsonArray array = new JsonArray();
                for (String download : _downloads) {
                    array.add(jsonParser.parse(download));
                }
                jsonObject.add(TDownloads, array);
            }
        }

        try {
            return new Gson().toJson(jsonObject);
        } catch (Exception e) {
            // The base task turns a null body into a failure callback.
            return null;
        }
    }

    @Override
    public void start() {
        startConnectionWithRequestAndContext(getBKUrl(), null);
    }

    @Override
    public void cancel() {
        super.cancelConnection();
    }

    @Override
    protected void processResponseDataFromContext(String data, String internalContext) {
        try {
            // With no delegate, nothing is parsed or reported.
            if (getDelegate() != null) {
                SARequestDownloadResultDetails downloadResultDetails = parseResponse(data);

                // parseResponse also returns null after a non-OK server status, so in that case
                // the delegate gets requestDidServerStop and then this failure.
                if (downloadResultDetails == null) {
                    throw new Exception("Cant get response for Request Details");
                }

                getDelegate().requestDidFinish(this, downloadResultDetails);
            }
        } catch (Exception e) {
            Log.v("LRT", "SARequestDownloadResult -> processResponseDataFromContext -> Exception: \r\n" + e.getMessage());
            if (getDelegate() != null) {
                getDelegate().requestDidFailWithError(this, new Error(e.getMessage()));
            }
        }

    }

    /**
     * Get server response object and check server status
     * @return null: response is invalid or server reports status which is not success
     */
    private SARequestDownloadResultDetails parseResponse(String data) {
        JsonParser jsonParser = new JsonParser();
        // A top-level value that is not an object throws ClassCastException, and a missing status,
        // v or t key gives a null primitive and a NullPointerException. Both end in the caller's
        // catch as requestDidFailWithError.
        JsonObject jsonObject = (JsonObject)jsonParser.parse(data);

        if (jsonObject != null) {
            if (checkServerStatus(jsonObject)) {
                return null;
            }
            JsonPrimitive primitive = jsonObject.getAsJsonPrimitive("status");
            int stat = primitive.getAsInt();
            primitive = jsonObject.getAsJsonPrimitive("v");
            String ver = primitive.getAsString();
            primitive = jsonObject.getAsJsonPrimitive("t");
            String time = primitive.getAsString();

            return new SARequestDownloadResultDetails(stat, ver, time);
        } else {
            if (getDelegate() != null) {
                getDelegate().requestDidFailWithError(this, new VerifyError("SARequestDownloadResult->parseResponse: cant parse json"));
            }
            return null;
        }
    }

    public void setToken(String token) {
        _token = token;
    }

    public void setDownloads(String[] items) {
        _downloads = items;
    }

    @Override
    protected void connectionDidFailForContext(String internalContext, Error error) {
        if (getDelegate() != null) {
            getDelegate().requestDidFailWithError(this, error);
        }
    }

    private URL getBKUrl() {
        // Returns null when the string from SAUrls cannot be parsed as a URL.
        String strUrl = SAUrls.requestDownloadResult();
        URL url = null;
        try {
            url = new URL(strUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }
}
