/*
 * Polls the store service on a schedule for two kinds of data: product updates and news dates.
 * attachReceiver registers a broadcast receiver and then, from the last request times stored in
 * SettingsUtils, either sends each request at once or schedules it. Each request starts
 * SARequestService with an intent. The service answers with a broadcast whose action joins a
 * status prefix to the request mask. Every answer stores the request time, schedules the next send
 * 600 seconds later, turns the reply into a count saved in SettingsUtils, and passes that count to
 * the registered listeners. detachReceiver cancels the timers and unregisters the receiver.
 */
package com.zallerex.littlereader.help_classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zallerex.littlereader.StoreApi.SANewsEntity;
import com.zallerex.littlereader.StoreApi.SAProductMain;
import com.zallerex.littlereader.StoreApi.SARequestService;
import com.zallerex.littlereader.StoreApi.SAResponseNews;
import com.zallerex.littlereader.StoreApi.SAResponseProducts;
import com.zallerex.littlereader.StoreApi.StoreCommon;
import com.zallerex.littlereader.data_access_layer.ProviderProduct;
import com.zallerex.littlereader.data_access_layer.content.QueueRemoveProduct;
import com.zallerex.littlereader.entities.productEntities.ProductEntity;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Отвечает за запросы на сервер.
 * Запросы: "cуществует ли обновление", "есть ли новая новость"
 * Запросы отсылает через SARequestService. Отлавливает ответы.
 */
public class RequestWorker {
	/**
	 * Stays true until an update request has actually been sent. While it is true,
	 * validateDateRequests sends the update request at once and ignores the stored date.
	 */
	private boolean _isFirst = true;
	private Context _context;
	private BroadcastReceiver _receiver;
	
	/**
	 * Product ids that contain this prefix after lowercasing are left out of the update request.
	 */
	private final String DEFAULT_PREFIX = "com.zallerex.lrt.default";
	
    /**
     * Each mask serves both as the SARequestName extra and as the suffix of the broadcast actions.
     * The receiver tells the two kinds of reply apart by which mask the action contains.
     */
    private final String MASK_CHECK_NEWS = "check_news";
    private final String MASK_CHECK_UPDATED = "check_updates";
    /**
     * Holds one Timer per request mask. runTimer replaces the entry, so each kind has at most one
     * pending send.
     */
    HashMap<String, Timer> _requestTimers;
    
    /**
     * 10 * 60 = 600 seconds. It is multiplied by 1000 before it goes to runTimer, which takes
     * milliseconds.
     */
    private final int REQUEST_INTERVAL_UPDATES_SECONDS = 10*60;   // интервал запросов в секундах

    private final int REQUEST_INTERVAL_NEWS_SECONDS = 10*60;   // интервал запросов в секундах

    /**
     * Only the first update request sent by this instance carries the "Launch_Check" context
     * string.
     */
    private boolean _isFirstUpdatesRequest = true; 
    
    /**
     * Listeners are keyed by a caller-chosen string, so adding under an existing key replaces the
     * earlier listener.
     */
    private HashMap<String, IRequestListener> _listeners;
    
	public static enum ERequestType {
		Download,
		News
	}

   public interface IRequestListener {
		void requestComplete(ERequestType requestType, boolean success, Object data);
    }
   
	public RequestWorker(Context context) {
		super();
		
		_requestTimers = new HashMap<String, Timer>();
		_context = context;
	}

	private HashMap<String, IRequestListener> getListeners() {
		if (_listeners == null) _listeners = new HashMap<String, RequestWorker.IRequestListener>(); 
		
		return _listeners;
	}
	
