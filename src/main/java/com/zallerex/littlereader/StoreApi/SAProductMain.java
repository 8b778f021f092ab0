/*
 * Models one store product or course as the app lists it. Its title, description and price come
 * from an attached ISAProductInfoInterface, and its other details are plain fields filled through
 * setters. The product type and response type are fixed by the constructor; getters that need full
 * data first pass through checkForResponseType. The friendly getters turn stored codes and numbers
 * into display text, looking up default categories, languages and lesson types and reading strings
 * from the application context.
 */
package com.zallerex.littlereader.StoreApi;

import android.text.format.DateFormat;

import com.zallerex.littlereader.billing.procedures.google_play.BillingProduct;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereaderandroid.R;

import java.math.BigDecimal;
import java.util.Date;

public class SAProductMain extends SAProductBase {
    private BillingProduct _billingProduct;
    /**
     * These defaults are always overwritten by the only constructor, which assigns both fields
     * from its arguments.
     */
    private StoreCommon.EStoreProductType _productType = StoreCommon.EStoreProductType.Category;
    private StoreCommon.EStoreProductResponseType _responseType = StoreCommon.EStoreProductResponseType.Full;

    /**
     * Must be set before getTitle, getLocalDescription, getPrice or toString, which dereference it
     * without a null check.
     */
    private ISAProductInfoInterface _info;
    private String _imageUrl;
    private String _category;
    private String _language;
    private String _author;

    private float _rating;
    /**
     * Used as the key into SALessonType.getDefaultLessonTypes() when building the language/lesson
     * text.
     */
    private StoreCommon.EStoreLessonType _lessonType;
    private int _relatedUser;
    private int _sortIndex;
    /**
     * Read by getSizeMb as bytes: it is divided by 1024 twice to get megabytes.
     */
    private float _size;
    private float _version;
    private int _downloadsCount;

    /**
     * A product counts as paid and undiscounted until the setters say otherwise.
     */
    private StoreCommon.EStorePriceType _priceType = StoreCommon.EStorePriceType.EStorePriceTypePaid;
    private StoreCommon.EStoreDiscountType _discountType = StoreCommon.EStoreDiscountType.None;
    private String _discountValue;

    public String getSpecificDescription() {
        return _specificDescription;
    }

    public void setSpecificDescription(String specDesctiption) {
        this._specificDescription = specDesctiption;
    }

    private String _specificDescription;

    private StoreCommon.EStoreDownloadType _downloadType;
    private String _friendlyPrice;
    private Date _releaseDate;

    private String _linkTitle;
    private String _linkUrl;
    private String _discLinkTitle;
    private String _discLinkUrl;
    private String _suffix;
    private int _specificPreviewType;

    public BillingProduct getBillingProduct() {
        return _billingProduct;
    }

    public void setBillingProduct(BillingProduct _billingProduct) {
        this._billingProduct = _billingProduct;
    }

    public int getSortIndex() {
        return _sortIndex;
    }

    public void setSortIndex(int _sortIndex) {
        this._sortIndex = _sortIndex;
    }

    public String getFriendlyPrice() {return  _friendlyPrice;}

    public ISAProductInfoInterface getInfo() {
        return _info;
    }

    public void setInfo(ISAProductInfoInterface _info) {
        this._info = _info;
    }

    public StoreCommon.EStoreProductType getProductType() {
        return _productType;
    }

    /**
     * Same pattern as the other Full-marked getters: checkForResponseType runs first, then the
     * value is delegated to _info.
     */
    public String getTitle(){
        checkForResponseType(StoreCommon.EStoreProductResponseType.Full);
        return _info.getLocalizedTitle();
    }
    public String getLocalDescription(){
        checkForResponseType(StoreCommon.EStoreProductResponseType.Full);
        return _info.getLocalizedDescription();
    }
    public BigDecimal getPrice(){
        checkForResponseType(StoreCommon.EStoreProductResponseType.Full);
        return _info.getPrice();
    }

    public StoreCommon.EStoreProductResponseType getResponseType() {
        return _responseType;
    }

