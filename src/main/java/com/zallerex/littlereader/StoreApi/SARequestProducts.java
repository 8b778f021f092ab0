/*
 * Fetches one page of store products from the server and turns the JSON reply into product objects
 * for the delegate. getRequestData builds a JSON string from the filter fields, and start opens
 * the connection to the products URL. Replies arrive in processResponseDataFromContext and errors
 * arrive in connectionDidFailForContext. Parsing fills the shared _bkProducts,
 * _productsModification and update fields and checks paid items against the billing inventory.
 * processSecondStep and processFinalDataOfProductsAndInvalidProducts then apply title and
 * description modifiers and deliver an SAResponseProducts. After each delivery or failure the page
 * state and context are cleared, and a cancel stops every later step.
 */
package com.zallerex.littlereader.StoreApi;

import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyCharacterMap;

import com.zallerex.littlereader.billing.BillingService;
import com.zallerex.littlereader.billing.procedures.google_play.BillingProduct;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class SARequestProducts extends SARequestBase
{
    public static final String TFirstLaunch = "Launch_Check";

    /**
     * Only cancel sets this, and this class never clears it. Every processing step checks it
     * first, so a reply that arrives after cancel is dropped without any delegate call.
     */
    protected boolean _isCanceled;

    // filters
    private int _countToReturn=-1;
    /**
     * A count of -1 and an offset of 0 both mean "not set", and neither is written into the
     * request JSON.
     */
    private int _startingFrom;
    /**
     * A filter that still holds its default here (all prices, no order, Category, General source,
     * Full response) is left out of the request JSON. Lesson type is the exception: it is sent
     * whenever it is not All, so its default NotDefined is sent.
     */
    private StoreCommon.EStorePriceType _priceType = StoreCommon.EStorePriceType.EStorePriceTypeAll;
    private StoreCommon.EStoreOrderType _orderBy = StoreCommon.EStoreOrderType.None;
    private StoreCommon.EStoreProductType _productType = StoreCommon.EStoreProductType.Category;
    private StoreCommon.EStoreSourceType _sourceType = StoreCommon.EStoreSourceType.General;
    private StoreCommon.EStoreLessonType _lessonType = StoreCommon.EStoreLessonType.NotDefined;
    private StoreCommon.EStoreProductResponseType _responseType = StoreCommon.EStoreProductResponseType.Full;
    private String[] _productIdentifiers;
    private String _language;
    private String _category;
    private String _searchQuery;
    /**
     * Offset in seconds east of UTC; it is sent as tz only when it is non-zero.
     */
    private int _timeZone;
    /**
     * These dates go out as device-local "yyyy-MM-dd HH:mm:ss" strings under the keys time, dateS
     * and dateE. A null date leaves its key out.
     */
    private Date _timePoint;
    private Date _timeFilterStart;
    private Date _timeFilterEnd;
    /**
     * When true, the request carries drestore=1.
     */
    private boolean _disableRestore;

    // context for "next page" api
    private String _bkContext;

    // first step data
    private int _bkCountOfFulfillItems;
    /**
     * Products of the current page keyed by id, kept in server order by the LinkedHashMap. The map
     * is rebuilt for every reply and set to null once a response or failure has been delivered.
     */
    private LinkedHashMap<String, SAProductMain> _bkProducts;
    /**
     * Title and description modifiers keyed by product id. An entry exists only for products whose
     * reply item set nmod or dsmod.
     */
    private HashMap<String, SAProductModifier> _productsModification;

    private Boolean _updateIsForce; // Boolean so that "not sent by server" (null) differs from false
    /**
     * checkUpdatesData fills all the update fields together. They are passed to the response only
     * when _updateIsForce is non-null.
     */
    private StoreCommon.EServerButtonStatus _updateBtnType;
    private String _updateHeader;
    private String _updateMessage;
    private String _updateBtnTxt;
    private String _updateUrl;
    private String _updateDetails;

    public SARequestProducts()
    {
    }
    public SARequestProducts(boolean loadLatestResponseFromCache)
    {
        super(loadLatestResponseFromCache);
    }

    @Override
    public void fillKnownParameters()
    {
        super.fillKnownParameters();

        // Default page size of 12 items, sent as c.
        this._countToReturn = 12;
        this._responseType = StoreCommon.EStoreProductResponseType.Full;
        this._productType = StoreCommon.EStoreProductType.Category;
        // getRawOffset is in milliseconds and leaves out daylight saving. Dividing by 1000 gives
        // seconds, so UTC+5:30 gives 19800000 ms and tz 19800.
        this._timeZone = TimeZone.getDefault().getRawOffset() / 1000;
    }

    @Override
    public void start()
    {
        // No context string goes with this request. getBKUrl returns null if the configured URL is
        // malformed.
        this.startConnectionWithRequestAndContext(getBKUrl(), null);
    }

    public void cancel()
    {
        // The flag is set before the connection is cancelled, so the callbacks ignore a reply that
        // is already on its way.
        this._isCanceled = true;
        this.cancelConnection();
    }

    @Override
    public void processResponseDataFromContext(String responseString, String context)
    {
        if (_isCanceled)
        {
            return;
        }

        try
        {
            // pagination support
            if (_bkProducts != null)
            {
                // Drops the products of a previous page so the new reply never merges with them;
                // parsing then creates a fresh map.
                _bkProducts = null;
            }

            // False means the parser stopped early, either on null JSON or on a status check that
            // returned true. Processing then ends without building a response here.
            if (!parseAndSaveBkProductsFromResponseString(responseString))
            {
                return;
            }

            this.processSecondStep();
        }
        catch (Exception ex)
        {
            // Any exception from parsing lands here, including a missing required key, a
            // non-object root or a missing product id. The page state is cleared, and the
            // delegate, if any, gets an InternalError carrying the message.
            Log.w("LRT", "SARequestProducts -> processResponseData -> Exception: " + ex.getMessage());

            _bkProducts = null;
            _bkContext = null;

            if (super.getDelegate() != null)
            {
                super.getDelegate().requestDidFailWithError(this, new InternalError(ex.getMessage()));
            }
        }
    }

    private void processSecondStep()
    {
        if (_isCanceled)
        {
            return;
        }

        // if everything is ok - go to next step of product procession
        ArrayList<SAProductMain> validProducts = new ArrayList<>(_bkProducts.values());
        // Every parsed product counts as valid on this path, including paid ones marked
        // UnAvailable, so the invalid list is always empty here.
        ArrayList<SAProductMain> invalidProducts = new ArrayList<>();

        this.processFinalDataOfProductsAndInvalidProducts(validProducts, invalidProducts);
    }

    private void processSecondStepTest()
    {
        if (_isCanceled)
        {
            return;
        }

        ArrayList<SAProductMain> validProducts = new ArrayList<>();
        ArrayList<SAProductMain> invalidProducts = new ArrayList<>();

        for (SAProductMain product : _bkProducts.values())
        {
            if (product.getPriceType() == StoreCommon.EStorePriceType.EStorePriceTypePaid)
            {
                // make sure product is invalid
                product.setInfo(new SAProductInfo(product.getProductId(), "Unavailable", BigDecimal.valueOf(1)));
                product.setState(StoreCommon.EProductState.UnAvailable);
            }
            validProducts.add(product);
        }

        this.processFinalDataOfProductsAndInvalidProducts(validProducts, invalidProducts);
    }

    void processFinalDataOfProductsAndInvalidProducts(ArrayList<SAProductMain> validProducts, ArrayList<SAProductMain> invalidProducts)
    {
        if (_isCanceled)
        {
            return;
        }

        // Without a delegate nothing is built or sent, but the page state below is still cleared.
        if (this.getDelegate() != null)
        {
            // Modifier errors are swallowed. An exception stops the rest of that loop but never
            // blocks the response.
            try { 
                for (SAProductMain modifiedProduct : validProducts)
                {
                    this.checkModifierForProduct(modifiedProduct);
                }
            } catch (Exception ex) {
            }
            try {

                for (SAProductMain modifiedProduct : invalidProducts)
                {
                    this.checkModifierForProduct(modifiedProduct);
                }
            } catch (Exception ex) {
            }

            // if workflow was here - everything is ok
            SAResponseProducts finalResponse = new SAResponseProducts(validProducts, invalidProducts, _bkCountOfFulfillItems);
            // The server's "o" context travels in the response so the caller can ask for the next
            // page; the field itself is cleared below.
            finalResponse.setContext(_bkContext);
            finalResponse.setTest(this.isTest());

            if (_updateIsForce != null) {
                finalResponse.setUpdateData(_updateIsForce, _updateBtnType, _updateHeader, _updateMessage, _updateBtnTxt, _updateUrl, _updateDetails);
            }

            try {
                // If the delegate throws while handling the result, the same delegate is then
                // called through requestDidFailWithError with an UnknownError, so one request can
                // produce both callbacks.
                this.getDelegate().requestDidFinish(this, finalResponse);
            }
            catch (Exception ex)
            {
                String messageReportData = "SARequestProducts -> processFinalDataOfProducts->exception with message: %@" + ex.getMessage();
                this.getDelegate().requestDidFailWithError(this, new UnknownError(messageReportData));
            }
        }

        // The page state is released after delivery, and the next reply rebuilds it.
        _bkProducts = null;
        _bkContext = null;
    }

    public void connectionDidFailForContext(String context, Error error)
    {
        if (_isCanceled)
        {
            return;
        }

        // Transport errors are passed through unchanged unless the request was cancelled.
        if (this.getDelegate() != null)
            this.getDelegate().requestDidFailWithError(this, error);
    }

    public String getRequestData()
    {
        // Keys are written only when a value differs from its default. With the defaults from
        // fillKnownParameters in a zone whose raw offset is UTC+2, this method's own keys are just
        // c=12, lt and tz=7200, plus the base properties.
        JsonObject jKeys = new JsonObject();
        if(_disableRestore)
            jKeys.addProperty("drestore", 1);
        // A null product type is treated like Category and left out.
        if (_productType != null && _productType != StoreCommon.EStoreProductType.Category)
            jKeys.addProperty("pdt", _productType.value);

        if (_startingFrom != 0)
            jKeys.addProperty("s", _startingFrom);

        if (_countToReturn != -1)
            jKeys.addProperty("c", _countToReturn);

        if (_responseType != StoreCommon.EStoreProductResponseType.Full)
            jKeys.addProperty("type", _responseType.value);

        // add common properties
        super.fillWithProperties(jKeys);

        // add extendable parameters
        if (_productIdentifiers != null && _productIdentifiers.length > 0)
        {
            // Identifiers are sent as a JSON array under id. A null or empty array sends no id
            // key.
            JsonArray productIds = new JsonArray();
            for (String identifiers : _productIdentifiers)
            {
                JsonPrimitive primitive = new JsonPrimitive(identifiers);
                productIds.add(primitive);
            }
            jKeys.add("id", productIds);
        }

        // An empty language string is left out, but empty category or query strings are still
        // sent.
        if (_language != null && _language.length() > 0)
            jKeys.addProperty("l", _language);

        if (_category != null)
            jKeys.addProperty("cat", _category);

        if (_searchQuery != null)
            jKeys.addProperty("q", _searchQuery);

        if(_lessonType != StoreCommon.EStoreLessonType.All)
            jKeys.addProperty("lt", _lessonType.value);


        if(_priceType != StoreCommon.EStorePriceType.EStorePriceTypeAll)
            jKeys.addProperty("pt", _priceType.value);

        if (_sourceType != StoreCommon.EStoreSourceType.General)
            jKeys.addProperty("sc", _sourceType.value);

        if(_orderBy != StoreCommon.EStoreOrderType.None)
            jKeys.addProperty("ord", _orderBy.value);

        // Devices whose raw offset is 0 send no tz key.
        if (_timeZone != 0)
            jKeys.addProperty("tz", _timeZone);

        if (_timePoint != null) {
            try {
                // android.text.format.DateFormat formats in the device time zone. If formatting
                // throws, the time key is simply left out, and the same holds for dateS and dateE
                // below.
                String timePointString = DateFormat.format("yyyy-MM-dd HH:mm:ss", _timePoint).toString();
                jKeys.addProperty("time", timePointString);
            } catch (Exception Ex) {
            }
        }

        if (_timeFilterStart != null) {
            try {
                String dateStart = DateFormat.format("yyyy-MM-dd HH:mm:ss", _timeFilterStart).toString();
                jKeys.addProperty("dateS", dateStart);
            } catch (Exception Ex) {
            }
        }

        if (_timeFilterEnd != null) {
            try {
                String dateEnd = DateFormat.format("yyyy-MM-dd HH:mm:ss", _timeFilterEnd).toString();
                jKeys.addProperty("dateE", dateEnd);
            } catch (Exception Ex) {
            }
        }

        Gson serializer = new Gson();
        String output = null;

        try {
            // If Gson throws, the method returns null rather than a partial string.
            output = serializer.toJson(jKeys);
            return output;
        } catch (Exception ex) {
        }

        return null;
    }

    private URL getBKUrl()
    {
        // A malformed URL from SAUrls prints a stack trace and yields null, which start passes on
        // to the connection as it is.
        URL resultUrl = null;
        try {
            String serverUrl = SAUrls.requestProducts();
            resultUrl = new URL(serverUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return resultUrl;
    }

    boolean parseAndSaveBkProductsFromResponseString(String responseString)
    {
        JsonParser parser = new JsonParser();
        // The cast throws when the root is not a JSON object, and that exception reaches the catch
        // in processResponseDataFromContext.
        JsonObject serverResponseRoot = (JsonObject)parser.parse(responseString);
        if (serverResponseRoot == null)
        {
            if (super.getDelegate() != null)
            {
                Error exc = new VerifyError("SARequestProducts->parseAndSaveBkProductsFromResponseString: cant parse json");
                super.getDelegate().requestDidFailWithError(this, exc);
            }

            return false;
        }

        // When checkServerStatus returns true, parsing stops and false is returned, so this
        // request builds no response itself.
        if (this.checkServerStatus(serverResponseRoot))
        {
            return false;
        }

        // do we have data that will allow us to continue processing?
        JsonPrimitive contextJson = serverResponseRoot.getAsJsonPrimitive("o");
        // The "o" context and "c" count are both required. If either is missing,
        // getAsJsonPrimitive returns null, the call throws and the whole reply fails.
        _bkContext = contextJson.getAsString();
        JsonPrimitive countInReturnJson = serverResponseRoot.getAsJsonPrimitive("c");
        _bkCountOfFulfillItems = countInReturnJson.getAsInt();

        this.checkUserStatus(serverResponseRoot, true, true);

        // extract array of products
        JsonArray productsArray=  serverResponseRoot.getAsJsonArray("items");
        // Sized to the item count, and the LinkedHashMap keeps server order. A repeated id
        // overwrites the earlier product but keeps the first one's position.
        _bkProducts = new LinkedHashMap<>(productsArray.size());
        _productsModification = new HashMap<>();
        // Running position of each item in the reply, stored as its sort index starting at 0.
        int index = 0;

        ArrayList<String> paidProductIds = new ArrayList<>();
        // original states of paid products missing from the inventory, restored once billing details are found
        HashMap<String, StoreCommon.EProductState> fallbackProductStates = new HashMap<>();

        // loop over products array and parse it to local source code
        for (JsonElement value : productsArray)
        {
            JsonObject productJson01 = (JsonObject) value;

            JsonPrimitive productIdJson = productJson01.getAsJsonPrimitive("id");
            if (productIdJson == null || !productIdJson.isJsonPrimitive()) {
                // A missing id fails the whole page, not just this item, through the catch in
                // processResponseDataFromContext.
                throw new KeyCharacterMap.UnavailableException("SARequestProducts: getting products from BK. Product_id couldn't be nil");
            }

            String bkProductId = productIdJson.getAsString();

            JsonPrimitive typeJson = productJson01.getAsJsonPrimitive("t");
            // Absent fields get fixed defaults. Type is Category here; later, rating, download
            // count and size become -1, version becomes 1, language becomes "en", and image,
            // category and author stay null.
            StoreCommon.EStoreProductType bkProductType = StoreCommon.EStoreProductType.Category;
            if (typeJson != null)
            {
                int ofInt = typeJson.getAsInt();
                bkProductType = StoreCommon.EStoreProductType.fromInt(ofInt);
            }

            SAProductMain bkProduct = new SAProductMain(bkProductId, bkProductType, _responseType);

            JsonPrimitive imgJson = productJson01.getAsJsonPrimitive("im");
            String imageUrl = (imgJson != null) ? imgJson.getAsString(): null;
            bkProduct.setImageUrl(imageUrl);

            JsonPrimitive categoryJson = productJson01.getAsJsonPrimitive("c");
            String category = (categoryJson != null) ? categoryJson.getAsString() : null;
            bkProduct.setCategory(category);

            JsonPrimitive ratingJson = productJson01.getAsJsonPrimitive("r");
            float rating = (ratingJson != null) ? ratingJson.getAsFloat() : -1;
            bkProduct.setRating(rating);

            JsonPrimitive langJson = productJson01.getAsJsonPrimitive("l");
            String language = (langJson != null) ? langJson.getAsString() : "en";
            bkProduct.setLanguage(language);

            JsonPrimitive authorJson = productJson01.getAsJsonPrimitive("a");
            String author = (authorJson != null) ? authorJson.getAsString() : null;
            bkProduct.setAuthor(author);

            JsonPrimitive downCountJson = productJson01.getAsJsonPrimitive("dc");
            int downCount = (downCountJson != null) ? downCountJson.getAsInt(): -1;
            bkProduct.setDownloadsCount(downCount);

            JsonPrimitive sizeJson = productJson01.getAsJsonPrimitive("s");
            float size = (sizeJson != null) ? sizeJson.getAsFloat(): -1;
            bkProduct.setSize(size);

            JsonPrimitive verJson = productJson01.getAsJsonPrimitive("v");
            float version = (verJson != null) ? verJson.getAsFloat(): 1;
            bkProduct.setVersion(version);

            JsonPrimitive dateJson = productJson01.getAsJsonPrimitive("d");
            if (dateJson != null)
            {
                // The date is read in the device's default locale. An unparseable value becomes
                // the current time, while an absent d leaves the release date unset.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date releaseDate = null;
                try {
                    releaseDate = dateFormat.parse(dateJson.getAsString());
                }
                catch (Exception Ex)
                {
                    releaseDate = new Date();
                }
                bkProduct.setReleaseDate(releaseDate);
            }

            JsonPrimitive prInstallStateJson = productJson01.getAsJsonPrimitive("prinst");
            StoreCommon.EProductInstallState prInstallState = StoreCommon.EProductInstallState.Normal;
            if (prInstallStateJson != null)
            {
                prInstallState = StoreCommon.EProductInstallState.fromInt(prInstallStateJson.getAsInt());
            }
            bkProduct.setProductInstallState(prInstallState);

            JsonPrimitive lessonTypeJson = productJson01.getAsJsonPrimitive("lt");
            // Without lt, the lesson type comes from fromInt(0).
            StoreCommon.EStoreLessonType lessonType = (lessonTypeJson != null) ? StoreCommon.EStoreLessonType.fromInt(lessonTypeJson.getAsInt()) : StoreCommon.EStoreLessonType.fromInt(0);
            bkProduct.setLessonType(lessonType);

            JsonPrimitive priceTypeJson = productJson01.getAsJsonPrimitive("pt");
            // Items without pt are treated as paid, so they go through the billing inventory check
            // below.
            StoreCommon.EStorePriceType priceType = StoreCommon.EStorePriceType.EStorePriceTypePaid;
            if(priceTypeJson != null)
            {
                priceType = StoreCommon.EStorePriceType.fromInt(priceTypeJson.getAsInt());
            }
            bkProduct.setPriceType(priceType);

            JsonPrimitive nameJson = productJson01.getAsJsonPrimitive("n");
            String name = (nameJson != null) ? nameJson.getAsString(): "";

            JsonPrimitive descriptionJson = productJson01.getAsJsonPrimitive("ds");
            String description = (descriptionJson != null) ? descriptionJson.getAsString() : "";

            // Name and description default to empty strings, and the price starts at zero here.
            SAProductInfo info = new SAProductInfo(name, description, new BigDecimal(0) );
            bkProduct.setInfo(info);

            JsonPrimitive suffixJson = productJson01.getAsJsonPrimitive("sfx");
            if (suffixJson != null)
                bkProduct.setSuffix(suffixJson.getAsString());

            JsonPrimitive specJson = productJson01.getAsJsonPrimitive("spec");
            if (specJson != null)
                bkProduct.setSpecificPreviewType(specJson.getAsInt());
            else
                bkProduct.setSpecificPreviewType(0);

            JsonPrimitive specDescriptionJson = productJson01.getAsJsonPrimitive("dsspec");
            if (specDescriptionJson != null)
                bkProduct.setSpecificDescription(specDescriptionJson.getAsString());

            JsonPrimitive productTypeJson = productJson01.getAsJsonPrimitive("downType");
            // Download type defaults to Normal. Paid items found in the billing inventory are
            // switched to Restore further down, which also exempts them from modifiers.
            if(productTypeJson!=null)
            {
                bkProduct.setDownloadType(StoreCommon.EStoreDownloadType.fromInt(productTypeJson.getAsInt()));
            }
            else
            {
                bkProduct.setDownloadType(StoreCommon.EStoreDownloadType.Normal);
            }

            JsonPrimitive userRelatedJson = productJson01.getAsJsonPrimitive("userRel");
            if(userRelatedJson!=null){
                bkProduct.setRelatedUser(userRelatedJson.getAsInt());

            }

            // nmodtext is read only when nmod is present, and likewise dsmodtext only with dsmod.
            SAProductModifier.EStoreProductModifier modifierType = SAProductModifier.EStoreProductModifier.NONE;
            String modTitle = null;
            JsonPrimitive nmodJson = productJson01.getAsJsonPrimitive("nmod");
            if (nmodJson != null)
            {
                modifierType = SAProductModifier.EStoreProductModifier.fromInt(nmodJson.getAsInt());
                JsonPrimitive nmodTextJson = productJson01.getAsJsonPrimitive("nmodtext");
                modTitle = (nmodTextJson != null) ? nmodTextJson.getAsString(): null;
            }

            SAProductModifier.EStoreProductModifier descriptionModifierType = SAProductModifier.EStoreProductModifier.NONE;
            String modDescription = null;
            JsonPrimitive dsmodJson = productJson01.getAsJsonPrimitive("dsmod");
            if (dsmodJson != null)
            {
                descriptionModifierType = SAProductModifier.EStoreProductModifier.fromInt(dsmodJson.getAsInt());
                JsonPrimitive dsmodTextJson = productJson01.getAsJsonPrimitive("dsmodtext");
                modDescription = (dsmodTextJson != null) ? dsmodTextJson.getAsString(): null;
            }

            // A modifier is stored when either kind is set, even if its text is null.
            // checkModifierForProduct later skips any part whose type is NONE or whose text is
            // null.
            if (modifierType != SAProductModifier.EStoreProductModifier.NONE || descriptionModifierType != SAProductModifier.EStoreProductModifier.NONE)
            {
                SAProductModifier modifier = new SAProductModifier();
                modifier.setModifierTitle(modTitle);
                modifier.setModifierTileType(modifierType);
                modifier.setModifierDescriptionType(descriptionModifierType);
                modifier.setModifierDescription(modDescription);

                _productsModification.put(bkProductId, modifier);
            }

            bkProduct.setSortIndex(index++);

            // discount feature(s)
            JsonPrimitive discountTypeJson = productJson01.getAsJsonPrimitive("dct");
            if (discountTypeJson != null)
            {
                // dcv is read only when dct is present. If dcv is missing, the discount value
                // falls back to "Special Offer".
                bkProduct.setDiscountType(StoreCommon.EStoreDiscountType.fromInt(discountTypeJson.getAsInt()));
                JsonPrimitive discountValJson = productJson01.getAsJsonPrimitive("dcv");
                if (discountValJson != null)
                    bkProduct.setDiscountValue(discountValJson.getAsString());
                else
                    bkProduct.setDiscountValue("Special Offer");
            }

            // product link feature(s)
            JsonPrimitive lnkTitleJson = productJson01.getAsJsonPrimitive("lnkT");
            bkProduct.setLinkTitle(lnkTitleJson != null ? lnkTitleJson.getAsString() : null);

            JsonPrimitive lnkUrlJson = productJson01.getAsJsonPrimitive("lnkUrl");
            bkProduct.setLinkUrl(lnkUrlJson != null ? lnkUrlJson.getAsString() : null);

            JsonPrimitive disLnkTitleJson = productJson01.getAsJsonPrimitive("dislnkT");
            bkProduct.setDiscLinkTitle(disLnkTitleJson != null ? disLnkTitleJson.getAsString() : null);

            JsonPrimitive disLnkUrlJson = productJson01.getAsJsonPrimitive("dislinkU");
            bkProduct.setDiscLinkUrl(disLnkUrlJson != null ? disLnkUrlJson.getAsString() : null);

            // The product is stored before the billing check, so items marked UnAvailable still
            // appear in the page.
            _bkProducts.put(bkProductId, bkProduct);

            // paid products: check the billing inventory
            if (bkProduct.getPriceType() == StoreCommon.EStorePriceType.EStorePriceTypePaid) {

                // Each paid item is looked up in the billing inventory one at a time.
                boolean hasProductInGoogleInventory = BillingService.getBillingProcedure().isProductInInventory(bkProductId);
                if (!hasProductInGoogleInventory) {
                    paidProductIds.add(bkProductId);
                    // The state held before UnAvailable is saved so it can be put back if billing
                    // details turn up.
                    fallbackProductStates.put(bkProductId, bkProduct.getState());

                    // for products that are not in Google inventory we change state to UnAvailable
                    bkProduct.setState(StoreCommon.EProductState.UnAvailable);

                    continue;
                } else {
                    // set downloadData.type=.Restore for products that Google IAP has
                    bkProduct.setDownloadType(StoreCommon.EStoreDownloadType.Restore);
                }
            }
        }

        if (paidProductIds.size() > 0) {
            // One batch query fetches details for every paid item missing from the inventory. For
            // example, if ids a, b and c are missing and details come back only for b, product b
            // regains its earlier state and gets its billing product, while a and c stay
            // UnAvailable.
            List<BillingProduct> products = BillingService.getBillingProcedure().getDetailProductsInfo(paidProductIds);

            if (products != null && products.size() > 0)
            {
                for (BillingProduct billingProduct : products) {
                    // Billing results whose id is not on this page are ignored.
                    SAProductMain iProduct = _bkProducts.get(billingProduct.getProductId());
                    if (iProduct != null) {
                        // billing details are known - restore the state the product had before
                        iProduct.setState(fallbackProductStates.get(iProduct.getProductId()));

                        iProduct.setBillingProduct(billingProduct);
                    }
                }
            }

        }

        // Update data is read last, after every item has been parsed.
        this.checkUpdatesData(serverResponseRoot);

        // by default process was succ.
        return true;
    }

    /**
     * Only u_frc decides whether update data exists. Once it is present, u_bt, u_hdr, u_msg,
     * u_btn_txt, u_url and u_dtls are all required, and a missing one throws into the caller's
     * catch, failing the reply.
     */
    private void checkUpdatesData(JsonObject serverResponseRoot) {
        // update request from the server (may force the app to stop until updated)
        if (serverResponseRoot.has("u_frc")) {
            _updateIsForce = serverResponseRoot.getAsJsonPrimitive("u_frc").getAsBoolean();
            _updateBtnType = StoreCommon.EServerButtonStatus.fromInt(serverResponseRoot.getAsJsonPrimitive("u_bt").getAsInt());
            _updateHeader = serverResponseRoot.getAsJsonPrimitive("u_hdr").getAsString();
            _updateMessage = serverResponseRoot.getAsJsonPrimitive("u_msg").getAsString();
            _updateBtnTxt = serverResponseRoot.getAsJsonPrimitive("u_btn_txt").getAsString();
            _updateUrl = serverResponseRoot.getAsJsonPrimitive("u_url").getAsString();
            _updateDetails = serverResponseRoot.getAsJsonPrimitive("u_dtls").getAsString();
        }
    }

    /**
     * Combines the original text with the modifier text. A null modifier text returns the
     * original, and a null original returns the modifier text. Otherwise BEFORE turns "New " and
     * "Book" into "New Book", AFTER turns "Book" and " Pro" into "Book Pro", INSTEAD returns the
     * modifier text alone, BEFOREAFTER turns "Book" and "*" into "*Book*", and any other value
     * gives null.
     */
    private String stringByModifiers(String stringToString, String stringToMod, SAProductModifier.EStoreProductModifier modifier)
    {
        if (stringToMod == null)
        {
            return stringToString;
        }

        if (stringToString == null)
        {
            return stringToMod;
        }

        String result = stringToMod;
        switch (modifier)
        {
            case BEFORE:
                result += stringToString;
                break;
            case AFTER:
                result = stringToString + result;
                break;
            case INSTEAD:
                // do nothing
                break;
            case BEFOREAFTER:
                result = result + stringToString + result;
                break;

            default:
                result = null;
                break;
        }

        return result;
    }

    private boolean checkModifierForProduct(SAProductMain product)
    {
        boolean isProductModified = false;

        // Only products with the Normal download type are changed, so paid items moved to Restore
        // keep their server name and description.
        if (product != null && product.getDownloadType() == StoreCommon.EStoreDownloadType.Normal)
        {
            SAProductModifier productModifier = _productsModification.get(product.getProductId());
            if (productModifier != null)
            {
                // first set name
                String newProductName = null;
                if (productModifier.getModifierTileType() != SAProductModifier.EStoreProductModifier.NONE && productModifier.getModifierTitle() != null)
                {
                    newProductName = stringByModifiers(product.getTitle(), productModifier.getModifierTitle(), productModifier.getModifierTileType());
                }

                // after that - description if need
                String newProductDescription = null;
                if (productModifier.getModifierDescriptionType() != SAProductModifier.EStoreProductModifier.NONE && productModifier.getModifierDescription() != null)
                {
                    newProductDescription = stringByModifiers(product.getLocalDescription(), productModifier.getModifierDescription(), productModifier.getModifierDescriptionType());
                }

                // if we have something to replace product's data - reset variables with new data
                if (newProductName != null || newProductDescription != null)
                {
                    // A null result from stringByModifiers counts as no change, and that field
                    // keeps its current value.
                    String productName = newProductName != null ? newProductName : product.getTitle();
                    String productDescription = newProductDescription != null ? newProductDescription : product.getLocalDescription();

                    // The info object is replaced as a whole, keeping the current price.
                    product.setInfo(new SAProductInfo(productName, productDescription, product.getPrice()));
                    isProductModified = true;
                }
            }
        }

        return isProductModified;
    }

    public int getCountToReturn() {
        return _countToReturn;
    }

    /**
     * A count of -1 leaves c out of the request.
     */
    public void setCountToReturn(int _countToReturn) {
        this._countToReturn = _countToReturn;
    }

    public int getStartingFrom() {
        return _startingFrom;
    }

    /**
     * Sent as the s offset for paging; 0 is not sent.
     */
    public void setStartingFrom(int _startingFrom) {
        this._startingFrom = _startingFrom;
    }

    public StoreCommon.EStoreProductResponseType getResponseType() {
        return _responseType;
    }

    public void setResponseType(StoreCommon.EStoreProductResponseType responseType) {
        this._responseType = responseType;
    }

    public String[] getProductIdentifiers() {
        return _productIdentifiers;
    }

    public void setProductIdentifiers(String[] productIdentifiers) {
        this._productIdentifiers = productIdentifiers;
    }

    public String getLanguage() {
        return _language;
    }

    public void setLanguage(String language) {
        this._language = language;
    }

    public String getCategory() {
        return _category;
    }

    public void setCategory(String _category) {
        this._category = _category;
    }

    public String getSearchQuery() {
        return _searchQuery;
    }

    public void setSearchQuery(String _searchQuery) {
        this._searchQuery = _searchQuery;
    }

    public StoreCommon.EStoreSourceType getSourceType() {
        return _sourceType;
    }

    public void setSourceType(StoreCommon.EStoreSourceType sourceType) {
        this._sourceType = sourceType;
    }

    public StoreCommon.EStoreLessonType getLessonType() {
        return _lessonType;
    }

    public void setLessonType(StoreCommon.EStoreLessonType lessonType) {
        this._lessonType = lessonType;
    }

    public StoreCommon.EStorePriceType getPriceType() {
        return _priceType;
    }

    public void setPriceType(StoreCommon.EStorePriceType priceType) {
        this._priceType = priceType;
    }

    public StoreCommon.EStoreOrderType getOrderBy() {
        return _orderBy;
    }

    public void setOrderBy(StoreCommon.EStoreOrderType orderBy) {
        this._orderBy = orderBy;
    }

    public StoreCommon.EStoreProductType getProductType() {
        return _productType;
    }

    public void setProductType(StoreCommon.EStoreProductType productType) {
        this._productType = productType;
    }

    public int getTimeZone() {
        return _timeZone;
    }

    /**
     * Seconds east of UTC, as filled by fillKnownParameters; 0 leaves tz out of the request.
     */
    public void setTimeZone(int timeZone) {
        this._timeZone = timeZone;
    }

    public Date getTimePoint() {
        return _timePoint;
    }

    public void setTimePoint(Date timePoint) {
        this._timePoint = timePoint;
    }

    public Date getTimeFilterEnd() {
        return _timeFilterEnd;
    }

    public void setTimeFilterEnd(Date _timeFilterEnd) {
        this._timeFilterEnd = _timeFilterEnd;
    }

    public Date getTimeFilterStart() {
        return _timeFilterStart;
    }

    public void setTimeFilterStart(Date _timeFilterStart) {
        this._timeFilterStart = _timeFilterStart;
    }

    /**
     * Only true adds drestore to the request.
     */
    public void setDisableRestore(boolean restore){
        this._disableRestore = restore;
    }

    public boolean isDisableRestore(){
        return _disableRestore;
    }

}
