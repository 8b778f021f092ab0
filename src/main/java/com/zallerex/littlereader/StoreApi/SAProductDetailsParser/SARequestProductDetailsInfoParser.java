/*
 * Dispatches one JSON record to the parser registered for its "t" value, so each record fills one
 * slice of a product's details. A static registry, built once at class load, maps each parser's
 * own key to a single shared instance. Records with no "t" or an unknown key are ignored with
 * false; otherwise the chosen parser's result is returned.
 */
package com.zallerex.littlereader.StoreApi.SAProductDetailsParser;

import com.zallerex.littlereader.StoreApi.SAProductDetails;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;

/**
 * Fill product with info
 */
public class SARequestProductDetailsInfoParser {

    /**
     * Keys come from getKey, so a duplicate key would replace the earlier entry; instances are
     * shared by all calls and keep no per-product state.
     */
    static HashMap<String, ISAProductDetailsInfoParser> _parsers = new HashMap<>();

    static{

        SAParserCountOfAudio p1 = new SAParserCountOfAudio();
        _parsers.put(p1.getKey(), p1);


        SAParserCountOfPAudio p11 = new SAParserCountOfPAudio();
        _parsers.put(p11.getKey(), p11);

        SAParserCountOfPictures p2 = new SAParserCountOfPictures();
        _parsers.put(p2.getKey(), p2);

        SAParserCountOfVideo p3 = new SAParserCountOfVideo();
        _parsers.put(p3.getKey(), p3);

        SAParserCountOfWords p4 = new SAParserCountOfWords();
        _parsers.put(p4.getKey(), p4);


        SAParserPreview p5 = new SAParserPreview();
        _parsers.put(p5.getKey(), p5);

        SAParserPreviewAdv p6 = new SAParserPreviewAdv();
        _parsers.put(p6.getKey(), p6);

        SAParserWebItems p7 = new SAParserWebItems();
        _parsers.put(p7.getKey(), p7);

        SAParserWords p8 = new SAParserWords();
        _parsers.put(p8.getKey(), p8);
    }

    /**
     *
     * @param product - filling product
     * @param productInfo - parsed json with product info
     * throws NullPointerException if product info - NULL! :)
     * @return status of parsing progress
     */
    public static boolean fillProductWithInfo(SAProductDetails product, JsonObject productInfo){

        // Example: {"t": "cv", "d": 3} selects the video-count parser, which sets 3 videos and
        // returns true.
        JsonPrimitive k = productInfo.getAsJsonPrimitive("t");
        if(k == null){
            return false;
        }

        String key = k.getAsString();
        ISAProductDetailsInfoParser parser = _parsers.get(key);

        if(parser == null){
            return false;
        }

        return parser.fillWithInfo(product, productInfo);
    }

}
