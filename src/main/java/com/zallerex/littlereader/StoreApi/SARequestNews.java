/*
 * Fetches the news list. start posts an empty body to the news URL, with the mode and a fixed
 * version in the query string, so the request carries no device or user fields. The reply is
 * turned into an SAResponseNews of SANewsEntity items. Missing item fields get defaults (id 0,
 * empty title, current time, null link), and parse failures reach the delegate through
 * requestDidFailWithError.
 */
package com.zallerex.littlereader.StoreApi;

import android.graphics.Color;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SARequestNews extends SARequestBase {

    //#region Fields

    StoreCommon.EStoreNewsType _mode;

    //#endregion

    //#region Constructors

    public SARequestNews() {
        super();
        // Full is the mode until setMode changes it.
        _mode = StoreCommon.EStoreNewsType.Full;
    }

    //#endregion

    //#region Public Properties


    public StoreCommon.EStoreNewsType getMode() {
        return _mode;
    }

    public void setMode(StoreCommon.EStoreNewsType mode) {
        _mode = mode;
    }

    //#endregion

    //#region Super methods

    @Override
    public void start() {
        startConnectionWithRequestAndContext(getBKUrl(), null);
    }

    @Override
    public void cancel() {
        super.cancelConnection();
    }

    //#endregion

    //#region Protected Methods

    @Override
    protected void processResponseDataFromContext(String data, String internalContext) {

        try {
            // Without a delegate the response is not parsed, and the thrown exception is only
            // logged.
            if (getDelegate() == null) {
                throw new Exception("Cant get response for SARequestNews");
            }

            SAResponseNews response = parseNewsFromResponseString(data);
            // A null result means the parser has already reported the failure to the delegate, so
            // nothing more is sent here.
            if (response != null) {
                getDelegate().requestDidFinish(this, response);
            }
        } catch (Exception e) {
            Log.v("LRT", "SARequestNews -> processResponseData->exception with message:\r\n" + e.getMessage());
            if (getDelegate() != null) {
                getDelegate().requestDidFailWithError(this, new Error("SARequestNews -> processResponseData->exception with message:\r\n" + e.getMessage()));
            }
        }
    }

    @Override
    protected void connectionDidFailForContext(String internalContext, Error e) {
        if (getDelegate() != null) {
            getDelegate().requestDidFailWithError(this, e);
        }
    }

    //#endregion

    //#region Private Methods

    private SAResponseNews parseNewsFromResponseString(String data) {

        Log.v("LRT", "SARequestNews Response:\r\n" + data);
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = null;
        try {
            // Parse errors are swallowed and leave jsonObject null, which is handled just below.
            jsonObject = (JsonObject) jsonParser.parse(data);
        } catch (Exception ex) {
        }

        if (jsonObject == null) {
            Log.v("LRTA", "SARequestNews -> parseNewsFromResponseString -> Failed parse json");
            if (getDelegate() != null) {
                getDelegate().requestDidFailWithError(this, new UnknownError("Cant parse response json"));
            }
            return null;
        }

        int type = 0;
        // A missing mode key becomes 0, which is then mapped through EStoreNewsType.fromInt.
        JsonPrimitive primitive = jsonObject.getAsJsonPrimitive("mode");
        if (primitive != null) {
            type = primitive.getAsInt();
        }

        // Dates are read as day.month.year hours:minutes in the device's default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
        SAResponseNews response = new SAResponseNews();
        response.setMode(StoreCommon.EStoreNewsType.fromInt(type));

        // A missing news key gives null, and the loop then throws NullPointerException; an element
        // that is not an object throws ClassCastException. Either way the caller reports a failure
        // for the whole response.
        JsonArray jsonArray = jsonObject.getAsJsonArray("news");
        for (JsonElement element : jsonArray) {
            JsonObject newsJi = (JsonObject) element;
            SANewsEntity newsEntity = new SANewsEntity();

            primitive = newsJi.getAsJsonPrimitive("id");
            int val = 0;
            if (primitive != null) {
                val = primitive.getAsInt();
            }
            newsEntity.setId(val);

            String strVal = "";
            primitive = newsJi.getAsJsonPrimitive("title");
            if (primitive != null) {
                strVal = primitive.getAsString();
            }
            newsEntity.setTitle(strVal);

            Date dateVal;
            primitive = newsJi.getAsJsonPrimitive("date");
            // A missing or unparsable date falls back to the time of parsing instead of causing an
            // error.
            try {
                strVal = primitive.getAsString();
                dateVal = dateFormat.parse(strVal);
            } catch (Exception e) {
                dateVal = new Date();
            }
            newsEntity.setDate(dateVal);

            primitive = newsJi.getAsJsonPrimitive("link");
            if (primitive != null) {
                strVal = primitive.getAsString();
            } else {
                strVal = null;
            }
            newsEntity.setLink(strVal);

            primitive = newsJi.getAsJsonPrimitive("forecolor");
            if (primitive != null) {
                strVal = primitive.getAsString();
                if (strVal.length() > 0) {
                    // Example: "#FF0000" and "FF0000" both become "FF0000" here and "#FF0000"
                    // below. An empty or invalid value makes Color.parseColor throw
                    // IllegalArgumentException, which fails the whole response.
                    if (strVal.startsWith("#")) {
                        strVal =  strVal.substring(1);
                    }

                }
                // the color is accepted with or without a leading "#"
                newsEntity.setForeColor(Color.parseColor("#" + strVal));
            }

            response._newsEntities.add(newsEntity);
        }

        // The request's test flag is copied onto the response.
        response.setTest(isTest());

        return response;
    }

    /**
     * Builds the news request url for the BK server
     */
    private URL getBKUrl() {
        // Example: a mode value of 1 appends "?mode=1&version=1.1" to the news URL. Null is
        // returned if the result cannot be parsed as a URL.
        String strUrl = SAUrls.requestNews() + "?mode=" + _mode.value  + "&version=1.1";
        URL url = null;
        try {
            url = new URL(strUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    @Override
    public String getRequestData() {
        // All parameters travel in the URL built by getBKUrl, so the posted body is empty.
        return "";
    }
    //#endregion
}
