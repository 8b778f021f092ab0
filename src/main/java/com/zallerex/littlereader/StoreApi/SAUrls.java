/*
 * Chooses the endpoint URL for each store-API call. Most calls pick a test or live endpoint from a
 * settings flag. Every URL then passes through onServer, which can redirect it to a server base
 * URL taken from the extended settings.
 */
package com.zallerex.littlereader.StoreApi;

import com.zallerex.littlereader.help_classes.SettingsHelper;

/**
 * Store api urls
 */
public class SAUrls
{
    /**
     * With the server base URL setting filled in, the URL's scheme and host (and port) are replaced
     * by it and the path is kept.
     */
    public static String onServer(String url) {
        // The settings are read on every call, so a changed server setting takes effect at the
        // next URL lookup.
        String server = SettingsHelper.getSettingsExtended().getExtServerUrl();
        if (server == null || server.isEmpty())
            return url;
        // The search for the path begins after the scheme separator. If there is no "://", indexOf
        // gives -1, so the search starts at index 2.
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        // Trailing slashes on the setting are removed so the kept path adds exactly one. For
        // example, a setting ending in "//" plus a path "/iLR/store/v1/checkReceipt" gives the
        // base followed by that path. A URL with no path yields the bare base.
        return server.replaceAll("/+$", "") + (pathStart < 0 ? "" : url.substring(pathStart));
    }

    private static boolean isNeedTestApi() {
        return SettingsHelper.getSettingsExtended().isExtSetUseBataApi();
    }

	public static String requestProducts() {

		// The test variants use a different host and add an ".api" suffix to the same path.
		if(isNeedTestApi())
			return onServer("http://af.store-api.example/iLR/store/v1/getproducts.api");
		else
			return onServer("http://api.store-api.example/iLR/store/v1/getproducts");
	}

	public static String requestDownloadResult()
	{
        if(isNeedTestApi())
			return onServer("http://af.store-api.example/iLR/store/v1/downloadResult.api");
		else
			return onServer("http://api.store-api.example/iLR/store/v1/downloadResult");
	}

	public static String requestProductDetails()
	{
        if(isNeedTestApi())
			return onServer("http://af.store-api.example/iLR/store/v1/productDetails.api");
		else
			return onServer("http://api.store-api.example/iLR/store/v1/productDetails");
	}

	public static String requestPurchasedContent() {
		if(isNeedTestApi()) {
			return onServer("http://af.store-api.example/iLR/store/v1/checkReceipt.api");
		}else {
			return onServer("http://api.store-api.example/iLR/store/v1/checkReceipt");
		}
	}

	public static String requestCheckAffiliate() {
		if( isNeedTestApi()) {
			return onServer("http://af.store-api.example/iLR/store/v1/checkAffiliate.api");
		}else {
			return onServer("http://api.store-api.example/iLR/store/v1/checkAffiliate");
		}
	}
	
	public static String requestAssociateProducts()
	{
		if(isNeedTestApi()) {
			return onServer("http://af.store-api.example/iLR/store/v1/associateProducts.api");
		}else {
			return onServer("http://api.store-api.example/iLR/store/v1/associateProducts");
		}
	}

	/**
	 * News and user auth have no test variant; only onServer can change them.
	 */
	public static String requestNews()
	{
		return onServer("http://www.store-api.example/announcement_thread2_api.php");
	}

	public static String requestUserAuth()
	{
		return onServer("https://user.store-api.example/api/auth.php");
	}
}
