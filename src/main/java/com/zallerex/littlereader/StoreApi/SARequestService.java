/*
 * An IntentService that builds and runs store requests described by intents. onHandleIntent reads
 * a numeric request type and a request name, builds the matching SARequest object from the intent
 * extras, stores it in _activeRequests under that name, and starts it with this service as its
 * delegate. Delegate callbacks cache non-null responses in _cachedResponse by name and announce
 * each outcome as a broadcast. The broadcast action is a prefix plus either the request name or
 * the numeric type. Other components reach the maps through getInstance(), which is set in
 * onCreate, or through the binder; cancel intents and the removal helpers cancel active requests
 * and drop their entries.
 */
package com.zallerex.littlereader.StoreApi;

import android.app.IntentService;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zallerex.littlereader.help_classes.SettingsHelper;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

public class SARequestService extends IntentService implements RequestDelegates.ISARequestBaseDelegate {

    //****************
    public static final String RequestParametersBroadcastWithName = "BroadcastNameType";
    //****************
    //Requests
    public static final String RequestCancel = "SARequestCANCEL";
    public static final String RequestStart = "SARequestSTART";
    /**
     * The constants below are intent extra keys read by the builder methods. Each key's type is
     * fixed by the getter used; for example, RequestContextObject is read as a String.
     */
    public static final String RequestContextString = "SARequestContextString";
    public static final String RequestContextObject = "SARequestContextObject";
    public static final String RequestType = "SARequestType";
    public static final String RequestName = "SARequestName";
    //****************
    //ProductsRequest
    public static final String RequestStartIndex = "SARequestStartIndex";
    public static final String RequestCount = "SARequestCount";
    public static final String RequestSourceType = "SARequestSourceType";
    public static final String RequestProductType = "SARequestProductType";
    public static final String RequestResponseType = "SARequestResponseType";
    public static final String RequestProductIdentifiers = "SARequestProductIdentifiers";
    public static final String RequestLanguage = "SARequestLanguage";
    public static final String RequestCategory = "SARequestCategory";
    public static final String RequestSearchQuery = "SARequestSearchQuery";
    public static final String RequestLessonType = "SARequestLessonType";
    public static final String RequestPriceType = "SARequestPriceType";
    public static final String RequestOrderBy = "SARequestOrderBy";
    public static final String RequestDisableRestore = "RequestDisableRestore";
    //****************
    //UserAuth Request
    public static final String RequestUserEmail = "SARequestUserEmail";
    public static final String RequestUserImpersonateState = "SARequestUserImpersonateState";
    public static final String RequestUserImpersonateId = "SARequestUserImpersonateId";
    public static final String RequestUserHash = "SARequestUserHash";
    //****************
    //News Request
    public static final String RequestNewsMode = "SARequestNewsMode";
    //****************
    //Purchase Request
    public static final String RequestToken = "SARequestToken";
    public static final String RequestFreeId = "SARequestFreeId";
    public static final String RequestReceiptData = "SARequestReceiptData";
    //****************
    //Download Request
    public static final String RequestDownloads = "SARequestDownloads";
    //****************
    //Response
    public static final String RequestErrorMessage = "SARequestErrorMessage";
    //****************
    //Errors
    public static final String TSocketTimeoutError = "Socket Timeout Error";
    public static final String TUnknownHostError = "Unknown Host Error";

    //BroadCastess messages
    public static final String BroadCastRequestServerStop = "SARequestServerStop_";
    /**
     * Broadcast action prefixes. For a request named "X" broadcast by name, a success sends
     * "SARequestFinished_X"; without the name flag, a ProductsDetails request sends
     * "SARequestFinished_1".
     */
    public static final String BroadCastRequestFinished = "SARequestFinished_";
    public static final String BroadCastRequestFailed = "SARequestFailed_";
    public static final String BroadCastRequestFailedHideMessage = "SARequestFailed_HideMessage";
    /**
     * removeStoreCache matches names that contain this text anywhere, not only at the start.
     */
    public static final String PrefixRequestStore = "SARequestStore_";


