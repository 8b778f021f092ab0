/*
 * Builds the product's advanced screenshot list from a "prevAdv" record: each inner array of "d"
 * becomes one screenshot whose fields are set by the typed {"t", "d"} objects it holds. Unlike the
 * plain preview parser, it replaces any list already on the product.
 */
package com.zallerex.littlereader.StoreApi.SAProductDetailsParser;

import com.zallerex.littlereader.StoreApi.SAProductDetails;
import com.zallerex.littlereader.StoreApi.SAProductDetailsScreenShot;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;

public class SAParserPreviewAdv implements ISAProductDetailsInfoParser{
    @Override
    public boolean fillWithInfo(SAProductDetails product, JsonObject data) {

        JsonArray s = data.getAsJsonArray("d");

        if(s == null || s.size() == 0){
            return false;
        }

        ArrayList<SAProductDetailsScreenShot> sUrl = new ArrayList<>();

        // s - object, list
        for(JsonElement e: s){
            // Non-array elements of "d" produce no screenshot, but an inner array with no usable
            // objects still adds an empty screenshot.
            if(e.getClass() != JsonArray.class){
                continue;
            }

            JsonArray imgElement = (JsonArray) e;

            SAProductDetailsScreenShot newScreenShot = new SAProductDetailsScreenShot();

            for(JsonElement f: imgElement){

                if(f.getClass() != JsonObject.class){
                    continue;
                }

                JsonObject imgFieldData = (JsonObject) f;

                /*
                How adv data looks like:
                [
                    { "t": "t", "d": 0 }, //обложка
                    { "t": "img", "d": "<image url>" }
                ],
                [
                    { "t": "t", "d": 0 }, //активность
                    { "t": "img", "d": "<image url>" }
                ]
                 */


                JsonPrimitive pDataType = imgFieldData.getAsJsonPrimitive("t");
                // Every object must carry "t"; without it pDataType is null and this line throws
                // NullPointerException.
                String dType = pDataType.getAsString();

                // Type names match case-insensitively and unknown types are ignored; a repeated
                // type overwrites the earlier value, so two "img" entries keep the second URL.
                if(dType.equalsIgnoreCase("t")){
                    newScreenShot.setType(imgFieldData.getAsJsonPrimitive("d").getAsInt());
                }else
                if(dType.equalsIgnoreCase("video")){
                    newScreenShot.setVideoLink(imgFieldData.getAsJsonPrimitive("d").getAsString());
                }else
                if(dType.equalsIgnoreCase("img")){
                    newScreenShot.setImageLink(imgFieldData.getAsJsonPrimitive("d").getAsString());
                }


            }

            sUrl.add(newScreenShot);
        }

        product.setScreenShotsUrlsAdv(sUrl);

        return true;
    }

    @Override
    public String getKey() {
        return "prevAdv";
    }
}
