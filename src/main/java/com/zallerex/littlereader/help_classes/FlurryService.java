/*
 * Wraps FlurryAgent behind static helpers: event name constants, session start and end, and a
 * queue for events raised before a session runs. Callers push IFlurryEntry objects with putEntry;
 * startSession initialises the agent, starts the session, then checkEntries logs each queued entry
 * once and empties the list. The writer and the drainer both lock on the single _instance, so an
 * entry added from another thread is never lost in the middle of a drain. The remaining static
 * methods turn enums, time spans and preset ids into short strings for use as event parameter
 * values.
 */
package com.zallerex.littlereader.help_classes;

import android.content.Context;

import com.zallerex.littlereader.StoreApi.StoreCommon;
import com.zallerex.littlereader.data_access_layer.ProviderPreset;
import com.zallerex.littlereader.presentation_module.PresentationInfo;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class FlurryService {
	
	public static final String AdminFlurryKey = "YOUR_ADMIN_FLURRY_KEY";
	private static final String FlurryKey = "YOUR_FLURRY_KEY";
	
	
	public static final String PresentationStart = "Presentation Started";
	public static final String PresentationFinish = "Presentation Finished";
	
	public static final String StoreStarted = "Store started";	
	public static final String StoreStopped = "Store stopped";
	
	public static final String StoreOpenButtonClicked = "Store open button clicked";
	public static final String StoreProductDisabledButtonClicked = "Store disabled button clicked";
	public static final String StoreProductDetailsOpened = "Store Product Details opened";
	public static final String StoreProductDownloadStarted = "Store download product started";	
	public static final String StoreRemoveProductStarted = "Store remove product started";
	public static final String RemoteRemoveProductStarted = "Remote remove product started";
	
	public static final String CategoryDetailsStarted = "Category Details started";
	public static final String CategoryDetailsStopped = "Category Details stopped";
		
	public static final String PlaybackStarted = "Playback started";
	public static final String PlaybackStopped = "Playback stopped";
	
	public static final String WebStarted = "Web started";
	
	public static final String PurchaseProductStart = "Purchase started";
	public static final String PurchaseProductFinish = "Purchase finished";
	
	public static final String AppRater = "Rate application";
	
	public static final String ResetContentStart = "Reset Content started";
	
	public static final String BK_Account_Triggered = "BK Account Triggered";
	public static final String BK_Account_Dialog = "BK Account Dialog";

	public static final String HomeStarted = "Home started";
	public static final String HomeStopped = "Home stopped";
	public static final String HomeIsSkipped = "Home skipped";
	
	private static final FlurryService _instance = new FlurryService();
	private List<IFlurryEntry> _entries = new ArrayList<IFlurryEntry>();
	
	/**
	 * The key depends on the extended settings' admin flag, so settings must be readable before a
	 * session starts.
	 */
	public static String getFlurryAppKey(){
		if (SettingsHelper.getSettingsExtended().isExtUseAdminSettings())
			return AdminFlurryKey;		
		else return FlurryKey;
	}
	
	public static void onStartSession(Context aContext,String flurryKey){
		_instance.startSession(aContext,flurryKey);		
	}
	
	public static void onStartSession(Context aContext){
		onStartSession(aContext, getFlurryAppKey());		
	}
	
	/**
	 * Order matters: the agent is initialised before the session starts, and the queue is drained
	 * only once the session exists.
	 */
	private void startSession(Context aContext,String flurryKey){
        FlurryAgent.init(aContext, flurryKey);
        FlurryAgent.onStartSession(aContext, flurryKey);
        checkEntries();
	 }
	 
	// logs events queued before the session started
	private void checkEntries(){
		synchronized (_instance) {
			if (_entries.size() > 0){
				for (IFlurryEntry entry : _entries) {
                    Map<String, String> parameters = entry.getParameters();
                    // Entries without parameters use the overload that takes only the event name.
                    if (parameters == null) {
                        FlurryAgent.logEvent(entry.getEventName());
                    } else {
                        FlurryAgent.logEvent(entry.getEventName(), parameters);
                    }
				}
				// Clearing after logging keeps entries from being sent again on the next session
				// start.
				_entries.clear();
			}		
		}		
	}
	
	public static void onEndSession(Context aContext){
		_instance.endSession(aContext);
	}
	
	public void endSession(Context aContext){
		FlurryAgent.onEndSession(aContext);
	}
		
	
	/**
	 * Entries are only queued here, never logged directly; even during a running session they wait
	 * until the next startSession drains them.
	 */
	public static void putEntry(IFlurryEntry entry){
		synchronized (_instance) {
			_instance._entries.add(entry);			
		}		
	}
	
	/**
	 * Integer division truncates to whole minutes: 150000 ms gives 2 minutes and returns "time <
	 * 3min.", while exactly 300000 ms gives 5 and returns "time > 5min.". An end before the start
	 * gives a negative value and lands in "time < 1min.".
	 */
	public static String createFlurryEventDiffTimes(Date startTime,Date endTime){
		long diffMSec=endTime.getTime()-startTime.getTime();
		long diffMinutes = diffMSec / (60 * 1000);
		
		if (diffMinutes < 1) return "time < 1min.";
		if (diffMinutes < 3) return "time < 3min.";
		if (diffMinutes < 5) return "time < 5min.";
		
		return "time > 5min.";
	}
	
	/**
	 * type must not be null, because switching on a null enum throws NullPointerException.
	 */
	public static String getPriceTypeName(StoreCommon.EStorePriceType type){
		switch (type) {
		case EStorePriceTypeAll:
			return "All";
		case EStorePriceTypePaid:
			return "Paid";
		case EStorePriceTypeFree:
			return "Free";
		case EStorePriceTypeDisable:
			return "Disable";
		default:
			return "";
		}
	}
	
	public static String getAccountStateName(AccountHelper.EAccountState state){
		switch (state) {
		case EAccountNotExist:
			return "Not exist";
		case EAvailable:
			return "Signed in";
		case ENotAvailable:
			return "Problem";
		default:
			return "";
		}
	}

	/**
	 * Unlike the other name helpers, an unmatched mode falls back to "Default" instead of an empty
	 * string.
	 */
	public static String getPlayModeName(PresentationInfo.EPlayMode presentationMode){
		switch (presentationMode) {
			case DEFAULT:
				return "Default";
			case MULTISENSORY:
				return "Multisensory";
			case WORD_FLASH:
				return "Word Flash";
			case PICTURE_FLASH:
				return "Picture Flash";
			default:
				return "Default";
		}
	}

    public static String getPresetGameName(int presetGameId){
        String presetGameName = "Default";
        // Ids of zero or below skip the lookup; any failure during the lookup also leaves
        // "Default".
        if (presetGameId > 0) {
            try {
                presetGameName = new ProviderPreset().getById(presetGameId, true).getName();
            } catch (Exception e) {
            }
        }
        return presetGameName;
    }

    /**
     * Every download type other than Restore is reported as "Normal".
     */
    public static String getDownloadTypeName(final StoreCommon.EStoreDownloadType type){
        String typeName = "Normal";
        switch (type) {
            case Restore:
                typeName = "Restore";
                break;
        }
        return typeName;
    }
}
