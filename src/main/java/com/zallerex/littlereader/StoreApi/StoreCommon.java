/*
 * Defines the store's shared vocabulary: a message name, the contract for store cell items, and
 * enums that tie store types, states and filters to fixed int codes. Most enums keep a public
 * final int value and a static fromInt that scans values() for the first constant with an equal
 * code. When no constant matches, fromInt throws IllegalArgumentException, so decoding an int
 * never yields null. ELinkExtension and EStoreCellType have no codes and are identified only by
 * name or ordinal.
 */
package com.zallerex.littlereader.StoreApi;

import com.zallerex.littlereader.entities.helpers.Common;

public class StoreCommon {

	/**
	 * The message name is this exact literal, spelling included; anything that compares messages
	 * by equality sees only this text, so editing the literal changes the message.
	 */
	public static final String BMessageActiveProductsChanged = "ActiveProdcutsChanged";
	
	/**
	 * Has no int code and no fromInt, unlike the annotated enums below; only name() and ordinal()
	 * identify a constant, so reordering the constants changes their ordinals.
	 */
	public enum ELinkExtension {
		External, Internal, Close
	}
	
	
	/*
	 * use for Product Wrapper
	 */
	public static interface  IStoreCellItem{
		/**
		 * Implementations report their cell kind here; WrapperProductMain, for one, always returns
		 * EStoreCellType.Downloads.
		 */
		public EStoreCellType itemType();
		public String getImageUrl();
		public String getId();
	}
	
	/**
	 * Codes run from 0 to 6 without gaps, so fromInt accepts exactly 0..6: fromInt(4) passes
	 * Success, UnknownError, NoSpace and ErrorWithImport and returns
	 * CancelledByUserDuringDownload, while fromInt(7) or fromInt(-1) throws.
	 */
	@Common.EnumInfo(isFlag=false,isInteger=true)
	public enum EStoreDownloadResult{
		Success(0),
		UnknownError(1),
		NoSpace(2),
		ErrorWithImport(3),
		CancelledByUserDuringDownload(4),
		CancelledByUserDuringImport(5),
		RemovedByUser(6);
		public final int value;
	    private EStoreDownloadResult(int value) {
	      this.value = value; }
	    /**
	     * Linear search over values(); codes are unique, so the break only stops early. The null
	     * check turns an unknown code into IllegalArgumentException instead of returning null;
	     * every fromInt below follows this pattern.
	     */
	    public static EStoreDownloadResult fromInt(int pValue) {
	    	EStoreDownloadResult result = null;
	      for (EStoreDownloadResult v : EStoreDownloadResult.values()) {
	        if (v.value == pValue) {
	        	result = v;
	          break; } }
	      if (result == null) { throw new IllegalArgumentException("EStoreDownloadResult - fromInt"); }
	      return result; }	}
	
	/**
	 * Only 0 and 1 decode; any other int passed to fromInt throws.
	 */
	@Common.EnumInfo(isFlag=false,isInteger=true)
	public enum EStoreProductResponseType {
		Full(0),//full item
		Short(1);//short item fin store: all fields
	    public final int value;
	    private EStoreProductResponseType(int value) {
	      this.value = value;
	    }
	    public static EStoreProductResponseType fromInt(int pValue) {
	      EStoreProductResponseType result = null;
	      for (EStoreProductResponseType v : EStoreProductResponseType.values()) {
	        if (v.value == pValue) {
	          result = v;
	          break;
	        }
	      }
	      if (result == null) {
	        throw new IllegalArgumentException("EStoreProductResponseType - fromInt");
	      }
	      return result;
	    }
	  }
	
	/**
	 * Codes 0 through 5 are consecutive, with None as 0; fromInt(5) returns SortKey and fromInt(6)
	 * throws.
	 */
	@Common.EnumInfo(isFlag=false,isInteger=true)
	public enum EStoreOrderType {
		//рейтинг имени автора количеству скачиваний return tree // set none
		None(0),
		Rating(1),
		Downloads(2),
		Name(3),
		Author(4),
		SortKey(5);
	    public final int value;
	    private EStoreOrderType(int value) {
	      this.value = value;
	    }
	    public static EStoreOrderType fromInt(int pValue) {
	      EStoreOrderType result = null;
	      for (EStoreOrderType v : EStoreOrderType.values()) {
	        if (v.value == pValue) {
	          result = v;
	          break;
	        }
	      }
	      if (result == null) {
	        throw new IllegalArgumentException("EStoreOrderType - fromInt");
	      }
	      return result;
	    }
	  }
	
