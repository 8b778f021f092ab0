/*
 * Copies the integer under "d" of a record keyed "cw" into the product's word count and reports
 * whether a value was found.
 */
package com.zallerex.littlereader.StoreApi.SAProductDetailsParser;

import com.zallerex.littlereader.StoreApi.SAProductDetails;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class SAParserCountOfWords implements ISAProductDetailsInfoParser{
    @Override
    public boolean fillWithInfo(SAProductDetails product, JsonObject data) {

        JsonPrimitive count = data.getAsJsonPrimitive("d");

        // Without "d" nothing changes and false is returned; the "words" parser also writes this
        // count, from its list size.
        if(count == null){
            return false;
        }

        product.setCountOfWords(count.getAsInt());

        return true;
    }

    @Override
    public String getKey() {
        return "cw";
    }
}
