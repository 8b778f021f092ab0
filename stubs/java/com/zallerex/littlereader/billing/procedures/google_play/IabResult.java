// Stand-in for the Google Play in-app billing helper's result (IabResult): a response code with a message,
// and the sku the result is about when there is one.
package com.zallerex.littlereader.billing.procedures.google_play;

public class IabResult
{
	private final int _response;
	private final String _message;
	private final String _sku;

	public IabResult(int response, String message)
	{
		this(response, message, null);
	}

	public IabResult(int response, String message, String sku)
	{
		_response = response;
		// Kept as given; the billing sample's IabResult appends the response's description.
		_message = message;
		_sku = sku;
	}

	public int getResponse()
	{
		return _response;
	}

	public String getMessage()
	{
		return _message;
	}

	public String getSku()
	{
		return _sku;
	}

	public boolean isSuccess()
	{
		return _response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}
}
