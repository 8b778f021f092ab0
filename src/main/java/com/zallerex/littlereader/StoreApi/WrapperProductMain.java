/*
 * Adapts a store product so it can be handled as an SAProductMain while also carrying a local
 * ProductEntity. Every overridden getter and setter forwards to the wrapped _productMain, so reads
 * and writes all land on that one object, which is held by reference and shared with whoever
 * passed it in. The only behaviour of its own is a fixed itemType and holding the entity. The
 * wrapped product must be set, by the two-argument constructor or by setProductMain, before any
 * forwarded method runs; otherwise the call throws NullPointerException.
 */
package com.zallerex.littlereader.StoreApi;

import com.zallerex.littlereader.entities.productEntities.ProductEntity;

import java.math.BigDecimal;
import java.util.Date;

/*
 * Pairs a store product with its local entity; product data is delegated to the wrapped product.
 */
public class WrapperProductMain extends SAProductMain {
		
		/**
		 * Assigned only by the two-argument constructor, and this class has no setter for it, so
		 * it stays null for wrappers built from an id.
		 */
		private ProductEntity _productEntity;
		/**
		 * Target of every forwarded call; it is null after the id-based constructor until
		 * setProductMain is called.
		 */
		private SAProductMain _productMain;
		
		public ProductEntity getProductEntity(){
			return _productEntity;
		}
		
		/**
		 * pProductMain must be non-null, since its getters are called before anything else. Its
		 * id, type and response type go to the superclass constructor, but from then on the
		 * overridden getters read pProductMain itself, not anything the superclass kept.
		 */
		public WrapperProductMain(SAProductMain pProductMain, ProductEntity pEntity) {
			super(pProductMain.getProductId(), pProductMain.getProductType(), pProductMain.getResponseType());
			_productEntity=pEntity;
			_productMain=pProductMain;
		}

		/**
		 * Leaves both _productMain and _productEntity null: setProductMain must be called before
		 * any forwarded getter or setter, and getProductEntity keeps returning null.
		 */
		public WrapperProductMain(String pID,StoreCommon.EStoreProductType pProductType,StoreCommon.EStoreProductResponseType pResponseType) {
			super(pID,pProductType, pResponseType);
		}
		
		public SAProductMain getProductMain() {
			return _productMain;
		}
		/**
		 * Replaces the delegate, so every forwarded getter, getProductId and getProductType
		 * included, reports the new product from then on, whatever was given to the superclass
		 * constructor.
		 */
		public void setProductMain(SAProductMain _productMain) {
			this._productMain = _productMain;
		}
		@Override
		protected void checkForResponseType(StoreCommon.EStoreProductResponseType pResponseType) {
			_productMain.checkForResponseType(pResponseType);
		}

		@Override
		public StoreCommon.EStoreCellType itemType() {
			return StoreCommon.EStoreCellType.Downloads;
		}

		@Override
		public String getAuthor() {
			return _productMain.getAuthor();
		}

		@Override
		public String getCategory() {
			return _productMain.getCategory();
		}

		@Override
		public String getDiscLinkTitle() {
			return _productMain.getDiscLinkTitle();
		}

		@Override
		public String getDiscLinkUrl() {
			return _productMain.getDiscLinkUrl();
		}

		@Override
		public StoreCommon.EStoreDiscountType getDiscountType() {
			return _productMain.getDiscountType();
		}

		@Override
		public String getDiscountValue() {
			return _productMain.getDiscountValue();
		}

		@Override
		public int getDownloadsCount() {
			return _productMain.getDownloadsCount();
		}

		@Override
		public StoreCommon.EStoreDownloadType getDownloadType() {
			return _productMain.getDownloadType();
		}

		@Override
		public String getFriendlyCategory() {
			return _productMain.getFriendlyCategory();
		}

		@Override
		public String getFriendlyLangAndLessonType() {
			return _productMain.getFriendlyLangAndLessonType();
		}

		@Override
		public String getFriendlyPrice() {
			return _productMain.getFriendlyPrice();
		}

		@Override
		public String getFriendlyReleaseDate() {
			return _productMain.getFriendlyReleaseDate();
		}

		@Override
		public String getFriendlySize() {
			return _productMain.getFriendlySize();
		}

		@Override
		public String getFriendlyVersion() {
			return _productMain.getFriendlyVersion();
		}

		@Override
		public String getImageUrl() {
			return _productMain.getImageUrl();
		}

		@Override
		public ISAProductInfoInterface getInfo() {
			return _productMain.getInfo();
		}

		@Override
		public String getLanguage() {
			return _productMain.getLanguage();
		}

		@Override
		public StoreCommon.EStoreLessonType getLessonType() {
			return _productMain.getLessonType();
		}

		@Override
		public String getLinkTitle() {
			return _productMain.getLinkTitle();
		}

		@Override
		public String getLinkUrl() {
			return _productMain.getLinkUrl();
		}

		@Override
		public String getLocalDescription() {
			return _productMain.getLocalDescription();
		}

		@Override
		public BigDecimal getPrice() {
			return _productMain.getPrice();
		}

		@Override
		public StoreCommon.EStorePriceType getPriceType() {
			return _productMain.getPriceType();
		}

		@Override
		public StoreCommon.EStoreProductType getProductType() {
			return _productMain.getProductType();
		}

		@Override
		public float getRating() {
			return _productMain.getRating();
		}

		@Override
		public int getRelatedUser() {
			return _productMain.getRelatedUser();
		}

