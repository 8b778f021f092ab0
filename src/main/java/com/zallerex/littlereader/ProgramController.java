/*
 * Application subclass that prepares process-wide state at startup and hands shared objects to the
 * rest of the app. onCreate registers the application context and settings helpers, binds and
 * starts the frame-building service, and broadcasts the reminder intent. It then starts the two
 * database helpers and the content and profile helpers, and binds three more services so they are
 * created and kept alive. The network and request receivers are built lazily on first request. The
 * frame builder becomes reachable only after its connection callback fires, and exit closes both
 * database helpers before ending the process.
 */
package com.zallerex.littlereader;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.StrictMode;
import android.util.Log;

import com.zallerex.littlereader.StoreApi.SARequestService;
import com.zallerex.littlereader.billing.BillingService;
import com.zallerex.littlereader.data_access_layer.DbHelper;
import com.zallerex.littlereader.data_access_layer.DbProductHelper;
import com.zallerex.littlereader.data_access_layer.content.ContentManager;
import com.zallerex.littlereader.entities.ChildProfile;
import com.zallerex.littlereader.entities.helpers.ChildProfileHelper;
import com.zallerex.littlereader.entities.parameters.BuilderStatisticWord;
import com.zallerex.littlereader.entities.parameters.BuilderStatistics;
import com.zallerex.littlereader.help_classes.AppRater;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.DownloadHelper;
import com.zallerex.littlereader.help_classes.NetworkStateReceiver;
import com.zallerex.littlereader.help_classes.OpenUDID_manager;
import com.zallerex.littlereader.help_classes.RequestWorker;
import com.zallerex.littlereader.help_classes.SettingsHelper;
import com.zallerex.littlereader.help_classes.images_from_web.ServiceDownloadImage;
import com.zallerex.littlereader.intents.IntentReceiverReminder;
import com.zallerex.littlereader.presentation_module.playback_lr.ServiceFrameBuilder;
import com.zallerex.littlereader.utils.ContentHelper;

public class ProgramController extends Application
{
	public static final boolean DEVELOPER_MODE = false;
	public static final boolean LOGGED_REQUESTS = false;


	/**
	 * Volatile, so an activity set on one thread is seen by a reader on another without extra
	 * locking.
	 */
	private volatile Activity _currentActivity = null;


	@Override
	public void onCreate()
	{
		// The framework requires super.onCreate to run before the rest of the setup.
		super.onCreate();

		//Инициализация вспомогательных классов
		initHelpers();

		//Запуск сервисов для использования в процессе работы
		launchFrameBuilderService();

		//Подготовка уведомлений приложения
		startNotifications();

		DbHelper.start(this);
		DbProductHelper.start(this);
		ContentManager.initialize();
		// ProfileContext routes profile id reads and changes through SettingsHelper, which
		// initHelpers has already given a context.
		ChildProfileHelper.start(new ProfileContext());
		OpenUDID_manager.sync(this);

		// The callbacks ignore the binder; binding with BIND_AUTO_CREATE is done so the service is
		// created and stays alive while this binding exists.
		ServiceConnection serviceConnection = new ServiceConnection()
		{
			@Override public void onServiceConnected(ComponentName componentName, IBinder iBinder) {}
			@Override public void onServiceDisconnected(ComponentName componentName) {}
		};

		// All three extra services are bound the same way, with the action "BIND" and an explicit
		// class.
		Intent intentForSARequestService = new Intent();
		intentForSARequestService.setAction("BIND");
		intentForSARequestService.setClass(getApplicationContext(), SARequestService.class);
		bindService(intentForSARequestService, serviceConnection, BIND_AUTO_CREATE);

		// Like the connection above, this one exists only to hold the binding open.
		ServiceConnection serviceConnectionSAImage = new ServiceConnection()
		{

			@Override
			public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			}

			@Override
			public void onServiceDisconnected(ComponentName componentName) {

			}
		};

		Intent intentForSAImageService = new Intent();
		intentForSAImageService.setAction("BIND");
		intentForSAImageService.setClass(getApplicationContext(), ServiceDownloadImage.class);
		bindService(intentForSAImageService, serviceConnectionSAImage, BIND_AUTO_CREATE);

		// Again only holds the binding open; no reference to the helper service is kept.
		ServiceConnection serviceConnectionDownloadHelper = new ServiceConnection()
		{

			@Override
			public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			}