    public String getFriendlyCategory(){
        // An unknown or null category code finds no entry, and the method then returns an empty
        // string rather than null.
        SACategory cat = SACategory.getDefaultCategories().get(_category);
        if(cat!=null)
            return cat.getName();
        return "";
    }

    /**
     * Builds a label from the language and lesson type, using mapped names where they exist. A
     * language whose entry has a non-empty name uses that name, and otherwise the raw _language
     * code. A lesson type is used only if its entry has a non-empty name. Language L with lesson T
     * gives "L T", and T alone gives "T". A Course without a lesson name gives L followed by the
     * curriculum string. Anything else returns just the language text, which may be null.
     */
    public String getFriendlyLangAndLessonType(){
        final SALanguage lang = SALanguage.getDefaultLanguages().get(_language);
        final SALessonType lessonType = SALessonType.getDefaultLessonTypes().get(_lessonType);
        String langString = lang != null && lang.getName().length() > 0 ? lang.getName() : _language;
        String lessonTypeString = lessonType != null && lessonType.getName().length() > 0 ? lessonType.getName() : null;
        if(langString != null && lessonTypeString != null)
            return String.format("%s %s", langString, lessonTypeString);
        else if(lessonTypeString != null)
            return lessonTypeString;
        else if(getProductType() == StoreCommon.EStoreProductType.Course)
            return String.format("%s %s", langString, ContextHelper.getApplicationContext().getResources().getString(R.string.curriculum));
        else
            return langString;
    }

    public String getFriendlyReleaseDate(){
        // Formats as an abbreviated month, the day and a four-digit year; with no date set, the
        // localized unknown-release-date string is returned instead.
        if(_releaseDate != null)
            return String.format("%s", DateFormat.format("MMM d, yyyy", _releaseDate));
        return ContextHelper.getApplicationContext().getString(R.string.unknown_release_date);
    }

    /**
     * For example, a size of 1572864 gives 1.5, which getFriendlySize prints as "1.50 MB".
     */
    public float getSizeMb(){ return _size/1024.f/1024.f; }
    public String getFriendlySize(){
        return String.format("%1.2f MB", getSizeMb());
    }
    public String getFriendlyVersion(){
        // Rounds to one decimal, so a version of 3 prints as "3.0".
        return String.format("%1.1f", _version);
    }

    public String getImageUrl() {
        checkForResponseType(StoreCommon.EStoreProductResponseType.Full);
        return _imageUrl;
    }
    /**
     * Reads the field directly without the response-type check, so it can be called whatever the
     * response type.
     */
    public boolean hasImageUrl(){return  (_imageUrl!=null&&!_imageUrl.isEmpty());}

    /**
     * Product and response type can only be set here; no setters exist for them.
     */
    public SAProductMain(String productId, StoreCommon.EStoreProductType productType, StoreCommon.EStoreProductResponseType responseType){
        super(productId);
        this._productType = productType;
        this._responseType = responseType;
    }

    public void setImageUrl(String imageUrl) {
        this._imageUrl = imageUrl;
    }

    public String  getCategory() {
        return _category;
    }

    public void setCategory(String category) {
        this._category = category;
    }

    public String getLanguage() {
        return _language;
    }

    public void setLanguage(String _language) {
        this._language = _language;
    }

    public String getAuthor() {
        checkForResponseType(StoreCommon.EStoreProductResponseType.Full);
        return _author;
    }

    public void setAuthor(String author) {
        this._author = author;
    }

    public Date getReleaseDate() {
        return _releaseDate;
    }

    public void setReleaseDate(Date releaseDate) {
        this._releaseDate = releaseDate;
    }

    public float getSize() {
        checkForResponseType(StoreCommon.EStoreProductResponseType.Full);
        return _size;
    }

    public void setSize(float size) {
        this._size = size;
    }

    public int getDownloadsCount() {
        checkForResponseType(StoreCommon.EStoreProductResponseType.Full);
        return _downloadsCount;
    }

    public void setDownloadsCount(int downloadsCount) {
        this._downloadsCount = downloadsCount;
    }