		@Override
		public Date getReleaseDate() {
			return _productMain.getReleaseDate();
		}

		@Override
		public StoreCommon.EStoreProductResponseType getResponseType() {
			return _productMain.getResponseType();
		}

		@Override
		public float getSize() {
			return _productMain.getSize();
		}

		@Override
		public int getSortIndex() {
			return _productMain.getSortIndex();
		}

		@Override
		public String getSpecificDescription() {
			return _productMain.getSpecificDescription();
		}

		@Override
		public int getSpecificPreviewType() {
			return _productMain.getSpecificPreviewType();
		}

		@Override
		public String getSuffix() {
			return _productMain.getSuffix();
		}

		@Override
		public String getTitle() {
			return _productMain.getTitle();
		}

		@Override
		public float getVersion() {
			return _productMain.getVersion();
		}

		@Override
		protected int getWeightForResponseType(StoreCommon.EStoreProductResponseType type) {
			return _productMain.getWeightForResponseType(type);
		}

		/**
		 * Setters write through to the shared wrapped object, so a change made here is seen by
		 * every holder of that SAProductMain, and changes made through them show up here.
		 */
		@Override
		public void setAuthor(String author) {
			_productMain.setAuthor(author);
		}

		@Override
		public void setCategory(String category) {
			_productMain.setCategory(category);
		}

		@Override
		public void setDiscLinkTitle(String pDiscLinkTitle) {
			_productMain.setDiscLinkTitle(pDiscLinkTitle);
		}

		@Override
		public void setDiscLinkUrl(String pDiscLinkUrl) {
			_productMain.setDiscLinkUrl(pDiscLinkUrl);
		}

		@Override
		public void setDiscountType(StoreCommon.EStoreDiscountType pDiscountType) {
			_productMain.setDiscountType(pDiscountType);
		}

		@Override
		public void setDiscountValue(String discountValue) {
			_productMain.setDiscountValue(discountValue);
		}

		@Override
		public void setDownloadsCount(int downloadsCount) {
			_productMain.setDownloadsCount(downloadsCount);
		}

		@Override
		public void setDownloadType(StoreCommon.EStoreDownloadType pDownloadType) {
			_productMain.setDownloadType(pDownloadType);
		}

		@Override
		public void setImageUrl(String imageUrl) {
			_productMain.setImageUrl(imageUrl);
		}

		@Override
		public void setInfo(ISAProductInfoInterface pInfo) {
			_productMain.setInfo(pInfo);
		}

		@Override
		public void setLanguage(String _language) {
			_productMain.setLanguage(_language);
		}

		@Override
		public void setLessonType(StoreCommon.EStoreLessonType _lessonType) {
			_productMain.setLessonType(_lessonType);
		}

		@Override
		public void setLinkTitle(String pLinkTitle) {
			_productMain.setLinkTitle(pLinkTitle);
		}

		@Override
		public void setLinkUrl(String linkUrl) {
			_productMain.setLinkUrl(linkUrl);
		}

		@Override
		public void setPriceType(StoreCommon.EStorePriceType _priceType) {
			_productMain.setPriceType(_priceType);
		}

		@Override
		public void setRating(float rating) {
			_productMain.setRating(rating);
		}

		@Override
		public void setRelatedUser(int relatedUser) {
			_productMain.setRelatedUser(relatedUser);
		}

		@Override
		public void setReleaseDate(Date _releaseDate) {
			_productMain.setReleaseDate(_releaseDate);
		}

		@Override
		public void setSize(float _size) {
			_productMain.setSize(_size);
		}

		@Override
		public void setSortIndex(int sortIndex) {
			_productMain.setSortIndex(sortIndex);
		}

		@Override
		public void setSpecificDescription(String specificDescription) {
			_productMain.setSpecificDescription(specificDescription);
		}

		@Override
		public void setSpecificPreviewType(int specificPreviewType) {
			_productMain.setSpecificPreviewType(specificPreviewType);
		}

		@Override
		public void setSuffix(String _suffix) {
			_productMain.setSuffix(_suffix);
		}

		
		
		@Override
		public void setVersion(float _version) {
			_productMain.setVersion(_version);
		}

		@Override
		public String toString() {
			// Forwarded, so the text for a wrapper matches the wrapped product's and says nothing
			// about the entity.
			return _productMain.toString();
		}

		@Override
		public int getBuyFromType() {
			return _productMain.getBuyFromType();
		}

		@Override
		public String getProductId() {
			// Read from the wrapped product, so after setProductId or setProductMain the result
			// changes, even though the superclass was given an id at construction.
			return _productMain.getProductId();
		}

		@Override
		public StoreCommon.EProductInstallState getProductInstallState() {
			return _productMain.getProductInstallState();
		}

		@Override
		public StoreCommon.EProductState getState() {
			return _productMain.getState();
		}

		
		@Override
		public void setBuyFromType(int buyFromType) {
			_productMain.setBuyFromType(buyFromType);
		}

		@Override
		public void setProductId(String _productId) {
			// Renames the wrapped product itself rather than a copy; other references to it see
			// the new id too.
			_productMain.setProductId(_productId);
		}

		@Override
		public void setProductInstallState(StoreCommon.EProductInstallState _productInstallState) {
			_productMain.setProductInstallState(_productInstallState);
		}

		@Override
		public void setState(StoreCommon.EProductState _state) {
			_productMain.setState(_state);
		}
		
}
