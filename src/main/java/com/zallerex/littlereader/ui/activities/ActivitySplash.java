/*
 * Runs once per launch: it binds the error reporter unless it is already the default handler,
 * starts the home screen, and finishes itself.
 */
package com.zallerex.littlereader.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.zallerex.littlereader.help_classes.ExceptionHelper;
import com.zallerex.littlereader.help_classes.RoboErrorReporter;

/**
 * Launcher activity, also opened by the reminder notifications. It installs the error reporter
 * (which writes the error log mailed from the programmer settings) and hands on to the home screen.
 */
public class ActivitySplash extends ActivityFlurry {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Bound once per process: a second splash (from a notification) would chain a second
		// reporter and log each crash twice.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHelper))
			RoboErrorReporter.bindReporter(getApplicationContext());
		// The reporter is bound before super.onCreate, so errors in it are reported too.
		super.onCreate(savedInstanceState);

		startActivity(new Intent(this, ActivityHome.class));
		// Finished at once, so Back from the home screen does not return here.
		finish();
	}
}
