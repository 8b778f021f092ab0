package com.zallerex.littlereader.StoreApi;

import com.zallerex.littlereader.help_classes.SettingsHelper;

/**
 * Store api urls
 */
public class SAUrls
{
    private static boolean isNeedTestApi() {
        return SettingsHelper.getSettingsExtended().isExtSetUseBataApi();
    }

	public static String requestProducts() {

		if(isNeedTestApi())
			return "http://af.store-api.example/iLR/store/v1/getproducts.api";
		else
			return "http://api.store-api.example/iLR/store/v1/getproducts";
	}

	public static String requestDownloadResult()
	{
        if(isNeedTestApi())
			return "http://af.store-api.example/iLR/store/v1/downloadResult.api";
		else
			return "http://api.store-api.example/iLR/store/v1/downloadResult";
	}

	public static String requestProductDetails()
	{
        if(isNeedTestApi())
			return "http://af.store-api.example/iLR/store/v1/productDetails.api";
		else
			return "http://api.store-api.example/iLR/store/v1/productDetails";
	}

	public static String requestPurchasedContent() {
		if(isNeedTestApi()) {
			return "http://af.store-api.example/iLR/store/v1/checkReceipt.api";
		}else {
			return "http://api.store-api.example/iLR/store/v1/checkReceipt";
		}
	}

	public static String requestCheckAffiliate() {
		if( isNeedTestApi()) {
			return "http://af.store-api.example/iLR/store/v1/checkAffiliate.api";
		}else {
			return "http://api.store-api.example/iLR/store/v1/checkAffiliate";
		}
	}
	
	public static String requestAssociateProducts()
	{
		if(isNeedTestApi()) {
			return "http://af.store-api.example/iLR/store/v1/associateProducts.api";
		}else {
			return "http://api.store-api.example/iLR/store/v1/associateProducts";
		}
	}

	public static String requestNews()
	{
		return "http://www.store-api.example/announcement_thread2_api.php";
	}

	public static String requestUserAuth()
	{
		return "https://user.store-api.example/api/auth.php";
	}
}