    /**
     * Set in onCreate, so getInstance() returns null until the service has been created.
     */
    private static SARequestService _instance;
    /**
     * Keyed by request name. Entries are not removed when a request finishes or fails, only by a
     * cancel intent, removeDataForId or removeStoreCache.
     */
    private HashMap<String, SARequestBase> _activeRequests = new HashMap<>();
    /**
     * Keyed by request name. A later response under the same name overwrites the earlier one.
     */
    private HashMap<String, SAResponseBase> _cachedResponse = new HashMap<>();

    public static SARequestService getInstance() {
        return _instance;
    }


    //delegate
    @Override
    public void requestDidFinish(SARequestBase request, SAResponseBase response) {

        // A null response is not cached, but the finish broadcast is still sent.
        if (response != null)
            _cachedResponse.put(request.Name, response);

        Intent broadcastIntent = new Intent(BroadCastRequestFinished + (request.isBroadcastWithName() ? request.Name : String.valueOf(request.getRequestType())));
        broadcastIntent.putExtra(RequestName, request.Name);
        sendBroadcast(broadcastIntent);
    }
    @Override
    public void requestDidFailWithError(SARequestBase request, Error error) {
        // The error must be non-null, because its message is read into the RequestErrorMessage
        // extra.
        Intent broadcastIntent = new Intent(BroadCastRequestFailed + (request.isBroadcastWithName() ? request.Name : String.valueOf(request.getRequestType())));
        broadcastIntent.putExtra(RequestName, request.Name);
        broadcastIntent.putExtra(RequestErrorMessage, error.getMessage());
        sendBroadcast(broadcastIntent);
    }
    @Override
    public void requestDidServerStop(SARequestBase request, SAResponseBase response) {

        // A server-stop response is cached the same way as a finished one, then sent with its own
        // action prefix.
        if (response != null)
            _cachedResponse.put(request.Name, response);

        Intent broadcastIntent = new Intent(BroadCastRequestServerStop + (request.isBroadcastWithName() ? request.Name : String.valueOf(request.getRequestType())));
        broadcastIntent.putExtra(RequestName, request.Name);
        sendBroadcast(broadcastIntent);
    }

    //Get cached response
    public HashMap<String, SAResponseBase> getCachedResponse() {
        // Returns the service's own map, so changes made by callers change the cache.
        return _cachedResponse;
    }
    public void removeStoreCache() {
        //find all key
        Set<String> keysToRemove = new LinkedHashSet<String>();

        for (String key : _cachedResponse.keySet()) {
            if (key != null && key.contains(PrefixRequestStore)) {
                keysToRemove.add(key);
            }
        }
        for (String key : _activeRequests.keySet()) {
            if (key != null && key.contains(PrefixRequestStore)) {
                keysToRemove.add(key);
            }
        }

        for (String key : keysToRemove) {
            removeDataForId(key);
        }
    }
    //Remove Data for Name
    public void removeDataForId(String id) {
        // Drops the cached response and cancels any active request under the id. Unknown ids are
        // ignored.
        if (_cachedResponse.containsKey(id))
            _cachedResponse.remove(id);

        if (_activeRequests.containsKey(id)) {
            SARequestBase activeRequest = _activeRequests.get(id);
            if (activeRequest != null)
                activeRequest.cancel();

            _activeRequests.remove(id);
        }
    }
    //check if by this id we already have data
    public boolean isRequestExist(String id) {
        // True while a response is cached or a request is still stored, even if that request has
        // already finished.
        return _cachedResponse.containsKey(id) || _activeRequests.containsKey(id);
    }
    public SARequestBase getRequest(String id) {
        return _activeRequests.get(id);
    }


    //Service
    public SARequestService() {
        super("SARequestService");
    }
    public SARequestService(String service) {
        super(service);
    }

