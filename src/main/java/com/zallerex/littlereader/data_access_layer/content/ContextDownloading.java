/*
 * Drives the download of the start pack archive as the context of a TaskFetchContent. It picks the
 * archive URL by device category, hands the task a temporary file from the ContentManager, and
 * passes progress both to the manager and to a custom notification. A broadcast receiver
 * registered in the constructor records when the user dismisses that notification. On completion
 * the receiver is unregistered and the chain continues: a saved file starts a
 * ContextExtractionContent, while a failed fetch queues a confirm-error action that can retry the
 * download or fall back to empty-content extraction. The set of completed action ids is passed to
 * whichever context comes next.
 */
package com.zallerex.littlereader.data_access_layer.content;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.RemoteViews;

import com.zallerex.littlereader.StoreApi.SAUrls;
import com.zallerex.littlereader.StoreApi.StoreCommon;
import com.zallerex.littlereader.data_access_layer.app_state.AppState;
import com.zallerex.littlereader.data_access_layer.tasks.LongTask;
import com.zallerex.littlereader.data_access_layer.tasks.TaskExtractionContent;
import com.zallerex.littlereader.data_access_layer.tasks.TaskExtractionContentEmpty;
import com.zallerex.littlereader.data_access_layer.tasks.TaskFetchContent;
import com.zallerex.littlereader.data_access_layer.tasks.TaskService;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.intents.IntentNotificationDelete;
import com.zallerex.littlereader.ui.activities.ActivityHome;
import com.zallerex.littlereader.utils.My;
import com.zallerex.littlereaderandroid.R;

import java.io.File;
import java.text.NumberFormat;

public class ContextDownloading extends ActionContext implements TaskFetchContent.ITaskContextFetchContent 
{
	/**
	 * Has the same value as in ContextExtractionContent, so both stages post their notifications
	 * through the manager under one id.
	 */
	private static final int NotificationId			= 101;
	
	private Notification 	_notification;
	private final ContentManager _manager;
	/**
	 * Set by the receiver when a NotificationDelete broadcast arrives. It is volatile because
	 * publishProgress reads it, possibly on the task's thread. Once it is set, no further progress
	 * notifications are posted.
	 */
	private volatile boolean _isNotificationCanceled;
	/**
	 * Held only so onCanceled can stop the fetch; it stays null until setTask is called.
	 */
	private LongTask	_task;
	/**
	 * Turns a fraction such as 0.4f into a percent string for the notification text.
	 */
	private NumberFormat _format = NumberFormat.getPercentInstance();
	private final BroadcastReceiver _receiver;
	
