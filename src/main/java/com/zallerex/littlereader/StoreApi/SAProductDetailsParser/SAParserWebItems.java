/*
 * Collects (title, link) pairs from the nested arrays of a "web" record's "d" field and sets them
 * as the product's web items.
 */
package com.zallerex.littlereader.StoreApi.SAProductDetailsParser;

import android.util.Pair;

import com.zallerex.littlereader.StoreApi.SAProductDetails;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;

public class SAParserWebItems implements ISAProductDetailsInfoParser{
    @Override
    public boolean fillWithInfo(SAProductDetails product, JsonObject data) {

        JsonArray s = data.getAsJsonArray("d");

        // Even when "d" is absent or empty, the product gets an empty list instead of keeping old
        // items, though false is returned.
        if(s == null || s.size() == 0){
            product.setWebItems(new ArrayList<Pair<String, String>>());
            return false;
        }

        ArrayList<Pair<String,String>> webItems = new ArrayList();

        // s - object, list
        for(JsonElement e: s){
            // Only arrays directly under "d" are searched; objects placed at the top level of "d"
            // are skipped.
            if(e.getClass() != JsonArray.class){
                continue;
            }
            JsonArray array = (JsonArray)e;
            for(JsonElement arrayElement: array){

                if(arrayElement.getClass() != JsonObject.class){
                    continue;
                }

                JsonObject object = (JsonObject)arrayElement;

                JsonPrimitive pName = object.getAsJsonPrimitive("title");
                JsonPrimitive pLink = object.getAsJsonPrimitive("link");

                String name = null;
                String link = null;

                if(pName != null){
                    name = pName.getAsString();
                }

                if(pLink != null){
                    link = pLink.getAsString();
                }

                // Only the title is required: {"title": "", "link": "x"} adds nothing, while
                // {"title": "Site"} adds ("Site", null).
                if(name == null || name.length() <= 0){
                    continue;
                }

                webItems.add(new Pair(name, link));
            }
        }

        product.setWebItems(webItems);

        return true;
    }

    @Override
    public String getKey() {
        return "web";
    }
}