	/**
	 * Code 3 is unassigned because WhatIsHot is 2 and Zallerex is 4, so fromInt(3) finds no match
	 * and throws. The codes therefore differ from ordinal(): Zallerex has ordinal 3 but value 4.
	 */
	@Common.EnumInfo(isFlag=false,isInteger=true)
	public enum EStoreSourceType {
		//При запросе списка продуктов указывать источник, с которого этот запрос был реализован: контента: general/featured/what is hot, 
		//источник: zallerex/offers, идентификатор устройства/аккаунт zallerex.
		General(0),
		Featured(1),
		WhatIsHot(2),
		Zallerex(4),
		Offers(5),
		DeviceID(6),
		BKAccount(7);
	    public final int value;
	    private EStoreSourceType(int value) {
	      this.value = value;
	    }
	    public static EStoreSourceType fromInt(int pValue) {
	      EStoreSourceType result = null;
	      for (EStoreSourceType v : EStoreSourceType.values()) {
	        if (v.value == pValue) {
	          result = v;
	          break;
	        }
	      }
	      if (result == null) {
	        throw new IllegalArgumentException("EStoreSourceType - fromInt");
	      }
	      return result;
	    }
	  }
	
	/**
	 * Apart from All, the codes are powers of two (1, 2, 4, 8), but fromInt matches only one exact
	 * code. fromInt(3) has no constant equal to 3 and throws, so a combined value such as
	 * AndroidPortable plus AndroidPortableHD cannot be decoded through fromInt.
	 */
	@Common.EnumInfo(isFlag=false,isInteger=true)
	public enum EStoreDevice {
		All(0),
		AndroidPortable(1),
		AndroidPortableHD(2),
		AndroidTablet(4),
		AndroidTabletHD(8);
		
	    public final int value;
	    private EStoreDevice(int value) {
	      this.value = value;
	    }
	    public static EStoreDevice fromInt(int pValue) {
	      EStoreDevice result = null;
	      for (EStoreDevice v : EStoreDevice.values()) {
	        if (v.value == pValue) {
	          result = v;
	          break;
	        }
	      }
	      if (result == null) {
	        throw new IllegalArgumentException("EStoreDevice - fromInt");
	      }
	      return result;
	    }
	  }
	
	/**
	 * Marked isFlag=true, with bit codes 1, 2, 4 and 8, All as 0 and NotDefined as -1. fromInt
	 * still compares whole values, so the mask Words|Phrases = 3 throws; to test a mask, check
	 * bits against value directly, e.g. (3 & Phrases.value) != 0 is true.
	 */
	@Common.EnumInfo(isFlag=true,isInteger=true)
	public enum EStoreLessonType {
		NotDefined(-1),
		All(0),
		Words(1),
		Phrases(2),
		Phonics(4),
		Stories(8);
		
	    public final int value;
	    private EStoreLessonType(int value) {
	      this.value = value;
	    }
	    public static EStoreLessonType fromInt(int pValue) {
	    	EStoreLessonType result = null;
	      for (EStoreLessonType v : EStoreLessonType.values()) {
	        if (v.value == pValue) {
	          result = v;
	          break;
	        }
	      }
	      if (result == null) {
	        throw new IllegalArgumentException("EStoreLessonType - fromInt");
	      }
	      return result;
	    }
	  }
	
	/**
	 * Codes 0 to 4 follow declaration order, so here value equals ordinal(); fromInt(4) returns
	 * DownloadReceived.
	 */
	@Common.EnumInfo(isFlag=false,isInteger=true)
	public enum EStorePurchaseState {
		AddedToQueue(0),
		Purchased(1),
		Restored(2),
		Failed(3),
		DownloadReceived(4);
		
	    public final int value;
	    private EStorePurchaseState(int value) {
	      this.value = value;
	    }
	    public static EStorePurchaseState fromInt(int pValue) {
	    	EStorePurchaseState result = null;
	      for (EStorePurchaseState v : EStorePurchaseState.values()) {
	        if (v.value == pValue) {
	          result = v;
	          break;
	        }
	      }
	      if (result == null) {
	        throw new IllegalArgumentException("EStorePurchaseState - fromInt");
	      }
	      return result;
	    }
	  }
	
	@Common.EnumInfo(isFlag=false,isInteger=true)
	public enum EStoreDownloadType {
		Normal(0),
		Restore(1);
		
	    public final int value;
	    private EStoreDownloadType(int value) {
	      this.value = value;
	    }
	    public static EStoreDownloadType fromInt(int pValue) {
	      EStoreDownloadType result = null;
	      for (EStoreDownloadType v : EStoreDownloadType.values()) {
	        if (v.value == pValue) {
	          result = v;
	          break;
	        }
	      }
	      if (result == null) {
	        throw new IllegalArgumentException("EStoreDownloadType - fromInt");
	      }
	      return result;
	    }
	  }
	
