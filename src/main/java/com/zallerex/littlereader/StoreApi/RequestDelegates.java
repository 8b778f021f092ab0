/*
 * Callback interfaces for store requests: finish, error and server-stop for any request, plus
 * product-list delivery.
 */
package com.zallerex.littlereader.StoreApi;

public class RequestDelegates
{

	
	interface ISARequestBaseDelegate 
	{
	
		void requestDidFinish(SARequestBase request, SAResponseBase response);
		void requestDidFailWithError(SARequestBase request, Error error);

		void requestDidServerStop(SARequestBase request,SAResponseBase response);
	
	}
	
	/**
	 * Adds the callback that receives the products response for a products request.
	 */
	interface ISARequestProductsDelegate extends ISARequestBaseDelegate 
	{
	
		void  requestProductsDidReceiveResponse(SARequestProducts request, SAResponseProducts response);
	
	}
	
	
	

	
}
