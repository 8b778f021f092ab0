/*
 * Holds the mutable state of one product while the store processes it: product data, notification
 * builder, state enums, flags, content link and receipt token. The constructor takes a
 * notification id from a static counter and remembers it per product id in a static map, so every
 * item made for the same product id reuses that id. Notifications are switched off by making the
 * id negative, and the id comes back from the map when a new builder is set.
 */
package com.zallerex.littlereader.StoreApi;

import android.app.Notification;

import java.util.HashMap;
import java.util.Map;

public class ProductProcessingItem
{
	private final String _productId;
	private SAProductMain _productMain;
	private Notification.Builder _currentNotification;
	private StoreCommon.EProductDetailProcessState _stateMessage;
	/**
	 * Processing starts in the NOAVAIBLE state until setProcessingState is called.
	 */
	private StoreCommon.EProductProcessState _processingState = StoreCommon.EProductProcessState.NOAVAIBLE;
	private Object _stateValue;

	/**
	 * Defaults to true, so a new item counts as needing a restart until cleared.
	 */
	private boolean _isNeedRestart = true;

	private boolean _isRestored;

	private boolean _isUpdate;

	private String _linkToContent;

	/**
	 * Starts as an empty string rather than null.
	 */
	private String _receiptToken = "";

	public String get_receiptToken()
	{
		return _receiptToken;
	}

	public void set_receiptToken(String _receiptToken)
	{
		this._receiptToken = _receiptToken;
	}

	public int getNotificationId()
	{
		return _notificationId;				
	}
	
	public void disableNotification()
	{
		// -10 fails the positive check in isNotificationEnabled, which turns notifications off for
		// this item.
		_notificationId = -10;
	}
	
	public boolean isNotificationEnabled()
	{
		return _notificationId > 0;
	}
	
	private int _notificationId;

	public Notification.Builder getCurrentNotification()
	{
		return _currentNotification;
	}
	
	public void setCurrentNotification(Notification.Builder value)
	{
		if(!isNotificationEnabled())
		{
			// Restores the product's remembered id. If "a" first got 1, was disabled to -10, and a
			// builder is then set, the id is 1 again.
			_notificationId =  _previousNotificationId.get(_productId);
		} 
		_currentNotification = value;		
	}

	public boolean isNeedRestart()
	{
		return _isNeedRestart;
	}

	public void setNeedRestart(boolean isNeedRestart)
	{
		this._isNeedRestart = isNeedRestart;
	}

	public boolean isRestored()
	{
		return _isRestored;
	}

	public void setRestored(boolean isRestored)
	{
		this._isRestored = isRestored;
	}

	public boolean isUpdate()
	{
		return _isUpdate;
	}

	public void setUpdate(boolean isUpdate)
	{
		this._isUpdate = isUpdate;
	}

	public String getLinkToContent()
	{
		return _linkToContent;
	}

	public void setLinkToContent(String linkToContent)
	{
		this._linkToContent = linkToContent;
	}

	public StoreCommon.EProductProcessState getProcessingState()
	{
		return _processingState;
	}


	public void setProcessingState(StoreCommon.EProductProcessState processingState)
	{
		this._processingState = processingState;
	}


	public String getProductId()
	{
		return _productId;
	}

	public SAProductMain getProductMain()
	{
		return _productMain;
	}

	public void setProductMain(SAProductMain _productMain)
	{
		this._productMain = _productMain;
	}

	/**
	 * Starts at 1 and only increases, so every assigned id is positive and counts as enabled.
	 */
	private static int NotificationId = 1;
	
	
	/**
	 * Static, so it is shared by all instances and keeps product-to-id pairs for as long as the
	 * class is loaded.
	 */
	private final static Map<String, Integer> _previousNotificationId = new HashMap<String, Integer>();

	public StoreCommon.EProductDetailProcessState getStateMessage()
	{
		return _stateMessage;
	}

	public void setStateMessage(StoreCommon.EProductDetailProcessState stateMessage)
	{
		this._stateMessage = stateMessage;
	}

	public Object getStateValue()
	{
		return _stateValue;
	}

	public void setStateValue(Object stateValue)
	{
		this._stateValue = stateValue;
	}
	
	

	public ProductProcessingItem(String productId)
	{
		
		super();
		_productId = productId;
		
		Integer id = _previousNotificationId.get(productId);
		
		if(id == null)
		{
			// The first new product id gets 1 and the next gets 2. A later item for the first
			// product finds 1 in the map and takes no new number.
			_previousNotificationId.put(productId, id = NotificationId++);
		}
		_notificationId = id;
	}
}
