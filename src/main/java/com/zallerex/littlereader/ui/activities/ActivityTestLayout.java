/*
 * Two buttons open the two parent-gate dialogs with one shared listener. That listener shows a
 * short toast when the gate is passed.
 */
package com.zallerex.littlereader.ui.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.ui.custom.Dialogs;
import com.zallerex.littlereaderandroid.R;

/**
 * Admin test screen: opens the numeric parent gate the app uses and the touch gate it does not
 * use, and tells when a gate is passed.
 */
public class ActivityTestLayout extends ActivityFlurry implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ContextHelper.getApplication().setCurrentActivity(this);

		setContentView(R.layout.activity_test_layout);
		findViewById(R.id.btnGateNumeric).setOnClickListener(this);
		findViewById(R.id.btnGateTouching).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ContextHelper.getApplication().setCurrentActivity(this);
	}

	@Override
	public void onClick(View v) {
		// One listener serves both gates; the dialogs call it only on a pass.
		DialogInterface.OnClickListener passed = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(ActivityTestLayout.this, getString(R.string.gate_passed), Toast.LENGTH_SHORT).show();
			}
		};
		// Other views never reach this listener, so no default case is needed.
		switch (v.getId()) {
			case R.id.btnGateNumeric:
				Dialogs.showParentAllGateNumeric(this, passed);
				break;
			case R.id.btnGateTouching:
				Dialogs.showParentAllGateTouching(this, passed);
				break;
		}
	}
}
