/*
 * Builds the JSON body of a user-auth request, sends it to the auth endpoint, and turns the reply
 * into an SAResponseUserAuth for the delegate. start() opens the connection, and the base class
 * later calls processResponseDataFromContext or connectionDidFailForContext. The parser reports
 * its own failures to the delegate and returns null, so the caller only sends success when a
 * response object comes back. The delegate must be set before the reply arrives or the reply is
 * dropped.
 */
package com.zallerex.littlereader.StoreApi;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Request user auth
 *
 */
public class SARequestUserAuth extends SARequestBase
{
	int _impersonateState;
	@Override
	public int getImpersonateState()
	{
		return _impersonateState;
	}
	@Override
	public void setImpersonateState(int value)
	{
		_impersonateState = value;
	}

	String _impersonateUserId;
	public String getImpersonateUserId()
	{
		return _impersonateUserId;
	}
	public void setImpersonateUserId(String value)
	{
		_impersonateUserId = value;
	}

	String _passwordHash;
	public String getPasswordHash()
	{
		return _passwordHash;
	}
	public void setPasswordHash(String value)
	{
		_passwordHash = value;
	}

	String _userEmail;
	public String getUserEmail()
	{
		return _userEmail;
	}
	public void setUserEmail(String value)
	{
		_userEmail = value;
	}

	@Override
	public void cancel() {
		cancelConnection();
	}

	/**
	 * Constructor
	 *
	 */
	public SARequestUserAuth()
	{
		super();
	}

	/**
	 * Constructor
	 *
	 * @param isTest
	 */
	public SARequestUserAuth(boolean isTest)
	{
		super(isTest);
	}

	@Override
	public void start()
	{
		// The context is null because this request has a single reply. getBKUrl returns null when
		// the configured URL is malformed, and that null is passed on as is.
		startConnectionWithRequestAndContext(getBKUrl(), null);
	}

	@Override
	protected void processResponseDataFromContext(String data, String context)
	{

		try
		{
			// A missing delegate is raised as an exception so the catch block logs it; the catch
			// then skips the callback because the delegate is still null.
			if (getDelegate() == null)
				throw new Exception("Cant get response for UserAuth");

			SAResponseUserAuth res = parsedBKUserAuthFromResponseString(data);
			// A null result means the parser already reported a failure, or checkServerStatus
			// returned true, so no finish callback is sent.
			if (res != null)
			{
				getDelegate().requestDidFinish(this, res);
			}
		} catch (Exception e)
		{
			// This also catches exceptions thrown inside the delegate's requestDidFinish, which
			// are then reported back as a failure.
			Log.v("LRT", "SARequestUserAuth -> processResponseData->exception with message:\r\n" + e.getMessage());
			if (getDelegate() != null)
				getDelegate().requestDidFailWithError(this, new Error("SARequestUserAuth -> processResponseData->exception with message:\r\n" + e.getMessage()));
		}
	}

	@Override
	protected void connectionDidFailForContext(String context, Error error)
	{
		if (getDelegate() != null)
			getDelegate().requestDidFailWithError(this, error);
	}

	/**
	 * Generate text request
	 */
	@Override
	public String getRequestData()
	{
		JsonObject jo = new JsonObject();
		// add base props
		super.fillWithProperties(jo);

		// A null or empty email is left out of the JSON entirely rather than sent as an empty
		// string; the hash below follows the same rule.
		if (_userEmail != null && _userEmail.length() != 0)
			jo.addProperty("email", _userEmail);

		if (_passwordHash != null && _passwordHash.length() != 0)
			jo.addProperty("hash", _passwordHash);

        // The version field is always 1 and is written after the optional fields.
        jo.addProperty("ver", 1);

		try
		{
			Gson gson = new Gson();
			// If serialization throws, null is returned in place of a body.
			return gson.toJson(jo);

		} catch (Exception e)
		{
			return null;
		}
	}

	// ------------------
	// Private methods
	// ------------------

	private URL getBKUrl()
	{
		// The URL may have its scheme and host replaced by the server setting in SAUrls.onServer.
		String url = SAUrls.requestUserAuth();
		try {
			return new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return null;
	}

	private SAResponseUserAuth parsedBKUserAuthFromResponseString(String responseString)
	{
		Log.v("LRT", "SARequestUserAuth Response:\r\n" + responseString);
		JsonObject jo = null;
		try
		{
			// The cast throws when the top-level JSON is an array or primitive; that case and any
			// parse error both leave jo null.
			jo = (JsonObject) new JsonParser().parse(responseString);
		} catch (Exception e)
		{
			jo = null;
		}

		// Check json
		if (jo == null)
		{
			Log.v("LRT", "SARequestPurchasedContent -> newParsedBKPurchasedContentFromResponseString -> Failed parse json");
			if (getDelegate() != null)
				getDelegate().requestDidFailWithError(this, new UnknownError("Cant parse response json"));
			return null;
		}

		// Check server status
		if (checkServerStatus(jo))
			return null;

		// get params
		JsonPrimitive o = jo.getAsJsonPrimitive("o");
		// The value of "o" becomes the response context. Gson's getAsJsonPrimitive throws if the
		// field holds an object, and processResponseDataFromContext catches that.
		String object = o != null ? o.getAsString() : null;
		// A missing status stays 0, so it is treated as success and the user fields are read.
		int status = 0;
		JsonPrimitive pStatus = jo.getAsJsonPrimitive("status");
		if (pStatus != null)
			status = pStatus.getAsInt();

		String userName = null;
		String userId = null;
		String affiliateCode = null;
		// User fields are read only for status 0; for example, status 2 yields null name, id and
		// affiliate code.
		if (status == 0)
		{

			JsonPrimitive pUserName = jo.getAsJsonPrimitive("userName");
			userName = pUserName != null ? pUserName.getAsString() : null;
			JsonPrimitive pUserId = jo.getAsJsonPrimitive("userID");
			userId =  pUserId != null ? pUserId.getAsString(): null;
			JsonPrimitive pUserAffiliate = jo.getAsJsonPrimitive("userAffiliate");
			affiliateCode = pUserAffiliate != null ? pUserAffiliate.getAsString() : null;

		}

		SAResponseUserAuth resp = new SAResponseUserAuth(affiliateCode, status, userId, userName);
		resp.setContext(object);
		// The test flag is copied from this request so callers can tell test replies from live
		// ones.
		resp.setTest(isTest());
		return resp;
	}

}
