/*
 * Holds one product's price, id, title, description and currency code as strings, built either by
 * the constructor or by fromJson, which reads them from a JSON object under the key constants
 * below; the getters only read these fields.
 */
package com.zallerex.littlereader.billing.procedures.google_play;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingProduct {
    /**
     * Key names that fromJson looks up in the JSON object.
     */
    private final static String TProductId = "productId";
    private final static String TProductPrice = "price";
    private final static String TProductPriceCode = "price_currency_code";
    private final static String TProductTitle = "title";
    private final static String TProductDescription = "description";
    private String _productId;
    private String _price;
    private String _priceCode;
    private String _title;
    private String _description;
    public String getPrice()
    {
        return _price;
    }
    public String getProductId()
    {
        return _productId;
    }
    public String getTitle()
    {
        return _title;
    }
    public String getDescription()
    {
        return _description;
    }
    public String getPriceCode() {
        return _priceCode;
    }
    /**
     * Price comes before productId, so swapping the two compiles silently because all five
     * parameters are String.
     */
    public BillingProduct(String price, String productId, String title, String description, String priceCode)
    {
        _price = price;
        _productId = productId;
        _title = title;
        _description = description;
        _priceCode = priceCode;
    }

    /**
     * Every key must be present, since getString throws JSONException for a missing key, and
     * malformed JSON fails earlier in the JSONObject constructor.
     */
    public static BillingProduct fromJson(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        return new BillingProduct(obj.getString(TProductPrice), obj.getString(TProductId), obj.getString(TProductTitle), obj.getString(TProductDescription), obj.getString(TProductPriceCode));
    }
}
