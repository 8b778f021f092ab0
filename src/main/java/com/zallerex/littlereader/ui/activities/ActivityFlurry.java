/*
 * Base activity that shows its window fullscreen, starts an analytics session in onCreate and
 * onStart and ends it in onStop, and turns app notifications off while resumed and back on when
 * paused.
 */
package com.zallerex.littlereader.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.FlurryService;

public class ActivityFlurry extends Activity {




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        FlurryService.onStartSession(this);
    }

    @Override
	protected void onStart() {
		super.onStart();
        FlurryService.onStartSession(this);
	}
    @Override
    protected void onResume() {
        super.onResume();

        // Notifications are stopped only while this activity is in the foreground; onPause turns
        // them back on.
        ContextHelper.getApplication().stopNotifications();

    }

    @Override
    protected void onPause() {
    	super.onPause();
	    ContextHelper.getApplication().startNotifications();


	}

    @Override
    protected void onStop() {
        super.onStop();
        FlurryService.onEndSession(this);
    }
}
