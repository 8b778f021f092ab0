/*
 * Asks the package manager whether an intent has a handler, so callers can skip startActivity when
 * none is there.
 */
package com.zallerex.littlereader.help_classes;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Checks intents before they are started.
 */
public class IntentHelper
{
	/**
	 * True when at least one installed activity can handle the intent.
	 */
	public static boolean isIntentAvailable(Context context, Intent intent)
	{
		// MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, as startActivity
		// needs for implicit intents.
		return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}
}
