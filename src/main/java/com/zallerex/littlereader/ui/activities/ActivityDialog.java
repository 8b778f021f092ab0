/*
 * Shows a confirm dialog whose text depends on the content kind from the intent. Every way of
 * closing it goes through answer. That method sends the broadcast carrying the kind and the
 * result, sets the same result code, and finishes. The "Do not show again" box writes the setting
 * on each change, not on close.
 */
package com.zallerex.littlereader.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.SettingsHelper;
import com.zallerex.littlereader.intents.IntentDialog;
import com.zallerex.littlereaderandroid.R;

/**
 * Dialog-style activity of IntentDialog. For LargeContent it shows the data warning for a large
 * download with "Do not show again", and answers with the broadcast "ActivityDialogBroadcast"
 * (extras content_type and result, RESULT_OK or RESULT_CANCELED) and the same result code.
 */
public class ActivityDialog extends ActivityFlurry implements View.OnClickListener {
	private static final String BROADCAST = "ActivityDialogBroadcast";
	private static final String CONTENT_TYPE = "content_type";
	private static final String RESULT = "result";

	/**
	 * The content kind read from the intent; it picks the texts and is sent back in the broadcast.
	 */
	private IntentDialog.EContentDialog _content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ContextHelper.getApplication().setCurrentActivity(this);

		setContentView(R.layout.activity_dialog);
		_content = new IntentDialog(getIntent()).getContentDialog();

		TextView txtTitle = (TextView) findViewById(R.id.txtDialogTitle);
		TextView txtMessage = (TextView) findViewById(R.id.txtDialogMessage);
		CheckBox chkDoNotShow = (CheckBox) findViewById(R.id.chkDoNotShow);
		findViewById(R.id.btnOk).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);

		// Only LargeContent sets the texts and the checkbox; any other kind keeps the layout's
		// own.
		switch (_content) {
			case LargeContent:
				txtTitle.setText(getString(R.string.data_warning));
				txtMessage.setText(getString(R.string.about_large_content));
				chkDoNotShow.setChecked(SettingsHelper.getSettingsUtils().isDoNotShowLargeContent());
				chkDoNotShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Saved on each toggle, so the choice holds whether OK, Cancel or Back
						// closes the dialog.
						SettingsHelper.getSettingsUtils().setDoNotShowLargeContent(isChecked);
					}
				});
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ContextHelper.getApplication().setCurrentActivity(this);
	}

	@Override
	public void onClick(View v) {
		// Any clicked view other than btnOk, which here means btnCancel, counts as a cancel.
		answer(v.getId() == R.id.btnOk ? RESULT_OK : RESULT_CANCELED);
	}

	@Override
	public void onBackPressed() {
		// Back is answered like Cancel instead of calling super, so listeners always get a
		// broadcast.
		answer(RESULT_CANCELED);
	}

	private void answer(int result) {
		// The broadcast serves receivers that did not start this activity for a result; setResult
		// serves those that did.
		Intent broadcast = new Intent(BROADCAST);
		broadcast.putExtra(CONTENT_TYPE, _content.value);
		broadcast.putExtra(RESULT, result);
		sendBroadcast(broadcast);

		setResult(result);
		finish();
	}
}
