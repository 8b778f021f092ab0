/*
 * Shows the phrases lesson products in the store as a list that grows by twelve items per page as
 * the user scrolls. A page is requested by starting SARequestService with an intent, and the
 * answer arrives as a broadcast whose action ends with that page's request id. The currently
 * registered BroadcastReceiver passes it to the embedded StoreProductsFragmentList. currentOffset
 * is the page index shared by request ids, the state saved under "lesson_phrases" in
 * ActivityStore.StoreRequestStateHelper, and scrolledToEnd. Pages already cached by the service
 * are rebuilt from that cache, and Refresh removes them and loads page 0 again.
 */
package com.zallerex.littlereader.ui.activities.Store.LessonTypes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zallerex.littlereader.StoreApi.GettingProductsHelper;
import com.zallerex.littlereader.StoreApi.SARequestBase;
import com.zallerex.littlereader.StoreApi.SARequestProducts;
import com.zallerex.littlereader.StoreApi.SARequestService;
import com.zallerex.littlereader.StoreApi.SAResponseProducts;
import com.zallerex.littlereader.StoreApi.StoreCommon;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.SettingsHelper;
import com.zallerex.littlereader.help_classes.store.IStoreFragmentActions;
import com.zallerex.littlereader.help_classes.store.IStoreProductsListParent;
import com.zallerex.littlereader.ui.activities.Store.ActivityStore;
import com.zallerex.littlereader.ui.activities.Store.IStoreSubCategories;
import com.zallerex.littlereader.ui.custom.Store.StoreProductsFragmentList;
import com.zallerex.littlereaderandroid.R;

import java.util.ArrayList;

public class FragmentStoreLessonPhrases  extends LinearLayout implements IStoreProductsListParent, IStoreSubCategories,IStoreFragmentActions
{
	/**
	 * Set in onCreateView and used without a null check by the receiver and the cache rebuild.
	 */
	StoreProductsFragmentList _fragmentList;
	
	
	/**
	 * Id of page 0; later pages append their index, and the service's cache and pending requests
	 * are keyed by these ids.
	 */
	private static final String RequestId="SARequestStore_LessonPhrases";
	private IStoreProductsListParent _parent;
	
	
	
