/*
 * Sends a purchased-content request carrying receipt data and/or a free product id, and turns the
 * server's reply into one SAPurchasedContent item. The item is wrapped with a token in an
 * SAResponsePurchasedContent. The flow matches the other store requests: start() connects,
 * getRequestData() builds the JSON body, and processResponseDataFromContext parses the reply and
 * calls the delegate. Failures are reported from three places: body serialization, JSON parsing
 * inside the parser itself, and exceptions caught while processing the response. A null parse
 * result produces no finish callback.
 */
package com.zallerex.littlereader.StoreApi;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class SARequestPurchasedContent extends SARequestBase {

    //Properties
    private String _freeProductId;
    /**
     * Sent as "freeID" only when non-null and non-empty.
     */
    public String getFreeProductId() {
        return _freeProductId;
    }
    public void setFreeProductId(String productId) {
        _freeProductId = productId;
    }

    /**
     * Sent as "rec" only when non-null and non-empty.
     */
    private String _receiptData;
    public String getReceiptData() {
        return _receiptData;
    }
    public void setReceiptData(String data) {
        _receiptData = data;
    }

    //Constructors
    public SARequestPurchasedContent() {
        super();
    }
    public SARequestPurchasedContent(boolean test) {
        super(test);
    }

    //Basic func
    public void start() {
        startConnectionWithRequestAndContext(getBKUrl(), null);
    }
    public void cancel() {
        cancelConnection();
    }

    //Response
    protected void processResponseDataFromContext(String responseString, String context) {
        try {
            // With no delegate, the exception is only logged, because the catch also needs a
            // delegate to report anything.
            if (getDelegate() == null) {
                throw new Exception("Cant get response for PurchasedConent");
            }
            else {
                SAResponsePurchasedContent promise = newParsedBKPurchasedContentFromResponseString(responseString);
                // A null result gets no finish call. Parse failures were already reported by the
                // parser, and a flagged server status returns null without a callback from this
                // class.
                if (promise != null)
                    getDelegate().requestDidFinish(this, promise);
            }
        }
        catch (Exception ex) {
            Log.v("LRT", "SARequestPurchasedContent -> processResponseData->exception with message:\r\n" + ex.getMessage());
            if (getDelegate() != null) {
                // Unlike the product-details request, the reported message is prefixed with the
                // class and method text.
                getDelegate().requestDidFailWithError(this, new Error("SARequestPurchasedContent -> processResponseData->exception with message:\r\n" + ex.getMessage()));
            }
        }
    }
    protected void connectionDidFailForContext(String context, Error error) {
        if (getDelegate() != null) {
            getDelegate().requestDidFailWithError(this, error);
        }
    }

    //Properties for post
    public String getRequestData() {
        String resultData = null;

        //create root node and fill with properties
        JsonObject jsonRoot = new JsonObject();
        // Base properties are written first, so "rec" and "freeID" are added to the same root
        // object.
        fillWithProperties(jsonRoot);

        //add content
        if (_receiptData != null && _receiptData.length() > 0) {
            jsonRoot.addProperty("rec", _receiptData);
        }
        if (_freeProductId != null && _freeProductId.length() > 0) {
            jsonRoot.addProperty("freeID", _freeProductId);
        }

        try {
            //to json object
            Gson gson = new Gson();
            resultData = gson.toJson(jsonRoot);

            if (resultData == null)
                throw new Exception("Cant parse data");

        }
        catch (Exception ex) {
            Log.v("LRT", "SARequestPurchasedContent -> newBKPurchaseContentData -> Error: " + ex.getMessage());

            resultData = null;
            // A serialization failure is reported to the delegate immediately, and the body
            // returned is null.
            if (getDelegate() != null) {
                getDelegate().requestDidFailWithError(this, new Error("SARequestPurchasedContent -> newBKPurchaseContentData -> Error:" + ex.getMessage()));
            }
        }

        return resultData;
    }

    //To url
    private URL getBKUrl() {
        URL url = null;
        String sUrl = SAUrls.requestPurchasedContent();
        try {
            url = new URL(sUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            url = null;
        }
        return url;
    }

    //Parse response
    SAResponsePurchasedContent newParsedBKPurchasedContentFromResponseString(String responseString) {
        SAResponsePurchasedContent promiseResponse = null;

        Log.v("LRT", "SARequestPurchasedContent Response:\r\n" + responseString);

        JsonParser jsonParser = new JsonParser();
        JsonObject jsonRoot = null;
        // A non-object top-level value fails the cast and is treated as unparsable.
        try { jsonRoot = (JsonObject) jsonParser.parse(responseString); }
        catch (Exception e) { jsonRoot = null; }
        if (jsonRoot == null) {
            Log.v("LRT", "SARequestPurchasedContent -> newParsedBKPurchasedContentFromResponseString -> Failed parse json");
            if (getDelegate() != null)
                getDelegate().requestDidFailWithError(this, new UnknownError("Cant parse response json"));
            return null;
        }

        // Returns null with no delegate call from this class.
        if (checkServerStatus(jsonRoot)) {
            return null;
        }

        //read
        String resContext = null;
        JsonPrimitive jPrim;

        jPrim = jsonRoot.getAsJsonPrimitive("o");
        resContext = jPrim != null ? jPrim.getAsString() : null;

        //get items
        ArrayList<SAPurchasedContent> items = new ArrayList<SAPurchasedContent>();
        String itemProductId;
        ArrayList<String> itemLinks;
        JsonArray jItemLinksArray;

        //get status
        int statusId = 0;
        String statusInfo;
        String statusButTitle;
        String statusButUrl;
        jPrim = jsonRoot.getAsJsonPrimitive("status");
        if (jPrim != null)
            statusId = jPrim.getAsInt();

        // "id" is required. If it is missing, getAsJsonPrimitive returns null and the
        // NullPointerException is caught in processResponseDataFromContext and reported as a
        // failure.
        itemProductId = jsonRoot.getAsJsonPrimitive("id").getAsString();

        // "links" is also required. Only primitive elements are kept, so ["u1", {"x":1}, "u2"]
        // yields [u1, u2].
        jItemLinksArray = jsonRoot.getAsJsonArray("links");
        itemLinks = new ArrayList<String>();
        for (JsonElement element : jItemLinksArray) {
            if (element.getClass() != JsonPrimitive.class)
                continue;

            jPrim = (JsonPrimitive) element;
            itemLinks.add(jPrim.getAsString());
        }

        SAPurchasedContent item = new SAPurchasedContent(itemProductId, itemLinks, statusId);
        // For a non-zero status, each of status_info, status_but and status_but_url is optional
        // and becomes null when absent.
        if (statusId != 0) {
            jPrim = jsonRoot.getAsJsonPrimitive("status_info");
            statusInfo = jPrim != null ? jPrim.getAsString() : null;
            item.setStatusInfo(statusInfo);

            jPrim = jsonRoot.getAsJsonPrimitive("status_but");
            statusButTitle = jPrim != null ? jPrim.getAsString() : null;
            item.setStatusButtonTitle(statusButTitle);

            jPrim = jsonRoot.getAsJsonPrimitive("status_but_url");
            statusButUrl = jPrim != null ? jPrim.getAsString() : null;
            item.setStatusButtonUrl(statusButUrl);
        }

        // The response always holds exactly one item, built from the top-level fields.
        items.add(item);

        jPrim = jsonRoot.getAsJsonPrimitive("token");
        // A missing token becomes an empty string, not null.
        String token = jPrim != null ? jPrim.getAsString() : "";

        promiseResponse = new SAResponsePurchasedContent(items, token);
        promiseResponse.setContext(resContext);
        promiseResponse.setTest(isTest());

        return promiseResponse;
    }
}