	/**
	 * The receiver is created once and reused, so detachReceiver unregisters the same object that
	 * attachReceiver registered. Failure and server-stop actions are handled alike. Whatever the
	 * outcome, the request date is stored and the next send is scheduled 600 seconds ahead, so
	 * polling keeps going.
	 */
	private BroadcastReceiver getReceiver() {
		if (_receiver == null) 
			_receiver = new BroadcastReceiver() {
				@Override
	    		public void onReceive(Context context, Intent intent) {
					if (intent.getAction().contains(MASK_CHECK_UPDATED)) {
						if (intent.getAction().contains("SARequestFinished_"))
							// успех
				    		onRequestComplete(ERequestType.Download, true, SARequestService.getInstance().getCachedResponse().get(MASK_CHECK_UPDATED));
				    	else if (intent.getAction().contains("SARequestServerStop_") ||
				    			intent.getAction().contains("SARequestFailed_")) 
							// провал
				    		onRequestComplete(ERequestType.Download, false, null);
						
						SettingsHelper.getSettingsUtils().setRequestDownloadDate(new Date());
						runTimer(REQUEST_INTERVAL_UPDATES_SECONDS*1000, MASK_CHECK_UPDATED);
					} else if (intent.getAction().contains(MASK_CHECK_NEWS)) {
		    			if (intent.getAction().contains("SARequestFinished_"))
		    				// успех
				    		onRequestComplete(ERequestType.News, true, SARequestService.getInstance().getCachedResponse().get(MASK_CHECK_NEWS));
				    	else if (intent.getAction().contains("SARequestServerStop_") ||
				    			intent.getAction().contains("SARequestFailed_")) 
		    				// провал
		    				onRequestComplete(ERequestType.News, false, null);
				    	
						SettingsHelper.getSettingsUtils().setRequestNewsDate(new Date());
						runTimer(REQUEST_INTERVAL_NEWS_SECONDS * 1000, MASK_CHECK_NEWS);
					}
				}
			};
			
		return _receiver;
	}
	
	/**
	 * Registering the receiver also starts the first round of requests, so it must come before any
	 * reply can be caught. Pair this call with detachReceiver.
	 */
	public void attachReceiver() {
		IntentFilter filter = new IntentFilter("SARequestFinished_" + MASK_CHECK_UPDATED);
		filter.addAction("SARequestFailed_" + MASK_CHECK_UPDATED);
		filter.addAction("SARequestServerStop_" + MASK_CHECK_UPDATED);
		
		filter.addAction("SARequestFinished_" + MASK_CHECK_NEWS);
		filter.addAction("SARequestFailed_" + MASK_CHECK_NEWS);
		filter.addAction("SARequestServerStop_" + MASK_CHECK_NEWS);
		
		_context.registerReceiver(getReceiver(), filter);
		validateDateRequests();
	}
	
	/**
	 * проверяет, был ли уже сделан запрос. Если да - то узнаем через сколько секунд повторить
	 */
	private void validateDateRequests() {
		// проверка обновлений
		if (_isFirst) 
			_isFirst = !startLogicSendRequest(MASK_CHECK_UPDATED);
		else {
			// Example: a stored date 4 minutes old gives secs = 240, which is below 600, so the
			// timer fires after (600 - 240) * 1000 = 360000 ms. An 11-minute-old date sends at
			// once, and so does a missing date or one that is not before now.
			if (SettingsHelper.getSettingsUtils().getRequestDownloadDate() != null) {
				Date now = new Date();
				if (now.after(SettingsHelper.getSettingsUtils().getRequestDownloadDate())) {
					long diff = now.getTime() - SettingsHelper.getSettingsUtils().getRequestDownloadDate().getTime();
					long secs = TimeUnit.SECONDS.convert(diff, TimeUnit.MILLISECONDS);
					
					if (secs >= REQUEST_INTERVAL_UPDATES_SECONDS) 
						startLogicSendRequest(MASK_CHECK_UPDATED);
					else runTimer((REQUEST_INTERVAL_UPDATES_SECONDS - secs) * 1000, MASK_CHECK_UPDATED);   
				} else startLogicSendRequest(MASK_CHECK_UPDATED);
				
			} else startLogicSendRequest(MASK_CHECK_UPDATED);
		}
		
		// проверка новостей
		if (SettingsHelper.getSettingsUtils().getRequestNewsDate() != null) {
			// The news check uses the stored news date in the same way and does not depend on
			// _isFirst.
			Date now = new Date();
			if (now.after(SettingsHelper.getSettingsUtils().getRequestNewsDate())) {
				long diff = now.getTime() - SettingsHelper.getSettingsUtils().getRequestNewsDate().getTime();
				long secs = TimeUnit.SECONDS.convert(diff, TimeUnit.MILLISECONDS); 
				
				if (secs >= REQUEST_INTERVAL_UPDATES_SECONDS) 
					startLogicSendRequest(MASK_CHECK_NEWS);
				else runTimer((REQUEST_INTERVAL_NEWS_SECONDS - secs) * 1000, MASK_CHECK_NEWS); 
			} else startLogicSendRequest(MASK_CHECK_NEWS);
		} else startLogicSendRequest(MASK_CHECK_NEWS);
	}
	
