/*
 * Holds the fields every store-API response shares: a context string, a test flag, a token, and
 * the server status and its display texts. Parsers fill these through the setters after building a
 * concrete subclass.
 */
package com.zallerex.littlereader.StoreApi;

/**
 * Store api response entity base
 */
public class SAResponseBase
{
	private String _context;
	public String getContext()
	{
		return _context;
	}

	public void setContext(String value)
	{
		_context = value;
	}

	private boolean _isTest;
	public boolean isTest()
	{
		return _isTest;
	}

	public void setTest(boolean value)
	{
		_isTest = value;
	}

	/**
	 * Defaults to OK, so a response whose parser never sets a status reads as OK.
	 */
	private StoreCommon.EServerStatus _serverStatus = StoreCommon.EServerStatus.OK;
	public StoreCommon.EServerStatus getServerStatus()
	{
		return _serverStatus;
	}


	/**
	 * Protected so subclasses such as SAResponsePurchasedContent can set it directly in their
	 * constructors.
	 */
	protected String _token;
	public String getToken() {
		return _token;
	}

	public void setToken(String token) {
		_token = token;
	}

	public void setServerStatus(StoreCommon.EServerStatus value)
	{
		_serverStatus = value;
	}

	private String _serverMessage;
	public String getServerMessage()
	{
		return _serverMessage;
	}

	public void setServerMessage(String value)
	{
		_serverMessage = value;
	}

	private String _serverStatusHeader;
	public String getServerStatusHeader()
	{
		return _serverStatusHeader;
	}

	public void setServerStatusHeader(String value)
	{
		_serverStatusHeader = value;
	}

	private String _serverStatusDetails;
	public String getServerStatusDetails()
	{
		return _serverStatusDetails;
	}
	public void setServerStatusDetails(String value)
	{
		_serverStatusDetails = value;
	}

	private String _serverStatusButtonText;
	public String getServerStatusButtonText()
	{
		return _serverStatusButtonText;
	}

	public void setServerStatusButtonText(String value)
	{
		_serverStatusButtonText = value;
	}

	private String _serverStatusUrl;
	public String getServerStatusUrl()
	{
		return _serverStatusUrl;
	}
	public void setServerStatusUrl(String value)
	{
		_serverStatusUrl = value;
	}


	/**
	 * Defaults to Default until a parser sets a button status.
	 */
	private StoreCommon.EServerButtonStatus _serverStatusButton = StoreCommon.EServerButtonStatus.Default;

	public StoreCommon.EServerButtonStatus getServerStatusButton() {
		return _serverStatusButton;
	}

	public void setServerStatusButton(StoreCommon.EServerButtonStatus value) {
		_serverStatusButton = value;
	}
}
