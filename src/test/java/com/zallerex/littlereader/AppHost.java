/*
 * Static helpers that drive the app under Robolectric by hand. pump drains the main looper and
 * each queued started-service intent, handing it to a service. The service is found as the bound
 * instance, then in a cache keyed by component, or else newly built. runUntil repeats pump until a
 * condition holds. startNext and start turn recorded activity intents into running activities. The
 * remaining helpers read broadcasts, point the app at a stub server and tap the parent gate. The
 * static state lives as long as its class loader, so under a runner that gives each test its own
 * sandbox, every test starts with empty caches.
 */
package com.zallerex.littlereader;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallerex.littlereader.help_classes.SettingsHelper;
import com.zallerex.littlereader.settings.SettingsExtended;
import com.zallerex.littlereader.ui.custom.ViewParentAllGateNumeric;
import com.zallerex.littlereaderandroid.R;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Plays the part of the device that Robolectric leaves to a test: started-service intents reach the
 * service (the bound instance when there is one), implicit activity intents resolve through the
 * manifest, and background work gets time to finish.
 */
public final class AppHost
{
	/**
	 * One instance per component, reused for later intents so a service keeps its state across
	 * starts, as on a device.
	 */
	private static final Map<ComponentName, Service> services = new HashMap<>();
	/**
	 * Every intent that pump has delivered, in order; startedServices filters this list.
	 */
	private static final List<Intent> handedOn = new ArrayList<>();
	/**
	 * Grows across all deliveries, so each onStartCommand gets a distinct start id, starting at 1.
	 */
	private static int startId;

	private AppHost()
	{
	}

	public static ProgramController app()
	{
		return (ProgramController) RuntimeEnvironment.getApplication();
	}

	/** The app's broadcasts with this action so far, oldest first. */
	public static List<Intent> broadcasts(String action)
	{
		List<Intent> found = new ArrayList<>();
		// A copy: services' threads may broadcast meanwhile.
		for (Intent intent : new ArrayList<>(shadowOf(app()).getBroadcastIntents()))
		{
			if (action.equals(intent.getAction()))
				found.add(intent);
		}
		return found;
	}

	/** The started-service intents with this action that pump has handed to their service so far, oldest first. */
	public static List<Intent> startedServices(String action)
	{
		List<Intent> found = new ArrayList<>();
		for (Intent intent : handedOn)
		{
			if (action.equals(intent.getAction()))
				found.add(intent);
		}
		return found;
	}

	/** Starts the stub server on a free port with its own data, and points the app at it. */
	public static StubServer startServer() throws IOException
	{
		return startServer(new File("stubs/server/data"));
	}

	/** Starts the stub server on a free port with the given data folder, and points the app at it. */
	public static StubServer startServer(File data) throws IOException
	{
		// Port 0 lets the server pick a free port, which getPort then reads back; the app's raw
		// resources folder is handed to the server as well.
		StubServer server = new StubServer(0, data, new File("src/main/res/raw"));
		pointAtServer("http://127.0.0.1:" + server.getPort());
		return server;
	}

	/** Runs the stub server with its own data around each test of a class, the app pointed at it. */
	public static final class ServerRule extends ExternalResource
	{
		public StubServer server;

		@Override
		protected void before() throws IOException
		{
			server = startServer();
		}

		@Override
		protected void after()
		{
			server.stop();
		}
	}

	/** Writes the server base URL setting, as a run does before the app's first screen. */
	public static void pointAtServer(String baseUrl)
	{
		// Saved with commit, not apply, so the write has finished before the settings are loaded
		// again.
		app().getSharedPreferences("LRT_PrefSettings", 0).edit()
				.putString(SettingsExtended.ExtServerUrl, baseUrl).commit();
		SettingsHelper.getSettingsExtended().load();
	}