    public float getVersion() {
        return _version;
    }

    public void setVersion(float version) {
        this._version = version;
    }

    public float getRating() {
        checkForResponseType(StoreCommon.EStoreProductResponseType.Full);
        return _rating;
    }

    public void setRating(float rating) {
        this._rating = rating;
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

    public StoreCommon.EStoreDiscountType getDiscountType() {
        return _discountType;
    }

    public void setDiscountType(StoreCommon.EStoreDiscountType discountType) {
        this._discountType = discountType;
    }

    public String getDiscountValue() {
        return _discountValue;
    }

    public void setDiscountValue(String discountValue) {
        this._discountValue = discountValue;
    }

    public int getRelatedUser() {
        checkForResponseType(StoreCommon.EStoreProductResponseType.Full);
        return _relatedUser;
    }

    public void setRelatedUser(int relatedUser) {
        this._relatedUser = relatedUser;
    }

    public String getLinkTitle() {
        checkForResponseType(StoreCommon.EStoreProductResponseType.Full);
        return _linkTitle;
    }

    public void setLinkTitle(String _linkTitle) {
        this._linkTitle = _linkTitle;
    }

    public String getLinkUrl() {
        checkForResponseType(StoreCommon.EStoreProductResponseType.Full);
        return _linkUrl;
    }

    public void setLinkUrl(String _linkUrl) {
        this._linkUrl = _linkUrl;
    }

    public String getDiscLinkTitle() {
        checkForResponseType(StoreCommon.EStoreProductResponseType.Full);
        return _discLinkTitle;
    }

    public void setDiscLinkTitle(String _discLinkTitle) {
        this._discLinkTitle = _discLinkTitle;
    }

    public String getDiscLinkUrl() {
        checkForResponseType(StoreCommon.EStoreProductResponseType.Full);
        return _discLinkUrl;
    }

    public void setDiscLinkUrl(String _discLinkUrl) {
        this._discLinkUrl = _discLinkUrl;
    }

    public String getSuffix() {
        return _suffix;
    }

    public void setSuffix(String _suffix) {
        this._suffix = _suffix;
    }

    public int getSpecificPreviewType() {
        return _specificPreviewType;
    }

    public void setSpecificPreviewType(int _specificPreviewType) {
        this._specificPreviewType = _specificPreviewType;
    }

    public StoreCommon.EStoreDownloadType getDownloadType() {
        return _downloadType;
    }

    public void setDownloadType(StoreCommon.EStoreDownloadType downloadType) {
        this._downloadType = downloadType;
    }

    /**
     * Passes both the needed and the stored response type through getWeightForResponseType; the
     * Full-marked getters call this before returning their field.
     */
    protected void checkForResponseType(StoreCommon.EStoreProductResponseType neededResponseType){
        getWeightForResponseType(neededResponseType);
        getWeightForResponseType(_responseType);
    }

    @Override
    public StoreCommon.EStoreCellType itemType(){
        // Only a Product cell whose product type is Course is turned into a Course cell; every
        // other parent type is passed through unchanged.
        StoreCommon.EStoreCellType eParentType = super.itemType();
        if(eParentType == StoreCommon.EStoreCellType.Product && _productType == StoreCommon.EStoreProductType.Course)
            return StoreCommon.EStoreCellType.Course;
        return eParentType;
    }

    protected int getWeightForResponseType(StoreCommon.EStoreProductResponseType eResponseType)
    {
        // Full weighs 1 and every other response type weighs 0.
        switch (eResponseType){
            case Full:
                return 1;
            default:
                return 0;
        }
    }

    @Override
    public String toString(){
        // The size is cast to int, so 2048.9 prints as 2048; the enums print their int value, and
        // a null _info or _productType throws NullPointerException.
        return String.format("%s{productType=%d, info=%s, image=%s, version=%.1f, size=%d, discountType=%d, discountValue=%s}",
                super.toString(),
                _productType.value,
                _info.toString(),
                _imageUrl,
                _version,
                (int)_size,
                _discountType.value,
                _discountValue
        );
    }

}
