/*
 * Decides when to ask the user to rate the app, using three values kept in the settings: the
 * launch count, how many times the prompt has been shown, and the first-launch date.
 * incrementLaunchCount adds a launch on each process start. checkVersion starts the count over
 * after an update. isRatedStartCheck shows the dialog once both the launch threshold and the day
 * wait are met. The dialog's choices either end the prompts for good or leave the next prompt to
 * the raised counter. rateApp opens the store page, falling back to the web store.
 */
package com.zallerex.littlereader.help_classes;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.flurry.android.FlurryAgent;
import com.zallerex.littlereader.settings.SettingsUtils;
import com.zallerex.littlereader.ui.custom.Dialogs;
import com.zallerex.littlereader.utils.My;
import com.zallerex.littlereaderandroid.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The "rate this app" prompt. Launches are counted in the settings; the prompt comes on the home
 * screen once enough launches and days have passed, and again after as many launches more each
 * time the user picks "remind me later".
 */
public class AppRater
{
	private static final int LAUNCHES_UNTIL_PROMPT = 7;
	private static final int DAYS_UNTIL_PROMPT = 3;
	/**
	 * A long, so products with it such as DAYS_UNTIL_PROMPT * DAY_MILLIS are done in long
	 * arithmetic.
	 */
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private static final String MARKET_URL = "market://details?id=";
	private static final String WEB_MARKET_URL = "https://play.google.com/store/apps/details?id=";

	/**
	 * Counts one more process start.
	 */
	public static void incrementLaunchCount()
	{
		SettingsUtils settings = SettingsHelper.getSettingsUtils();
		settings.setRateLaunchCount(settings.getRateLaunchCount() + 1);
	}

	/**
	 * After an update of the app the counting starts again, so the prompt does not follow the
	 * update at once. The user's "don't show again" stays.
	 */
	public static void checkVersion()
	{
		boolean updated;
		try
		{
			updated = My.Application.isVersionUp();
		}
		catch (Exception e)
		{
			// A version string without two numeric parts cannot be compared.
			updated = false;
		}

		// Both counters go to zero, so the next prompt again needs LAUNCHES_UNTIL_PROMPT launches,
		// and the day wait counts from now.
		if (updated)
		{
			SettingsUtils settings = SettingsHelper.getSettingsUtils();
			settings.setRateLaunchCount(0);
			settings.setRateCounter(0);
			settings.setRateDateFirstLaunch(new Date());
		}
	}

	/**
	 * Shows the prompt when it is due; returns true when it was shown.
	 */
	public static boolean isRatedStartCheck(Activity activity)
	{
		// Example: after one prompt the counter is 1, so launch 13 stays below 7 * 2 = 14 and
		// nothing shows; launch 14 passes once three days have gone since the first-launch date.
		SettingsUtils settings = SettingsHelper.getSettingsUtils();
		if (settings.isRateDontShow())
			return false;

		// Each prompt already shown moves the next one LAUNCHES_UNTIL_PROMPT launches further.
		if (settings.getRateLaunchCount() < (long) LAUNCHES_UNTIL_PROMPT * (settings.getRateCounter() + 1))
			return false;

		// With no stored first-launch date the day wait is skipped, and only the launch count
		// decides.
		Date firstLaunch = settings.getRateDateFirstLaunch();
		if (firstLaunch != null && System.currentTimeMillis() < firstLaunch.getTime() + DAYS_UNTIL_PROMPT * DAY_MILLIS)
			return false;

		showRateDialog(activity);
		return true;
	}

	/**
	 * Rate it opens the store page; rate it and "no, thanks" end the prompts for good.
	 */
	public static void showRateDialog(final Activity activity)
	{
		final SettingsUtils settings = SettingsHelper.getSettingsUtils();
		// The counter rises when the dialog is shown, before any choice is made, so "remind me
		// later" needs no work of its own to push the next prompt LAUNCHES_UNTIL_PROMPT launches
		// further.
		settings.setRateCounter(settings.getRateCounter() + 1);

		Dialogs.showAlertDialog(activity,
				activity.getString(R.string.rate_app_title),
				activity.getString(R.string.rate_app_message),
				activity.getString(R.string.rate_app_now), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						logChoice("Rate");
						// Set before the store is opened, so the prompts stay off even when no app
						// can open the store link.
						settings.setRateDontShow(true);
						rateApp(activity);
					}
				},
				activity.getString(R.string.remind_me_later), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						logChoice("Later");
					}
				},
				activity.getString(R.string.rate_app_no_thanks), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						logChoice("Never");
						settings.setRateDontShow(true);
					}
				});
	}

	/**
	 * Opens the app's page in the store app, or on the store web site when no store app is there.
	 */
	public static void rateApp(Activity activity)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URL + activity.getPackageName()));
		if (!IntentHelper.isIntentAvailable(activity, intent))
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_MARKET_URL + activity.getPackageName()));

		// The web link is checked again, so when nothing can handle either link no activity is
		// started at all, instead of startActivity throwing.
		if (IntentHelper.isIntentAvailable(activity, intent))
			activity.startActivity(intent);
	}

	/**
	 * Logs the chosen button under the key Choice with the FlurryService.AppRater event.
	 */
	private static void logChoice(String choice)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("Choice", choice);
		FlurryAgent.logEvent(FlurryService.AppRater, params);
	}
}
