/*
 * Result of a user-auth request, with fields fixed at construction and no setters. The parser
 * fills the name, id and affiliate code only when status is 0.
 */
package com.zallerex.littlereader.StoreApi;

/**
 * Store api response entity user auth
 *
 */
public class SAResponseUserAuth extends SAResponseBase
{
	String _affiliateCode;
	public String getAffiliateCode()
	{
		return _affiliateCode;
	}

	int _status;
	public int getStatus()
	{
		return _status;
	}

	String _userId;
	public String getUserId()
	{
		return _userId;
	}

	String _userName;
	public String getUserName()
	{
		return _userName;
	}

	/**
	 * The parameters come in a different order from the parser's reads: affiliate, status, id,
	 * name.
	 */
	public SAResponseUserAuth(String affiliateCode, int status, String userId, String userName)
	{
		super();
		_affiliateCode = affiliateCode;
		_status = status;
		_userId = userId;
		_userName = userName;
	}
}
