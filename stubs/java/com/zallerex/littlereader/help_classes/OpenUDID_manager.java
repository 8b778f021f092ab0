// Stand-in for the OpenUDID library's manager (OpenUDID_manager), written from the app's calls: a device id
// kept in the prefs that OpenUDID_service hands to other apps.
package com.zallerex.littlereader.help_classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.security.SecureRandom;

/**
 * sync finds the stored id, or makes one (the device's ANDROID_ID, or a random 64-bit hex number where
 * that is missing or is the value many devices share) and stores it. Other apps' services are not asked.
 */
public class OpenUDID_manager
{
	private static final String PREFS_NAME = "openudid_prefs";
	private static final String PREF_KEY = "openudid";
	// The ANDROID_ID that a whole series of devices reports, so it tells no device apart.
	private static final String SHARED_ANDROID_ID = "9774d56d682e549c";

	private static String _openUDID;

	public static synchronized void sync(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String id = preferences.getString(PREF_KEY, null);
		if (id == null)
		{
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (id == null || id.length() < 15 || id.equals(SHARED_ANDROID_ID))
				id = Long.toHexString(new SecureRandom().nextLong());
			preferences.edit().putString(PREF_KEY, id).commit();
		}
		// Set before sync returns; with no stored id, the OpenUDID library's sync returns at once
		// and sets the id only after other apps' services answer.
		_openUDID = id;
	}

	/** The id, or null before sync. */
	public static synchronized String getOpenUDID()
	{
		return _openUDID;
	}
}
