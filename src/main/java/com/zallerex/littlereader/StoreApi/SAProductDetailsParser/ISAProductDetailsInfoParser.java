package com.zallerex.littlereader.StoreApi.SAProductDetailsParser;

import com.zallerex.littlereader.StoreApi.SAProductDetails;
import com.google.gson.JsonObject;

/**
 * Parsers that can fill Products details. Have key, that tells witch details it fills and
 * method, that fill details with info
 */
public abstract interface ISAProductDetailsInfoParser {

    /**
     *
     * @param details product to fill
     * @param data parsed json with the info
     * @return true if parser fill some info into detail
     */
    public abstract boolean fillWithInfo(SAProductDetails details, JsonObject data);

    /**
     * The returned key must match the "t" value of an info block; the dispatcher registers each
     * parser under it, so two parsers with one key replace each other.
     */
    public abstract String getKey();
}