			@Override
			public void onServiceDisconnected(ComponentName componentName) {

			}
		};

		Intent intentForDownloadHelper = new Intent();
		intentForDownloadHelper.setAction("BIND");
		intentForDownloadHelper.setClass(getApplicationContext(), DownloadHelper.class);
		bindService(intentForDownloadHelper, serviceConnectionDownloadHelper, BIND_AUTO_CREATE);

		// Clears every notification this app has posted, so none from an earlier run remain
		// visible at launch.
		NotificationManager notificationManager =
				(NotificationManager) ContextHelper.getService(NOTIFICATION_SERVICE);
		notificationManager.cancelAll();

		// The launch is counted on each process start, not on each activity start.
		AppRater.incrementLaunchCount();
		AppRater.checkVersion();

		// A builder with no detect calls yields a policy that detects nothing, replacing any VM
		// policy set before.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
	}


	@Override
	public void onLowMemory()
	{
		Log.v("LRTA", "Low memory handled");
		super.onLowMemory();
	}


	// текущая активность
	public void setCurrentActivity(Activity _currentActivity)
	{
		this._currentActivity = _currentActivity;
	}


	public Activity getCurrentActivity()
	{
		return _currentActivity;
	}


	private NetworkStateReceiver _networkStateReceiver;

	/**
	 * On the first call this creates the receiver and attaches it, and later calls return that
	 * same instance. It depends on ContextHelper already holding the context set in initHelpers.
	 */
	public NetworkStateReceiver getNetworkStateReceiver()
	{
		if (_networkStateReceiver == null)
		{
			_networkStateReceiver = new NetworkStateReceiver(ContextHelper.getApplicationContext());
			_networkStateReceiver.attachReceiver();
		}
		return _networkStateReceiver;
	}

	private RequestWorker _requestWorker;

	/**
	 * Lazily built and attached like the network receiver; later calls reuse the first instance.
	 */
	public RequestWorker getRequestWorker()
	{
		if (_requestWorker == null)
		{
			_requestWorker = new RequestWorker(ContextHelper.getApplicationContext());
			_requestWorker.attachReceiver();
		}
		return _requestWorker;
	}


	private ServiceFrameBuilder _frameBuilderService;

	/**
	 * Guards launchFrameBuilderService so the service is bound and started at most once per
	 * process.
	 */
	private boolean _isRunFrameBuilderService;

	private ServiceConnection _serviceConnectionFrameBuilder;


	/**
	 * Builds the connection used by launchFrameBuilderService. The service reference is set in
	 * onServiceConnected and cleared in onServiceDisconnected.
	 */
	private void prepareConnectionToFrameBuilderService()
	{
		_serviceConnectionFrameBuilder = new ServiceConnection()
		{
			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				// The reference is cleared only when the disconnected component's short class name
				// equals the service's class name.
				if (ServiceFrameBuilder.class.getName().compareTo(name.getShortClassName()) == 0)
				{
					_frameBuilderService = null;
				}
			}


			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				// A binder of any other type is ignored, which leaves the reference null.
				if (service instanceof ServiceFrameBuilder.FrameBuilderBinder)
				{
					ServiceFrameBuilder.FrameBuilderBinder binder = (ServiceFrameBuilder.FrameBuilderBinder) service;
					_frameBuilderService = binder.getServerInstance();
				}
			}
		};
	}


	// обновление уведомлений
	public void updateNotifications(int countFrames)
	{
		// The curriculum flag is true for any positive count (3 gives true, 0 gives false).
		// Reminders are then re-broadcast so they pick up the new setting.
		SettingsHelper.getSettingsReminder().setCurriculumExist(countFrames > 0);
		startNotifications();
	}


	// запуск уведомлений
	public void startNotifications()
	{
		// A new reminder intent is built on each call; stopNotifications sends the same kind of
		// intent with the stop flag set.
		sendBroadcast(new IntentReceiverReminder(this).getRealIntent());
	}


	// останов уведомлений
	public void stopNotifications()
	{
		IntentReceiverReminder intent = new IntentReceiverReminder(this);
		intent.setIsStop(true);
		sendBroadcast(intent.getRealIntent());
	}


	// запуск службы построения пакета для демонстрации
	private void launchFrameBuilderService()
	{
		// Both bind and start are used. The started state lets the service keep running even
		// without a binding, and the binding delivers the instance.
		if (!_isRunFrameBuilderService)
		{
			prepareConnectionToFrameBuilderService();
			Intent intent = new Intent(this, ServiceFrameBuilder.class);
			bindService(intent, _serviceConnectionFrameBuilder, Context.BIND_AUTO_CREATE);
			startService(intent);

			_isRunFrameBuilderService = true;
		}
	}


	// запущенная служба постороения пакета для демонстрации
	public ServiceFrameBuilder frameBuilderService()
	{
		// Binding is asynchronous, so this throws until onServiceConnected has stored the
		// instance, and again after a matching disconnect.
		if (_frameBuilderService == null)
		{
			throw new NullPointerException("frameBuilderService is null");
		}

		return _frameBuilderService;
	}


	private void initHelpers()
	{
		Context context = getApplicationContext();
		ContextHelper.setApplicationContext(context);
		BillingService.getBillingProcedure();
		ContentHelper.checkContent();
		SettingsHelper.setContext(context);

		// Registers the word statistics builder with BuilderStatistics once per process start.
		BuilderStatistics.addBuilder(new BuilderStatisticWord());
	}


	/**
	 * Closes both database connections before System.exit(0) ends the process with status zero.
	 */
	public static void exit()
	{
		DbHelper.closeConnection();
		DbProductHelper.closeConnection();
		System.exit(0);
	}


	/**
	 * Gives ChildProfileHelper access to the user settings: the current profile id is read from
	 * them and profile changes are written back.
	 */
	private class ProfileContext implements ChildProfileHelper.IProfileContext
	{
		@Override
		public int getProfileId()
		{
			return SettingsHelper.getSettingsUser().getProfileId();
		}

		@Override
		public void initNew(ChildProfile targetProfile)
		{
			// Every new profile gets the fixed image tag shown.
			targetProfile.setImage("[Sys1]");
		}

		@Override
		public void changeProfile(int newProfileId)
		{
			SettingsHelper.getSettingsUser().setProfileId(newProfileId, true);
		}
	}
}