    @Override
    public void onCreate() {
        _instance = this;
        super.onCreate();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startID) {
        return super.onStartCommand(intent, flags, startID);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Every intent needs an action, since getAction() is dereferenced here. "BIND" intents are
        // ignored.
        if (intent.getAction().equals("BIND"))
            return;

        String rname = intent.getStringExtra(RequestName);

        // A cancel for an unknown name does nothing. For a known name, the failure broadcast uses
        // the bare prefix, with no suffix and no error message.
        if (RequestCancel.equals(intent.getAction())) {
            if (rname != null && _activeRequests.containsKey(rname)) {
                _activeRequests.get(rname).cancel();
                _activeRequests.remove(rname);

                //send broadcast model recognize request is cancelled
                Intent broadcastIntent = new Intent(BroadCastRequestFailed);
                broadcastIntent.putExtra(RequestName, rname);
                sendBroadcast(broadcastIntent);
            }
            return;
        }

        // An intent without a type is ignored. A number with no matching enum constant makes
        // fromInt throw IllegalArgumentException.
        int requestType = intent.getIntExtra(RequestType, -1);
        if (requestType == -1) {
            return;
        }

        SARequestBase request = null;

        ESARequestType eRequest = ESARequestType.fromInt(requestType);
        // Every enum constant has a case, and each builder returns a new object, so any valid type
        // produces a request.
        switch (eRequest) {
            case Products:
                request = qetRequest(intent);
                break;
            case ProductsDetails:
                request = qetRequestProductsDetails(intent);
                break;
            case PurchaseContent:
                request = getRequestPurchaseContent(intent);
                break;
            case UserAuth:
                request = getRequestUserAuth(intent);
                break;
            case News:
                request = getRequestNews(intent);
                break;
            case DownloadResult:
                request = getRequestDownloadResult(intent);
                break;
        }
        if (request != null) {

            // Delegate wiring and the name are set before start(), so callbacks can build their
            // broadcast actions.
            boolean broadcastByName = intent.getBooleanExtra(RequestParametersBroadcastWithName, true);
            request.setBroadcastWithName(broadcastByName);
            request.setRequestType(requestType);
            request.setDelegate(this);
            request.Name = rname;

            // An earlier request under the same name is only dropped from the map, not cancelled.
            if (_activeRequests.containsKey(rname))
                _activeRequests.remove(rname);

            _activeRequests.put(rname, request);
            request.start();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    //--service bind--
    IBinder mBinder = new SARequestServiceBinder();
    public class SARequestServiceBinder extends Binder {
        public SARequestService getServerInstance() {
            return SARequestService.this;
        }
    }

    //--Create Requests--
    private SARequestProducts qetRequest(Intent intent) {
        // The constructor's flag is overridden by setTest from the settings below. Start index
        // defaults to 0 and count to 12.
        SARequestProducts request = new SARequestProducts(true);
        request.setContextString(intent.getStringExtra(RequestContextString));
        request.setContextObject(intent.getStringExtra(RequestContextObject));
        request.setStartingFrom(intent.getIntExtra(RequestStartIndex, 0));
        request.setCountToReturn(intent.getIntExtra(RequestCount, 12));
        // Enum extras are read as ints defaulting to 0 and converted with each enum's fromInt.
        request.setSourceType(StoreCommon.EStoreSourceType.fromInt(intent.getIntExtra(RequestSourceType, 0)));
        // An absent product type becomes null, not the enum for 0.
        if (intent.hasExtra(RequestProductType))
            request.setProductType(StoreCommon.EStoreProductType.fromInt(intent.getIntExtra(RequestProductType, 0)));
        else
            request.setProductType(null);
        request.setTest(SettingsHelper.getSettingsExtended().isExtSetUseBataApi());
        request.setResponseType(StoreCommon.EStoreProductResponseType.fromInt(intent.getIntExtra(RequestResponseType, 0)));
        request.setProductIdentifiers(intent.getStringArrayExtra(RequestProductIdentifiers));
        request.setLanguage(intent.getStringExtra(RequestLanguage));
        request.setCategory(intent.getStringExtra(RequestCategory));
        request.setSearchQuery(intent.getStringExtra(RequestSearchQuery));
        request.setLessonType(StoreCommon.EStoreLessonType.fromInt(intent.getIntExtra(RequestLessonType, 0)));
        request.setPriceType(StoreCommon.EStorePriceType.fromInt(intent.getIntExtra(RequestPriceType, 0)));
        request.setDisableRestore(intent.getBooleanExtra(RequestDisableRestore, false));
        request.setOrderBy(StoreCommon.EStoreOrderType.fromInt(intent.getIntExtra(RequestOrderBy, 0)));
        return request;
    }
    private SARequestProductDetails qetRequestProductsDetails(Intent intent) {
        SARequestProductDetails request = new SARequestProductDetails(true);
        request.setContextString(intent.getStringExtra(RequestContextString));
        request.setContextObject(intent.getStringExtra(RequestContextObject));
        request.setTest(SettingsHelper.getSettingsExtended().isExtSetUseBataApi());
        request.setProductIdentifiers(intent.getStringArrayExtra(RequestProductIdentifiers));
        request.setLanguage(intent.getStringExtra(RequestLanguage));
        return request;
    }
    private SARequestPurchasedContent getRequestPurchaseContent(Intent intent) {
        SARequestPurchasedContent request = new SARequestPurchasedContent(true);
        request.setContextString(intent.getStringExtra(RequestContextString));
        request.setContextObject(intent.getStringExtra(RequestContextObject));
        request.setTest(SettingsHelper.getSettingsExtended().isExtSetUseBataApi());
        request.setFreeProductId(intent.getStringExtra(RequestFreeId));
        request.setReceiptData(intent.getStringExtra(RequestReceiptData));
        return request;
    }
    private SARequestUserAuth getRequestUserAuth(Intent intent) {
        SARequestUserAuth request = new SARequestUserAuth(true);
        request.setContextString(intent.getStringExtra(RequestContextString));
        request.setContextObject(intent.getStringExtra(RequestContextObject));
        request.setTest(SettingsHelper.getSettingsExtended().isExtSetUseBataApi());
        request.setUserEmail(intent.getStringExtra(RequestUserEmail));
        request.setImpersonateState(intent.getIntExtra(RequestUserImpersonateState, 0));
        request.setImpersonateUserId(intent.getStringExtra(RequestUserImpersonateId));
        request.setPasswordHash(intent.getStringExtra(RequestUserHash));
        return request;
    }
    private SARequestNews getRequestNews(Intent intent) {
        // Built with the no-argument constructor; the test flag is then set from settings.
        SARequestNews request = new SARequestNews();
        request.setContextString(intent.getStringExtra(RequestContextString));
        request.setContextObject(intent.getStringExtra(RequestContextObject));
        request.setTest(SettingsHelper.getSettingsExtended().isExtSetUseBataApi());
        request.setMode(StoreCommon.EStoreNewsType.fromInt(intent.getIntExtra(RequestNewsMode, 0)));
        return request;
    }
    private SARequestBase getRequestDownloadResult(Intent intent) {
        // Unlike the other builders, this one sets no test flag from settings.
        SARequestDownloadResult request = new SARequestDownloadResult();
        request.setContextString(intent.getStringExtra(RequestContextString));
        request.setContextObject(intent.getStringExtra(RequestContextObject));
        request.setDownloads(intent.getStringArrayExtra(RequestDownloads));
        return request;
    }

    /**
     * The int values match the RequestType extra read in onHandleIntent.
     */
    public enum ESARequestType {
        Products(0),
        ProductsDetails(1),
        PurchaseContent(2),
        UserAuth(3),
        News(4),
        DownloadResult(5)
        ;

        public final int value;
        private ESARequestType(int v) { value = v; }
        public static ESARequestType fromInt(int val) {
            for (ESARequestType e : values())
                if (e.value == val) return e;
            throw new IllegalArgumentException("ESARequestType - fromInt");
        }

    }

}
