/*
 * Base preference screen that runs full screen, opens a Flurry session in onStart and ends it in
 * onStop, and pauses the application's notifications between onResume and onPause.
 */
package com.zallerex.littlereader.ui.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.WindowManager;

import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.FlurryService;

/**
 * Activity PreferenceFlurry
 * 
 */
public class ActivityPreferenceFlurry extends PreferenceActivity {

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// onStart below starts a session again, so the first launch calls onStartSession twice.
		FlurryService.onStartSession(this);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		FlurryService.onStartSession(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		ContextHelper.getApplication().stopNotifications();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		ContextHelper.getApplication().startNotifications();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		FlurryService.onEndSession(this);
	}
}