	public FragmentStoreLessonPhrases(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public FragmentStoreLessonPhrases(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public FragmentStoreLessonPhrases(Context context)
	{
		super(context);
	}

	
	@Override
	public IStoreProductsListParent get_parent()
	{
		return _parent;
	}

	@Override
	public void set_parent(IStoreProductsListParent _parent)
	{
		this._parent = _parent;
	}
	
	@Override
	public StoreCommon.IStoreCellItem getSelected() {
		return _parent.getSelected();
	}
	@Override
	public void refreshProgress(boolean show) {
		if(_parent!=null)
			_parent.refreshProgress(show);
	}
	
    
	
	int currentOffset=0;
	/**
	 * At most one receiver is registered at a time, because registerReciever unregisters the
	 * previous one before adding a new one.
	 */
	BroadcastReceiver _receiver;
	/**
	 * Guards scrolledToEnd: false during a load and after the server reported that every item has
	 * been delivered.
	 */
	boolean _canRequestMore=true;
	
	/**
	 * Example: offset 0 gives "SARequestStore_LessonPhrases", offset 2 gives
	 * "SARequestStore_LessonPhrases2".
	 */
	private String getCurrentRequestId()
	{
		return RequestId+(currentOffset==0?"":String.valueOf(currentOffset));
	}
	
	/**
	 * Waits for the finished, failed or server-stop broadcast of one id; withAppened chooses
	 * between appending the items and replacing the list.
	 */
	void registerReciever(String id,final boolean withAppened)
	{
		if(_receiver!=null)
		{
			ContextHelper.getApplicationContext().unregisterReceiver(_receiver);
			_receiver=null;
		}
		
		IntentFilter filter=new IntentFilter();
		filter.addAction("SARequestFinished_"+id);
		filter.addAction("SARequestFailed_"+id);
		filter.addAction("SARequestServerStop_"+id);
		 
		_receiver=new BroadcastReceiver()
        {
	        @Override
	        public void onReceive(Context context, Intent intent)
	        {
	        	ArrayList<StoreCommon.IStoreCellItem> list=null;
	        	// Both failure kinds stop paging and apply an empty list; unknown-host and
	        	// socket-timeout errors show the connection-problem text, and a server stop
	        	// otherwise shows its cached response as an activity message.
	        	if(intent.getAction().contains("SARequestFailed_")||intent.getAction().contains("SARequestServerStop_"))
        		{
	        		_canRequestMore=false;
	        		list=new ArrayList<StoreCommon.IStoreCellItem>();
	        		String errorMessage=intent.getStringExtra("SARequestErrorMessage");
	        		if(errorMessage!=null&&("Unknown Host Error".compareTo(errorMessage)==0||"Socket Timeout Error".compareTo(errorMessage)==0))
	        			_fragmentList.showInfoMessage(getContext().getString(R.string.there_is_a_connection_problem_with_our_server_now));
	        		else if(intent.getAction().contains("SARequestServerStop_"))
	        		{
	        			_fragmentList.hideInfoMessage();
	        			ActivityStore.showActivityMessage(SARequestService.getInstance().getCachedResponse().get(intent.getStringExtra("SARequestName")));
	        		}
        		}
	        	else
        		{
        			_fragmentList.hideInfoMessage();
        			String requestId=intent.getStringExtra("SARequestName");
        			SAResponseProducts response=((SAResponseProducts)SARequestService.getInstance().getCachedResponse().get(requestId));
        			
        			SARequestProducts request=((SARequestProducts)SARequestService.getInstance().getRequest(requestId));
        			// More items remain when the server's total is larger than the received
        			// products plus the start index, with a negative start counted as 0. Example:
        			// total 20, start 12, 8 products gives 20 > 20 false, so paging stops.
        			_canRequestMore=response.getCountOfItemsFulfillRequest()>(response.getProducts().size()+(request.getStartingFrom()<0?0:request.getStartingFrom()));
        			
        			list=new ArrayList<StoreCommon.IStoreCellItem>(response.getProducts());
        		}
	        	
	        	_fragmentList.applyItems(list, withAppened, _canRequestMore);
	        	
	        	// One broadcast per receiver; the field is nulled only when no later receiver has
	        	// taken its place.
	        	ContextHelper.getApplicationContext().unregisterReceiver(this);
	        	if(_receiver==this)
	        		_receiver=null;
	        	
	        	refreshProgress(false);
	        }
        };
		ContextHelper.getApplicationContext().registerReceiver(_receiver,filter);
	}
	/**
	 * With -1 the current offset is kept. A service request starts only if the id is neither
	 * pending nor cached; otherwise every cached page is gathered again from page 0.
	 */
	private void beginRequest(int pageNeed)
	{
		if(pageNeed!=-1)
			currentOffset=pageNeed;
		
		String currentRequestId=getCurrentRequestId();
		
		SARequestBase request=SARequestService.getInstance().getRequest(currentRequestId);			
		if(request==null&&!SARequestService.getInstance().getCachedResponse().containsKey(currentRequestId))
		{
			// Registered before starting the service so its broadcast is received; page 0 or -1
			// replaces the list, later pages append.
			registerReciever(currentRequestId,pageNeed>0);
			
			
			Intent intent=new Intent("SARequestSTART");
			intent.putExtra("SARequestSourceType", StoreCommon.EStoreSourceType.General.value);
			intent.putExtra("SARequestType", SARequestService.ESARequestType.Products.value);
			intent.putExtra("RequestDisableRestore", SettingsHelper.getSettingsExtended().isExtSetDisableRestoreFunction());			
			intent.putExtra("SARequestLessonType", StoreCommon.EStoreLessonType.Phrases.value);
			intent.putExtra("SARequestCount", 12);
			// Page index times 12, e.g. page 3 starts at item 36.
			intent.putExtra("SARequestStartIndex", pageNeed*12);
			intent.putExtra("SARequestName", currentRequestId);
			intent.setClass(ContextHelper.getApplicationContext(), SARequestService.class);
			ContextHelper.getApplicationContext().startService(intent);
			
			
			refreshProgress(true);
		}
		else
		{
			_canRequestMore=true;
			
			// Rebuild the list from every cached page, starting at the first one
			ArrayList<StoreCommon.IStoreCellItem> list=new ArrayList<StoreCommon.IStoreCellItem>();
			boolean anyData=false;
			try
			{
				// An int is always at most Integer.MAX_VALUE, so only a break or an exception ends
				// this loop.
				for(int i=0;i<=Integer.MAX_VALUE;i++)
				{
					String RequestId2=RequestId+(i==0?"":String.valueOf(i));

					SAResponseProducts response=((SAResponseProducts)SARequestService.getInstance().getCachedResponse().get(RequestId2));
					SARequestProducts request2=((SARequestProducts)SARequestService.getInstance().getRequest(RequestId2));

					// A later page that is missing either its request or its response ends the
					// rebuild; a pending page 0 gets a receiver so its result arrives when the
					// request finishes.
					if(i>0&&(response==null||request2==null))
						break;
					else if(i==0&&response==null&&request2!=null)
					{
						registerReciever(RequestId2,i!=0);
						break;
					}
					else if(response!=null&&request2!=null)
					{
						list.addAll(response.getProducts());
						_canRequestMore=response.getCountOfItemsFulfillRequest()>(response.getProducts().size()+(request2.getStartingFrom()<0?0:request2.getStartingFrom()));
						anyData=true;
					}

					// Left at the last page gathered, so the next scroll to the end requests the
					// following page.
					currentOffset=i;
				}

				if(anyData)
					_fragmentList.applyItems(list, false, _canRequestMore);
			}
			catch (Exception e){}
			// Runs whether or not the rebuild threw, since the catch above discards the exception.
			_fragmentList.updateToSelected();
		}

	}
	
	
	
	
	
	
	
	@Override
	public GettingProductsHelper.EListenerId getListenerId()
	{
		return GettingProductsHelper.EListenerId.LIST_LESSONS_PHRASES;
	}
	
	@Override
	public void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		_fragmentList=(StoreProductsFragmentList)inflater.inflate(R.layout.store_fragmentlist_layout,null,false);
		
		_fragmentList.setDelegate(this);
		_fragmentList.onCreateView(getListenerId());
		
		((ViewGroup)findViewById(R.id.content_store_lesson_phrases_sub_landscape_left)).addView(_fragmentList);
		

		
		// Paging waits for a response; the saved offset brings back the page the list had reached.
		_canRequestMore=false;
		currentOffset=ActivityStore.StoreRequestStateHelper.getState("lesson_phrases");
		// Registered up front so a request already running for this id is still delivered here if
		// beginRequest finds it pending.
		registerReciever(getCurrentRequestId(),currentOffset!=0);
		if(currentOffset!=0)
			beginRequest(currentOffset);
		else
			beginRequest(-1);
		
	}
	@Override
	protected void onDetachedFromWindow()
    {
    	// Removes the receiver from the application context so it does not outlive this view.
    	if(_receiver!=null)
    	{
    		ContextHelper.getApplicationContext().unregisterReceiver(_receiver);
    		_receiver=null;
    	}
	    super.onDetachedFromWindow();
    }
	
	@Override
	public void viewWasCreated()
	{
		beginRequest(-1);
		
	}
	@Override
	public void scrolledToEnd()
	{
		if(_canRequestMore)
		{
			// Turned off before the request so further end-of-scroll events during loading are
			// ignored.
			_canRequestMore=false;
			ActivityStore.StoreRequestStateHelper.setState("lesson_phrases", currentOffset+1);
			beginRequest(currentOffset+1);
		}
	}
	@Override
	public void itemClicked(StoreCommon.IStoreCellItem item)
	{
		if(_parent!=null)
			_parent.itemClicked(item);
	}
	
	@Override
	public void reloadAll()
	{
		actionMenuClicked(ActivityStore.EStoreActionMenuType.Refresh);
	}
	@Override
	public void actionMenuClicked(ActivityStore.EStoreActionMenuType type)
	{
		if(type!=ActivityStore.EStoreActionMenuType.Refresh)
			return ;
		
		
		// Clears cached data for pages 0 through currentOffset, e.g. offset 1 removes the id with
		// no suffix and the id ending in 1.
		for(int i=0;i<currentOffset+1;i++)
		{
			String RequestId2=RequestId+(i==0?"":String.valueOf(i));
			SARequestService.getInstance().removeDataForId(RequestId2);
		}

		currentOffset=0;			
		ActivityStore.StoreRequestStateHelper.setState("lesson_phrases", 0);
		_fragmentList.clear();
		_canRequestMore=false;
		// Offset is 0 and nothing is cached, so this requests page 0 anew and replaces the list.
		viewWasCreated();
	}
}
