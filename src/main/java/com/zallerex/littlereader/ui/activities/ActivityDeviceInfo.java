/*
 * Read-only screen that fills one text view with the device report once, when it is created. The
 * screen registers itself as the current activity and closes on the Up arrow.
 */
package com.zallerex.littlereader.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.utils.My;
import com.zallerex.littlereaderandroid.R;

/**
 * Programmer screen that shows the device report (the same text the error log mail carries).
 */
public class ActivityDeviceInfo extends ActivityFlurry {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered on creation and on each resume, so the application's current activity points
		// back here after returning from another screen.
		ContextHelper.getApplication().setCurrentActivity(this);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_device_info);

		TextView txtDeviceInfo = (TextView) findViewById(R.id.txtDeviceInfo);
		txtDeviceInfo.setText(My.Device.generateDeviceInfoReport());
	}

	@Override
	protected void onResume() {
		super.onResume();
		ContextHelper.getApplication().setCurrentActivity(this);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The Up arrow only closes this screen and opens nothing else.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}
}
