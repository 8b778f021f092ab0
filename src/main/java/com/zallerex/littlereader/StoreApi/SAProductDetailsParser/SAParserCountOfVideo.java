/*
 * Copies the integer under "d" of a record keyed "cv" into the product's video count and reports
 * whether a value was found.
 */
package com.zallerex.littlereader.StoreApi.SAProductDetailsParser;

import com.zallerex.littlereader.StoreApi.SAProductDetails;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class SAParserCountOfVideo implements ISAProductDetailsInfoParser{
    @Override
    public boolean fillWithInfo(SAProductDetails product, JsonObject data) {

        JsonPrimitive count = data.getAsJsonPrimitive("d");

        // Without "d" the product is left unchanged and false is returned; a non-numeric "d" makes
        // getAsInt throw.
        if(count == null){
            return false;
        }

        product.setCountOfVideos(count.getAsInt());

        return true;
    }

    @Override
    public String getKey() {
        return "cv";
    }
}