	/** Hands every started-service intent to its service, then runs what the main looper holds. */
	public static void pump()
	{
		// Idles first, so intents started by work already posted are queued before the drain
		// begins.
		ShadowLooper.idleMainLooper();
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null)
		{
			handedOn.add(intent);
			// Idling after each start lets the service's posted work run; that work can queue more
			// intents, which the loop then picks up in the same call.
			service(intent).onStartCommand(intent, 0, ++startId);
			ShadowLooper.idleMainLooper();
		}
	}

	/** Pumps until the condition holds; false when the timeout passes first. */
	public static boolean runUntil(BooleanSupplier condition, long timeoutMillis)
	{
		// Checks after every pump and sleeps 20 ms between rounds so background threads get time;
		// a 5000 ms timeout allows about 250 sleeps plus the time spent pumping.
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true)
		{
			pump();
			if (condition.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				// An interrupt ends the wait and counts as the timeout passing.
				return false;
			}
		}
	}

	/** Builds and shows the activity that the given activity started last (explicit or implicit intent). */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T startNext(Activity from)
	{
		// Checks the activity's own record first, then the application's, since either may have
		// recorded the start.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null)
			intent = shadowOf(app()).getNextStartedActivity();
		if (intent == null)
			return null;
		return (T) start(intent);
	}

	public static Activity start(Intent intent)
	{
		ComponentName component = intent.getComponent();
		if (component == null)
		{
			// Intents without a component are resolved by the package manager from the manifest's
			// intent filters.
			ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
			component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
		}
		try
		{
			Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
			// setup takes the activity through create, start and resume to visible; idling
			// afterwards runs what those steps posted.
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			ShadowLooper.idleMainLooper();
			return activity;
		}
		catch (ClassNotFoundException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Taps the number that is (or is not) a multiple of 3 on the parent gate now showing; the gate closes. */
	public static void answerParentGate(boolean right)
	{
		// Uses the newest dialog, so the gate must be the last dialog shown.
		Dialog gate = ShadowDialog.getLatestDialog();
		assertTrue(gate.isShowing());
		ViewGroup numbers = gate.findViewById(R.id.pnlNumeric);
		// Checks that the number panel sits inside the numeric gate view, so a different dialog
		// fails here.
		assertTrue(numbers.getParent() instanceof ViewParentAllGateNumeric);
		for (int i = 0; i < numbers.getChildCount(); i++)
		{
			TextView number = (TextView) numbers.getChildAt(i);
			// Compares each number's divisibility by 3 with the wanted answer: with right true, 9
			// would be tapped, with false, 7. Only the first match is tapped.
			if (right == (Integer.parseInt(number.getText().toString()) % 3 == 0))
			{
				number.performClick();
				break;
			}
		}
		// Pumps so the gate's closing work runs before the check that it is gone.
		pump();
		assertFalse(gate.isShowing());
	}

	/** The first view of that class under view, or null. */
	public static <T> T find(View view, Class<T> type)
	{
		// Pre-order search: the view itself is tested before its children, each subtree in full
		// before the next.
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	private static Service service(Intent intent)
	{
		ComponentName component = intent.getComponent();
		if (component == null)
		{
			ResolveInfo info = app().getPackageManager().resolveService(intent, 0);
			component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
		}
		// Prefers the instance the app bound, so started and bound calls reach the same object.
		Service service = boundService(component);
		if (service == null)
			service = services.get(component);
		if (service == null)
		{
			try
			{
				Class<? extends Service> type = Class.forName(component.getClassName()).asSubclass(Service.class);
				// Built and created with the first intent for its component; later intents only
				// get onStartCommand.
				service = Robolectric.buildService(type, intent).create().get();
			}
			catch (ClassNotFoundException e)
			{
				throw new IllegalStateException(e);
			}
			services.put(component, service);
		}
		return service;
	}

	/** The instance that bindService created (robolectric.bindRealServices), if any. */
	private static Service boundService(ComponentName component)
	{
		try
		{
			// Reads private fields by reflection down to the record for this component. Any
			// missing field or access failure gives null, and service then falls back to its own
			// cache.
			Object shadow = org.robolectric.shadow.api.Shadow.extract(ShadowInstrumentation.getInstrumentation());
			Field bound = ShadowInstrumentation.class.getDeclaredField("realBoundServices");
			bound.setAccessible(true);
			Object real = bound.get(shadow);
			Field records = real.getClass().getDeclaredField("records");
			records.setAccessible(true);
			Object record = ((Map<?, ?>) records.get(real)).get(component);
			if (record == null)
				return null;
			Field service = record.getClass().getDeclaredField("service");
			service.setAccessible(true);
			return (Service) service.get(record);
		}
		catch (ReflectiveOperationException e)
		{
			return null;
		}
	}
}
