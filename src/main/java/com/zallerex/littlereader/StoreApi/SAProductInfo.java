/*
 * Holds a product's localized title, description and price; all three are set once in the
 * constructor, and no setters exist.
 */
package com.zallerex.littlereader.StoreApi;

import java.math.BigDecimal;

public class SAProductInfo implements ISAProductInfoInterface {
    String  _localizedDescription;
    String _localizedTitle;

    BigDecimal _price;
    public String getLocalizedDescription() {
        return _localizedDescription;
    }
    public String getLocalizedTitle() {
        return _localizedTitle;
    }
    public BigDecimal getPrice() {return  _price;}

    public SAProductInfo(String localizedTitle, String localizedDescription, BigDecimal price){
        _localizedDescription =  localizedDescription;
        _localizedTitle = localizedTitle;
        _price = price;
    }

    @Override
    public String toString() {
        // toPlainString prints the price without exponent notation, so a BigDecimal of 1E+1 shows
        // as 10; a null price makes this throw NullPointerException.
        return String.format("SAProductInfo:{title=%s,description=%s,price=%s",
                _localizedTitle,
                _localizedDescription,
                _price.toPlainString()
        );
    }
}
