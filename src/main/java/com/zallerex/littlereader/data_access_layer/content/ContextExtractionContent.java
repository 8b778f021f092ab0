/*
 * Drives extraction of the downloaded start pack as the context of a TaskExtractionContent, which
 * gets the archive, the fonts directory and the media library directory from the ContentManager.
 * Progress is mapped onto the last fifth of the shared scale and shown in a notification, and a
 * broadcast receiver registered in the constructor stops notification updates once the user
 * dismisses it. On completion the receiver is unregistered, the notification is cleared and the
 * database helpers are started. Success deletes the archive and refreshes folder-count
 * notifications; failure falls back to an empty-content extraction.
 */
package com.zallerex.littlereader.data_access_layer.content;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.RemoteViews;

import com.zallerex.littlereader.data_access_layer.DbHelper;
import com.zallerex.littlereader.data_access_layer.DbProductHelper;
import com.zallerex.littlereader.data_access_layer.ProviderEntity;
import com.zallerex.littlereader.data_access_layer.ProviderFolder;
import com.zallerex.littlereader.data_access_layer.app_state.AppState;
import com.zallerex.littlereader.data_access_layer.tasks.TaskExtractionContent;
import com.zallerex.littlereader.data_access_layer.tasks.TaskExtractionContentEmpty;
import com.zallerex.littlereader.data_access_layer.tasks.TaskService;
import com.zallerex.littlereader.entities.FolderBase;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.intents.IntentNotificationDelete;
import com.zallerex.littlereader.ui.activities.ActivityHome;
import com.zallerex.littlereaderandroid.R;

import java.io.File;
import java.text.NumberFormat;
import java.util.List;

public class ContextExtractionContent extends ActionContext implements TaskExtractionContent.ITaskExtractionContext
{
	/**
	 * Has the same value as in ContextDownloading, so extraction posts under the same id as the
	 * download did.
	 */
	private static final int NotificationId			= 101;
	private final File _file;
	private volatile boolean _isNotificationCanceled;
	/**
	 * The last whole percent shown; it only rises, so the notification changes only when the
	 * percent does.
	 */
	private int 		_percentage = 0;
	private Notification 	_notification;
	private final ContentManager _manager;
	private NumberFormat _format = NumberFormat.getPercentInstance();
	private final BroadcastReceiver _receiver;

	public ContextExtractionContent(ContentManager manager, String fileName)
	{
		// Wraps the path in a File; ContextDownloading passes the downloaded file name here.
		this(manager, new File(fileName));
	}

	public ContextExtractionContent(ContentManager manager, File file)
	{
		super(IActionContext.EActionId.CONTENT_EXTRACTION);
		_file = file;
		_manager = manager;
		// Sets _isNotificationCanceled on NotificationDelete. It is registered here and
		// unregistered only in onCompleted.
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
	public File getSourceFile()
	{
		return _file;
	}

	@Override
	public String getFontsPath()
	{
		return _manager.getDirectoryFonts();
	}

	@Override
	public void publishProgress(int total, int step)
	{
		// extraction fills the last fifth of the overall progress, after downloading
		final int actualTotal = 5 * total;
		// For example, total 100 and step 50 give 450 of 500, which is 90%. Step 0 starts at 80%,
		// where the download stage stops.
		final int actualStep = 4 * total + step;
		_manager.onProgressChanged(getId(), actualTotal, actualStep);
		if (!_isNotificationCanceled)
		{
			final float value = ((float)actualStep / actualTotal);
			final int percentage = (int)(100 * value);
			// The first call is already at 80% or more, so it always posts. After that only a
			// higher whole percent posts, which gives about 21 notification updates at most.
			if (_percentage < percentage)
			{
				_percentage = percentage;
				_manager.onNotificationChanged(NotificationId, getNotificationProgress(actualTotal, actualStep, value));
			}
		}
	}

	@Override
	public void onCompleted(Boolean result)
	{
		final Context c = ContextHelper.getApplicationContext();
		// The receiver and the notification are removed first, whatever the result.
		c.unregisterReceiver(_receiver);
		_manager.cancelNotification(NotificationId);
		// DbHelper and DbProductHelper are started on both paths, before the result is checked.
		DbHelper.start(c);
		DbProductHelper.start(c);
		if (result)
		{
			// The archive is removed only after a successful extraction; on failure it stays on
			// disk.
			_file.delete();
			_manager.executeTask(null, AppState.EInitializationState.NONE);
			isCompleted(IActionContext.EActionId.CONTENT_REMOVAL);
            // Counting root course folders is best effort: any exception is swallowed so
            // completion still finishes.
            try
            {
                final List<FolderBase> folders = new ProviderFolder().getBaseByParentId(ProviderFolder.RootCourseId, true, ProviderEntity.ESorting.NONE);
                final int foldersCount = folders.size();
                ContextHelper.getApplication().updateNotifications(foldersCount);
            }
            catch (Exception e)
            {
            }
		}
		else
		{
			// Failure falls back to an empty-content extraction that receives the set from
			// getCompletedWithoutSelf rather than from getCompleted.
			final ContentManager.ContextExtractionContentEmpty context = _manager.new ContextExtractionContentEmpty();
			context.addCompleted(getCompletedWithoutSelf());
			_manager.executeTask(new TaskExtractionContentEmpty(TaskService.Service, context), AppState.EInitializationState.MEDIA_EXTRACTION);
		}
	}

	@Override
	public String getLibraryPath()
	{
		return _manager.getDirectoryMediaLibrary();
	}

	private void updateNotification(Notification notification, int total, int done, float value)
	{
		// value comes already computed from publishProgress, so nothing is divided here.
		final String state = _format.format(value);
		notification.contentView.setTextViewText(R.id.store_precess_state_value, state);
		notification.contentView.setProgressBar(R.id.store_precess_progressbar, total, done, false);
	}

	private Notification getNotificationProgress(int total, int done, float value)
	{
		final Context context = ContextHelper.getApplicationContext();
		// Built once and reused; each later call only updates the percent text and the bar.
		if (_notification == null)
		{
			final Notification.Builder builder = new Notification.Builder(context);
	
			final RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.layout_store_notification_download);
			contentView.setImageViewResource(R.id.notification_image, R.drawable.icon_us_start_pack);

			final String productName = context.getString(R.string.preparing_for_first_launch);
			contentView.setTextViewText(R.id.store_precess_productname, productName);
			
			final String stateName = context.getString(R.string.extraction);
			contentView.setTextViewText(R.id.store_precess_state, stateName);

			builder.setTicker(productName);
			builder.setSmallIcon(android.R.drawable.stat_sys_download);
			builder.setContent(contentView);
			builder.setDefaults(Notification.DEFAULT_LIGHTS);

			final PendingIntent pending = notificationGetDeleteIntent(context);
			builder.setDeleteIntent(pending);

			final PendingIntent open = notificationGetOpenStoreIntent(context);
			builder.setContentIntent(open);

			_notification = builder.getNotification();
		}
		updateNotification(_notification, total, done, value);
		return _notification;
	}

	private PendingIntent notificationGetDeleteIntent(Context context)
	{
		final IntentNotificationDelete intent = new IntentNotificationDelete("start_pack");
		// Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and refreshes
		// its extras.
		return PendingIntent.getBroadcast(context, 0, intent.getRealIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private PendingIntent notificationGetOpenStoreIntent(Context context)
	{
		final Intent activity = new Intent(context, ActivityHome.class);
		activity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		return PendingIntent.getActivity(context, 0, activity, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
