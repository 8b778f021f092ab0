// Stand-in for the Google Play in-app billing helper's purchase record (Purchase): an owned sku and its
// purchase token.
package com.zallerex.littlereader.billing.procedures.google_play;

public class Purchase
{
	private final String _sku;
	private final String _token;

	public Purchase(String sku, String token)
	{
		_sku = sku;
		_token = token;
	}

	public String getSku()
	{
		return _sku;
	}

	public String getToken()
	{
		return _token;
	}
}