	/**
	 * Запускает таймер посылки запроса
	 * @param interval - через сколько милисекунд запустить таймер
	 * @param requestMask - уникальные строковые идентификаторы запроса 
	 */
	private void runTimer(long interval, final String requestMask) {
		// A cancelled java.util.Timer cannot schedule again, so an existing timer is cancelled and
		// replaced rather than reused. This also drops any task still pending for the mask.
		Timer timer;
		
		if (!_requestTimers.containsKey(requestMask)) {
			timer = new Timer();
			_requestTimers.put(requestMask, timer);
		} else {
			timer = _requestTimers.get(requestMask);
			timer.cancel();
			timer.purge();
			
			timer = new Timer();
			_requestTimers.remove(requestMask);
			_requestTimers.put(requestMask, timer);
		}
		
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's own background thread, not the caller's.
				startLogicSendRequest(requestMask);
			}
		}, interval);
	}
	
	/**
	 * Отсылает запрос на сервер
	 * @param requestType - уникальные строковые идентификаторы запроса
	 * @return true - если удалось отослать запрос
	 */
	private boolean startLogicSendRequest(String requestType) {
		Intent msgIntent = null;
		
		// запрос на проверку обновлений
    	if (MASK_CHECK_UPDATED.compareTo(requestType) == 0) {
    		String[] productIds = getRequestData();
    		// A null list means the cached products could not be loaded. The update check is
    		// retried in 10 seconds, and returning false keeps _isFirst set. An empty array is
    		// still sent.
    		if (productIds == null) {
    			runTimer(10 * 1000, MASK_CHECK_UPDATED);
    			return false;
    		}
    		
    	   	// The intent names SARequestService explicitly when it is started; the reply comes
    	   	// back only as a broadcast.
    	   	msgIntent = new Intent("SARequestSTART");
    	   	msgIntent.putExtra("SARequestType", SARequestService.ESARequestType.Products.value);
    	   	msgIntent.putExtra("SARequestResponseType", StoreCommon.EStoreProductResponseType.Short.value);
    	   	msgIntent.putExtra("SARequestName", MASK_CHECK_UPDATED);
    	   	msgIntent.putExtra("SARequestProductIdentifiers", productIds);
    	   	
    	   	if (_isFirstUpdatesRequest) {
    	   		_isFirstUpdatesRequest = false;
    	   		msgIntent.putExtra("SARequestContextString", "Launch_Check");
    	   	}
    	} else if (MASK_CHECK_NEWS.compareTo(requestType) == 0) {
    		msgIntent = new Intent("SARequestSTART");
    		msgIntent.putExtra("SARequestType", SARequestService.ESARequestType.News.value);
    		msgIntent.putExtra("SARequestNewsMode", StoreCommon.EStoreNewsType.DateOnly.value);   // мы запрашиваем только даты
    		msgIntent.putExtra("SARequestName", MASK_CHECK_NEWS);
    	}
    	
    	msgIntent.setClass(_context, SARequestService.class);
    	_context.startService(msgIntent);
    	
    	return true;
	}
	
	public void detachReceiver() {
		// Every timer is cancelled before unregistering, so no scheduled send remains. Any
		// exception, such as unregistering a receiver that is not registered, is ignored.
		try {
			Collection<Timer> timers = _requestTimers.values();
			for (Timer timer : timers) {
				timer.cancel();
				timer.purge();
			}
			
			_requestTimers.clear();
			_context.unregisterReceiver(_receiver);
		} catch(Exception e) {
			
		}
	}
	
	/**
	 * может вернуть null
	 * @return идентификаторы продуктов для запроса или null
	 */
	private String[] getRequestData () {
		Map<String, ProductEntity> products;
		
		// получаем продукты, приводим их Stringovые идентификаторы продуктов, спрятанных в ProductInfo
		try { 
			products = ProviderProduct.getCachedProducts(); 
		} catch(ExceptionInInitializerError e) { return null;}
		
		ArrayList<String> list = new ArrayList<String>();
		for (ProductEntity product : products.values()) {
			// The prefix is lowercase, so lowercasing the id makes the test case-insensitive. If
			// every product is a default one, the result is an empty array rather than null.
			if (!product.getProductIdString().toLowerCase().contains(DEFAULT_PREFIX))
				list.add(product.getProductIdString());
		}
		
		String[] result = new String[list.size()];
		list.toArray(result);
		
		return result;
	}
	
	
	
	/**
	 * Парсит кэшированный ответ и производит валидацию.
	 * 	  
	 */
	private void onRequestComplete(ERequestType requestType, boolean success, Object data) {
		// Counts the products with a newer server version, or the news items newer than the last
		// visit.
		int resultValue = 0;
		
		switch (requestType) {
			case Download:
				if (success && data != null) {
					SAResponseProducts response = (SAResponseProducts)data;
					
					Map<String, ProductEntity> cachedProducts = ProviderProduct.getCachedProducts();
						
					for (SAProductMain sarProduct : response.getProducts()) {
						// Server products that are not in the local cache are skipped. A product
						// reported as Uninstalled is logged and queued for removal instead of
						// being counted.
						if (cachedProducts.containsKey(sarProduct.getProductId())) {
							ProductEntity product = cachedProducts.get(sarProduct.getProductId());
							
							if (sarProduct.getProductInstallState() == StoreCommon.EProductInstallState.Uninstalled) {
								// если продукт обновили как удаленный
								HashMap<String, String> params = new HashMap<String, String>();
								params.put("Product name", sarProduct.getTitle());
								params.put("Product id", sarProduct.getProductId());
								FlurryAgent.logEvent("Remote remove product started", params);
								
								QueueRemoveProduct.add(sarProduct.getProductId());
							} else {
								// Example: cached version 4 and server version 5 are counted;
								// equal versions are not.
								if (product.getProductVersion() < sarProduct.getVersion()) {
									// если версия новее наличной
									resultValue++;
								}
							}
						}
					}
					
					// The count is written to settings only when it has changed.
					if (SettingsHelper.getSettingsUtils().getRequestDownloadValue() != resultValue) 
						SettingsHelper.getSettingsUtils().setRequestDownloadValue(resultValue);
					
					UpdateCheckService.getInstance().checkResponse(response);
				}
			break;
		
			case News:
				if (success && data != null) {
					SAResponseNews response = (SAResponseNews)data;
					ArrayList<SANewsEntity> news = response.getNewsEntities();
					
					Date lastVisitDate = SettingsHelper.getSettingsUtils().getRequestNewsLastVisitDate();
					for (SANewsEntity newsItem : news) {
						// The comparison is strict: an item dated exactly at the last visit is not
						// counted.
						if (newsItem.getDate().after(lastVisitDate)) {
							// если новость новее даты последнего просмотра
							resultValue++;
						}
					}
					
					if (SettingsHelper.getSettingsUtils().getRequestNewsValue() != resultValue) 
						SettingsHelper.getSettingsUtils().setRequestNewsValue(resultValue);
				}	
			break;
		}
		
		// Listeners receive the stored count, boxed as an Integer, not the response. After a
		// failure they get the count that was saved last.
		sendRequestComplete(requestType, success, (requestType == ERequestType.Download) ? 
				SettingsHelper.getSettingsUtils().getRequestDownloadValue() : SettingsHelper.getSettingsUtils().getRequestNewsValue());
	}
	
	public void addListener(String key, IRequestListener listener) {
		getListeners().put(key, listener);
	}
	
	public void removeListener(String key) {
		if (getListeners().containsKey(key))
			getListeners().remove(key);
	}
	
	/**
	 * Listeners are called in HashMap iteration order. They run on the thread that delivered the
	 * broadcast, which for a receiver registered this way is the main thread.
	 */
	private void sendRequestComplete(ERequestType requestType, boolean success, Object data) {
		for (IRequestListener listener : getListeners().values())
			listener.requestComplete(requestType, success, data);
	}
	

}