	public ContextDownloading(ContentManager manager)
	{
		super(IActionContext.EActionId.CONTENT_DOWNLOADING);
		_manager = manager;
		// This receiver must be unregistered in onCompleted; every instance registers its own,
		// including the one built for a retry.
		_receiver = new BroadcastReceiver() 
		{
			@Override
			public void onReceive(Context context, Intent intent) 
			{
				String action = intent.getAction();
				if ("NotificationDelete".equals(action))
				{
					_isNotificationCanceled = true;
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("NotificationDelete");
		ContextHelper.getApplicationContext().registerReceiver(_receiver, filter);
	}

	@Override
	public String getContentURL()
	{
		// Portable devices get the small start pack and every other category gets the big one; the
		// result of SAUrls.onServer is returned.
		final StoreCommon.EStoreDevice device = My.Device.getDeviceCategory();
		final String url;
		if (device == StoreCommon.EStoreDevice.AndroidPortable)
		{
			url = "https://downloads.example/files/start_pack_SMALL.zip";
		}
		else
		{
			url = "https://downloads.example/files/start_pack_BIG.zip";
		}
		return SAUrls.onServer(url);
	}

	@Override
	public void setTask(TaskFetchContent task)
	{
		_task = task;
	}

	@Override
	public File getTargetFile()
	{
		return _manager.getTemporaryContentFile();
	}

	@Override
	public void publishProgress(int total, int done)
	{
		// downloading fills the first 80% of the overall progress, extraction the rest
		final int actualTotal = total;
		// Total stays as it is and only done is scaled. For example, total 1000 and done 500 give
		// 400 of 1000, so a finished download reports 800 of 1000, which is where extraction
		// starts.
		final int actualDone = (int)(done * 0.8f);
		_manager.onProgressChanged(getId(), actualTotal, actualDone);
		// Progress still reaches the manager after the user dismisses the notification; only the
		// notification update is skipped.
		if (!_isNotificationCanceled)
		{
			_manager.onNotificationChanged(NotificationId, getNotificationProgress(actualTotal, actualDone));
		}
	}

	@Override
	public void onCompleted(String localFileName)
	{
		// The receiver is unregistered before branching, so both outcomes release it.
		ContextHelper.getApplicationContext().unregisterReceiver(_receiver);
		// A null file name means the fetch failed. The notification is cleared and a confirm-error
		// action is queued that pairs a retry with a fresh ContextDownloading (tagged
		// DOWNLOADING_DEFAULT_CONTENT) with an empty-content extraction (tagged MEDIA_EXTRACTION).
		if (localFileName == null)
		{
			_manager.cancelNotification(NotificationId);
			final TaskFetchContent fetch = new TaskFetchContent(TaskService.Service, new ContextDownloading(_manager));
			final TaskExtractionContentEmpty extract = new TaskExtractionContentEmpty(TaskService.Service, _manager.new ContextExtractionContentEmpty());
			final ContentManager.ContextConfirmError context = _manager.new ContextConfirmError(fetch, AppState.EInitializationState.DOWNLOADING_DEFAULT_CONTENT, extract, AppState.EInitializationState.MEDIA_EXTRACTION);
			// Carries this context's completed set into the confirm-error context so the chain
			// keeps it.
			context.addCompleted(getCompleted());
			final ActionConfirmError action = new ActionConfirmError(context); 
			_manager.executeTask(action);
		}
		else
		{
			// On success the downloaded file path feeds an extraction context, which inherits the
			// same completed set.
			final ContextExtractionContent context = new ContextExtractionContent(_manager, localFileName);
			context.addCompleted(getCompleted());
			_manager.executeTask(new TaskExtractionContent(TaskService.Service, context), AppState.EInitializationState.MEDIA_EXTRACTION);
		}
	}

	@Override
	protected void onCanceled()
	{
		super.onCanceled();
		// Covers a cancel that arrives before setTask has been called.
		if (_task != null)
			_task.cancel();
	}

	private void updateNotification(Notification notification, int total, int done)
	{
		// Uses the same numbers as the bar: 400 of 1000 gives 0.4f, which is shown as 40%.
		final float value = (((float)done) / total);
		final String state = _format.format(value);
		notification.contentView.setTextViewText(R.id.store_precess_state_value, state);
		notification.contentView.setProgressBar(R.id.store_precess_progressbar, total, done, false);
	}

	private Notification getNotificationProgress(int total, int done)
	{
		final Context context = ContextHelper.getApplicationContext();
		// The notification and its RemoteViews are built once, on the first progress call; later
		// calls only rewrite the percent text and the bar.
		if (_notification == null)
		{
			final Notification.Builder builder = new Notification.Builder(context);
	
			final RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.layout_store_notification_download);
			contentView.setImageViewResource(R.id.notification_image, R.drawable.icon_us_start_pack);

			final String productName = context.getString(R.string.preparing_for_first_launch);
			contentView.setTextViewText(R.id.store_precess_productname, productName);
			
			final String stateName = context.getString(R.string.downloading);
			contentView.setTextViewText(R.id.store_precess_state, stateName);

			builder.setTicker(productName);
			builder.setSmallIcon(android.R.drawable.stat_sys_download);
			builder.setContent(contentView);
			builder.setDefaults(Notification.DEFAULT_LIGHTS);

			// Dismissing the notification fires this broadcast, and tapping it opens ActivityHome.
			final PendingIntent delete = notificationGetDeleteIntent(context);
			builder.setDeleteIntent(delete);

			final PendingIntent open = notificationGetOpenStoreIntent(context);
			builder.setContentIntent(open);

			_notification = builder.getNotification();
		}
		updateNotification(_notification, total, done);
		return _notification;
	}

	private PendingIntent notificationGetDeleteIntent(Context context)
	{
		final IntentNotificationDelete intent = new IntentNotificationDelete("start_pack");
		// Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and refreshes
		// its extras instead of creating another one.
		return PendingIntent.getBroadcast(context, 0, intent.getRealIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private PendingIntent notificationGetOpenStoreIntent(Context context)
	{
		final Intent activity = new Intent(context, ActivityHome.class);
		// REORDER_TO_FRONT brings an existing ActivityHome instance forward instead of stacking a
		// new one.
		activity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		return PendingIntent.getActivity(context, 0, activity, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
