/*
 * Read-only access to a store product's localized title, description and price.
 */
package com.zallerex.littlereader.StoreApi;

import java.math.BigDecimal;

public interface ISAProductInfoInterface
{
	String getLocalizedTitle();


	String getLocalizedDescription();


	BigDecimal getPrice();
}
