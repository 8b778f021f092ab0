// Stand-in for the Flurry Analytics SDK (com.flurry.android.FlurryAgent): the static calls the app makes.
// Nothing is sent anywhere; sessions and events are written to the Android log and kept in memory.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FlurryAgent
{
	private static final String TAG = "FlurryAgent";

	private static final List<String> _events = new ArrayList<String>();
	private static int _sessions;

	private FlurryAgent()
	{
	}

	public static void init(Context context, String apiKey)
	{
		Log.i(TAG, "initialised");
	}

	/**
	 * Here this only counts and logs open sessions; the Flurry SDK starts a session that reports
	 * events to Flurry's servers.
	 */
	public static synchronized void onStartSession(Context context, String apiKey)
	{
		_sessions++;
		Log.i(TAG, "session started (" + _sessions + " open)");
	}

	public static synchronized void onEndSession(Context context)
	{
		if (_sessions > 0)
			_sessions--;
		Log.i(TAG, "session ended (" + _sessions + " open)");
	}

	public static void logEvent(String eventId)
	{
		logEvent(eventId, null);
	}

	public static synchronized void logEvent(String eventId, Map<String, String> parameters)
	{
		String entry = parameters == null || parameters.isEmpty() ? eventId : eventId + " " + parameters;
		_events.add(entry);
		Log.i(TAG, "event: " + entry);
	}
}
