/*
 * Turns the "d" array of a "prev" record into the product's list of screenshot URL strings,
 * keeping only primitive elements.
 */
package com.zallerex.littlereader.StoreApi.SAProductDetailsParser;

import com.zallerex.littlereader.StoreApi.SAProductDetails;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;

public class SAParserPreview implements ISAProductDetailsInfoParser{
    @Override
    public boolean fillWithInfo(SAProductDetails product, JsonObject data) {

        JsonArray s = data.getAsJsonArray("d");

        if(s == null || s.size() == 0){
            return false;
        }

        // A non-empty list already on the product is kept unchanged, and the call still reports
        // success.
        if(product.getScreenShotsUrls() != null && product.getScreenShotsUrls().size() != 0){
            return true;
        }

        ArrayList<String> sUrl = new ArrayList<>();

        // s - object, list
        for(JsonElement e: s){
            // The exact class test drops nulls, objects and nested arrays, so ["a", {}, "b"]
            // yields ["a", "b"].
            if(e.getClass() != JsonPrimitive.class){
                continue;
            }
            sUrl.add(((JsonPrimitive)e).getAsString());
        }

        product.setScreenShotsUrls(sUrl);

        return true;
    }

    @Override
    public String getKey() {
        return "prev";
    }
}