	@Common.EnumInfo(isFlag=false,isInteger=true)
	public enum EStorePriceType {
		EStorePriceTypeAll(0),
		EStorePriceTypePaid(1),
		EStorePriceTypeFree(2),
		EStorePriceTypeDisable(3);
	    public final int value;
	    private EStorePriceType(int value) {
	      this.value = value;
	    }
	    public static EStorePriceType fromInt(int pValue) {
	      EStorePriceType result = null;
	      for (EStorePriceType v : EStorePriceType.values()) {
	        if (v.value == pValue) {
	          result = v;
	          break;
	        }
	      }
	      if (result == null) {
	        throw new IllegalArgumentException("EStorePriceType - fromInt");
	      }
	      return result;
	    }
	  }	

	@Common.EnumInfo(isFlag=false,isInteger=true)
	public enum EStoreProductType {
		All(0),
		Category(1),
		Course(2);
	    public final int value;
	    private EStoreProductType(int value) {
	      this.value = value;
	    }
	    public static EStoreProductType fromInt(int pValue) {
	      EStoreProductType result = null;
	      for (EStoreProductType v : EStoreProductType.values()) {
	        if (v.value == pValue) {
	          result = v;
	          break;
	        }
	      }
	      if (result == null) {
	        throw new IllegalArgumentException("EStoreProductType - fromInt");
	      }
	      return result;
	    }
	  }
	
	/**
	 * Uncoded, so only name() and ordinal() identify a constant; inserting a constant in the
	 * middle shifts the ordinals of every constant after it.
	 */
	public enum EStoreCellType {
		None, Product, Course, Unavailable, Loading, LoadingFullScreen, 
		Update, Downloads, EndItem,WordCell
	}
		
		/**
		 * Single-bit values from 0x1 to 0x40, and no EnumInfo annotation, unlike its neighbours.
		 * fromInt matches single bits only: fromInt(0x4) returns FOLDER, but fromInt(0x3) for SET
		 * plus FILE throws, so masks have to be tested with value and bitwise AND.
		 */
		public enum EProductsEntities {
		SET (0x1),
		FILE (0x2),
		FOLDER (0x4),
		PRESET (0x8),
		ELEMENT (0x10),
		OVERRIDERS (0x20),
		GROUP (0x40);
		  public final int value;
		  private EProductsEntities(int value) {
		    this.value = value;
		  }
		  public static EProductsEntities fromInt(int pValue) {
		    EProductsEntities result = null;
		    for (EProductsEntities v : EProductsEntities.values()) {
		      if (v.value == pValue) {
		        result = v;
		        break;
		      }
		    }
		    if (result == null) {
		      throw new IllegalArgumentException("EProductsEntities - fromInt");
		    }
		    return result;
		  }
		  }

		@Common.EnumInfo(isFlag=false,isInteger=true)
		public enum EProductInstallState {
		Normal(0),
		Uninstalled(1);
		public final int value;
		private EProductInstallState(int value) {
	     this.value = value;
	    }
		public static EProductInstallState fromInt(int pValue) {
			EProductInstallState result = null;
      for (EProductInstallState v : EProductInstallState.values()) {
        if (v.value == pValue) {
          result = v;
          break;
        }
      }
      if (result == null) {
        throw new IllegalArgumentException("EProductInstallState - fromInt");
      }
      return result;
    }
  }

		@Common.EnumInfo(isFlag=false,isInteger=true)
		public enum EProductState {
			Normal(0),
			UnAvailable(1),
			Upgrade(2);
		public final int value;
		private EProductState(int value) {
	     this.value = value;
	    }
		public static EProductState fromInt(int pValue) {
			EProductState result = null;
      for (EProductState v : EProductState.values()) {
        if (v.value == pValue) {
          result = v;
          break;
        }
      }
      if (result == null) {
        throw new IllegalArgumentException("EProductState - fromInt");
      }
      return result;
    }
  }
		
		@Common.EnumInfo(isFlag = false, isInteger = true)
		public enum EStoreNewsType {
			Full(0),//full item
			DateOnly(1);//show news date only fin store: all fields
		    public final int value;
		    private EStoreNewsType(int value) {
		      this.value = value;
		    }
		    public static EStoreNewsType fromInt(int pValue) {
		      EStoreNewsType result = null;
		      for (EStoreNewsType v : EStoreNewsType.values()) {
		        if (v.value == pValue) {
		          result = v;
		          break;
		        }
		      }
		      if (result == null) {
		        throw new IllegalArgumentException("EStoreNewsType - fromInt");
		      }
		      return result;
		    }		  }	

		/**
		 * None is code 0 and the three special-offer constants take 1 to 3; fromInt(2) returns
		 * SpecialOfferYellow.
		 */
		@Common.EnumInfo(isFlag = false, isInteger = true)
		public enum EStoreDiscountType {
			None(0),
			SpecialOfferGreen(1),
			SpecialOfferYellow(2),
			SpecialOfferRed(3);
			
