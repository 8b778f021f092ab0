/*
 * Asks the store server for details of a set of product identifiers, optionally in one language,
 * and reports the result to the request's delegate. start() hands the URL to the base class
 * connection, and getRequestData() supplies the JSON body: the base properties plus "id" and "l".
 * When the reply arrives, processResponseDataFromContext parses it into an
 * SAResponseProductsDetails and calls requestDidFinish. Unparsable JSON, a flagged server status,
 * or a missing required array all end in requestDidFailWithError.
 */
package com.zallerex.littlereader.StoreApi;

import android.util.Log;

import com.zallerex.littlereader.StoreApi.SAProductDetailsParser.SARequestProductDetailsInfoParser;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class SARequestProductDetails extends SARequestBase {

    /**
     * Sent as the "id" JSON array. A null or empty array leaves the key out of the body.
     */
    String[] _productIdentifiers;
    public String[] getProductIdentifiers() {
        return _productIdentifiers;
    }
    public void setProductIdentifiers(String[] identifiers) {
        _productIdentifiers = identifiers;
    }

    /**
     * Sent as "l" whenever it is non-null, so an empty string is still sent.
     */
    String _language;
    public String getLanguage() {
        return _language;
    }
    public void setLanguage(String language) {
        _language = language;
    }


//Constructors
    public SARequestProductDetails() {
        super();
    }
    public SARequestProductDetails(boolean test) {
        super(test);
    }

//Basic
    public void start() {
        // No context string is passed here. The URL is null if SAUrls returns a malformed address.
        startConnectionWithRequestAndContext(getBKUrl(), null);
    }
    public void cancel() {
        cancelConnection();
    }

    protected void processResponseDataFromContext(String responseString, String context) {
        try {
            // Parsing only happens when a delegate is set; with no delegate the response is
            // dropped without a log.
            if (getDelegate() != null) {
                SAResponseProductsDetails response = parsedBKProductDetailsFromResponseString(responseString);
                // A null result means checkServerStatus flagged the reply. The throw routes it
                // into the catch below, so the delegate gets a failure carrying this message.
                if (response == null)
                    throw new Exception("Cant get response for Request Details");
                else
                    getDelegate().requestDidFinish(this, response);
            }
        } catch (Exception e) {
            Log.v("LRT", "SARequestProductDetails -> processResponseData -> Exception: \r\n" + e.getMessage());
            if (getDelegate() != null) {
                // The exception message may be null, for example for the NullPointerException
                // raised when "details" or "info" is missing.
                getDelegate().requestDidFailWithError(this, new Error(e.getMessage()));
            }
        }
    }
    protected void connectionDidFailForContext(String context, Error error) {
        if (getDelegate() != null) {
            getDelegate().requestDidFailWithError(this, error);
        }
    }

//Json to send
    public String getRequestData() {
        JsonObject jsonRoot = new JsonObject();
        fillWithProperties(jsonRoot);
        JsonArray jArray;

        //--identifiers--
        if (_productIdentifiers != null && _productIdentifiers.length > 0) {
            jArray = new JsonArray();
            for (String pid : _productIdentifiers) {
                jArray.add(new JsonPrimitive(pid));
            }
            // For example, identifiers {"a","b"} become "id":["a","b"].
            jsonRoot.add("id", jArray);
        }
        //--language--
        if (_language != null) {
            String value = _language;
            jsonRoot.addProperty("l", value);
        }

        String result = null;
        try {
            // If serialization throws, the body is null.
            result = new Gson().toJson(jsonRoot);
        }
        catch (Exception e) {
            result = null;
        }

        return result;
    }
    //parse response, build response object
    SAResponseProductsDetails parsedBKProductDetailsFromResponseString(String response) throws Exception {

        Log.v("LRT", "SARequestProductDetails Response: \r\n" + response);

        JsonParser jsonParser = new JsonParser();
        JsonObject jsonRoot = null;
        // A top-level array or primitive fails the cast to JsonObject and is handled like
        // unparsable text.
        try { jsonRoot = (JsonObject) jsonParser.parse(response); }
        catch (Exception e) { jsonRoot = null; }
        if (jsonRoot == null) {
            Log.v("LRT", "SARequestProductDetails -> newParsedBKProductDetailsFromResponseString -> Failed parse json");
            throw new Exception("Cant parse response json");
        }

        //Test !!! error
        if (checkServerStatus(jsonRoot))
            return null;

        //Do Work
        JsonPrimitive jPrim;
        String context = null;

        // "o" echoes a context value back from the server; it is stored on the response and may be
        // null.
        jPrim = jsonRoot.getAsJsonPrimitive("o");
        context = jPrim != null ? jPrim.getAsString() : null;
        checkUserStatus(jsonRoot, true, true);

        //Get Details
        JsonArray jArrayDetails = jsonRoot.getAsJsonArray("details");
        // The reply must carry a "details" array. Without one, size() throws, and
        // processResponseDataFromContext reports that as a failure.
        ArrayList<SAProductDetails> productDetailsItems = new ArrayList<SAProductDetails>(jArrayDetails.size());
        SAProductDetails productDetails;
        String productId;
        for (JsonElement detailsElement : jArrayDetails) {

            // Exact class check: nulls, primitives and arrays inside "details" are skipped.
            if (detailsElement.getClass() != JsonObject.class)
                continue;

            JsonObject detailsJson = (JsonObject) detailsElement;
            jPrim = detailsJson.getAsJsonPrimitive("id");
            // Entries without an "id" are skipped, so the result can hold fewer products than
            // "details" has entries.
            if (jPrim == null)//blank
                continue;
            productId = jPrim.getAsString();

            //--create product--
            productDetails = new SAProductDetails(productId);
            // Each entry needs an "info" array. Every object in it is applied in turn to the same
            // product.
            JsonArray jArrayInfo = detailsJson.getAsJsonArray("info");
            for (JsonElement infoElement : jArrayInfo) {

                if (infoElement.getClass() != JsonObject.class)
                    continue;

                SARequestProductDetailsInfoParser.fillProductWithInfo(productDetails, (JsonObject) infoElement);
            }

            productDetailsItems.add(productDetails);
        }

        // Products keep the order of the "details" array.
        SAResponseProductsDetails productDetailsResponse = new SAResponseProductsDetails(productDetailsItems);
        productDetailsResponse.setContext(context);
        productDetailsResponse.setTest(isTest());
        // The base class reads any further shared fields from the root object.
        fillResponseWithJson(productDetailsResponse, jsonRoot);


        return productDetailsResponse;
    }


//Url
    private URL getBKUrl() {
        // Returns null, after printing the stack trace, when the configured address is not a valid
        // URL.
        URL url = null;
        String sUrl = SAUrls.requestProductDetails();
        try {
            url = new URL(sUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            url = null;
        }
        return url;
    }


}