			public final int value;
			private EStoreDiscountType(int value) {
		      this.value = value;
		    }
		    public static EStoreDiscountType fromInt(int pValue) {
		      EStoreDiscountType result = null;
		      for (EStoreDiscountType v : EStoreDiscountType.values()) {
		        if (v.value == pValue) {
		          result = v;
		          break; } }
		      if (result == null) { throw new IllegalArgumentException("EStoreDiscountType - fromInt"); }
		      return result; }
			
			
		}
		
		@Common.EnumInfo(isFlag = false, isInteger = true)
		public enum EServerStatus {
			OK(0),
			Maintenance(1);
			
			
			public final int value;
			private EServerStatus(int value) {
		      this.value = value;
		    }
		    public static EServerStatus fromInt(int pValue) {
		      EServerStatus result = null;
		      for (EServerStatus v : EServerStatus.values()) {
		        if (v.value == pValue) {
		          result = v;
		          break; } }
		      if (result == null) { throw new IllegalArgumentException("EServerStatus - fromInt"); }
		      return result; }
			}
		
		@Common.EnumInfo(isFlag = false, isInteger = true)
		public enum EServerButtonStatus {
			Default(0),
			Browser(1),
			Disabled(2),
			Hidden(3),
			External(4);
			
			public final int value;
			private EServerButtonStatus(int value) {
		      this.value = value;
		    }
		    public static EServerButtonStatus fromInt(int pValue) {
		      EServerButtonStatus result = null;
		      for (EServerButtonStatus v : EServerButtonStatus.values()) {
		        if (v.value == pValue) {
		          result = v;
		          break; } }
		      if (result == null) { throw new IllegalArgumentException("EServerButtonStatus - fromInt"); }
		      return result; }
			}

		/**
		 * Written in hex, but the codes are consecutive plain values 0 to 4, not bits;
		 * fromInt(0x3) returns DOWNLOADING and fromInt(0x5) throws.
		 */
		@Common.EnumInfo(isFlag = false, isInteger = true)
		public enum EProductProcessState {
			NOAVAIBLE(0x0),//Product not avaible in Store
			PROCESSING(0x1),//Product is converting from Store to Local, last operation with product
			WAIT(0x2),//Waiting in Queue to Process Download
			DOWNLOADING(0x3),//Product is Downloading to internal Storage
			INSTALLING(0x4);//Product is Installing from internal Storage to ApplicationStorage
			
			public final int value;
			private EProductProcessState(int value) {
		      this.value = value;
		    }
		    public static EProductProcessState fromInt(int pValue) {
		      EProductProcessState result = null;
		      for (EProductProcessState v : EProductProcessState.values()) {
		        if (v.value == pValue) {
		          result = v;
		          break;
		        }
		      }
		      if (result == null) {
		        throw new IllegalArgumentException("EProductProcessState - fromInt");
		      }
		      return result;
		    }
			
		}

		/**
		 * value never equals ordinal() here: NONE has ordinal 0 but value -1, and FAILED is
		 * declared fourth, with ordinal 3 but value 15. fromInt matches by value, so declaration
		 * order does not affect decoding; every code from -1 through 15 is assigned, so
		 * fromInt(15) returns FAILED and fromInt(16) throws.
		 */
		@Common.EnumInfo(isFlag = false, isInteger = true)
		public enum EProductDetailProcessState {
			NONE(-1),
			BEGIN(0),
			FINISH(1),
			FAILED(15),
			CONVERSATION_BEGIN(2),
			CONVERSATION_CANCEL(3),
			CONVERSATION_FINISH(4),
			DOWNLOAD_BEGIN(5),
			DOWNLOAD_FINISH(6),
			DOWNLOAD_FAIL(7),
			DOWNLOAD_LEHGHT(8),
			IMPORT_BEGIN(9),
			IMPORT_FINISH(10),
			REMOVE_BEGIN(11),
			REMOVE_FINISH(12),
			PROGRESS_IMPORT(13),
			PROGRESS_DOWNLOADING(14);
			
			public final int value;
			
			private EProductDetailProcessState(int value) {
		      this.value = value;
		    }
		    public static EProductDetailProcessState fromInt(int pValue) {
		    	EProductDetailProcessState result = null;
		      for (EProductDetailProcessState v : EProductDetailProcessState.values()) {
		        if (v.value == pValue) {
		          result = v;
		          break;
		        }
		      }
		      if (result == null) {
		        throw new IllegalArgumentException("EProductDetailProcessState - fromInt");
		      }
		      return result;
		    }

		}
}
