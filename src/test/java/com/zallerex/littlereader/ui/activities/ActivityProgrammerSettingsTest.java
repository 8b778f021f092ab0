/*
 * Checks ActivityProgrammerSettings: the noise-sensitivity seek bar shows the stored value on its
 * scale, a drag is saved when the activity pauses, and the device-info entry opens
 * ActivityDeviceInfo with the report text.
 */
package com.zallerex.littlereader.ui.activities;

import static org.junit.Assert.assertEquals;

import android.preference.Preference;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zallerex.littlereader.AppHost;
import com.zallerex.littlereader.AppTestRunner;
import com.zallerex.littlereader.help_classes.SettingsHelper;
import com.zallerex.littlereader.ui.custom.SeekBarPreference;
import com.zallerex.littlereader.utils.My;
import com.zallerex.littlereaderandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Noise sensitivity on its seek bar, kept on leaving; device info screen. */
@RunWith(AppTestRunner.class)
public class ActivityProgrammerSettingsTest
{
	@Test
	public void seekBarKeepsSensitivityAndDeviceInfoShows()
	{
		// Set before the activity is built, so the bar must show 120 at start.
		SettingsHelper.getSettingsProgrammer().setNoiseSensitivity(120);
		ActivityController<ActivityProgrammerSettings> controller = Robolectric.buildActivity(ActivityProgrammerSettings.class).setup();
		ActivityProgrammerSettings activity = controller.get();

		SeekBarPreference sensitivity = (SeekBarPreference) activity.findPreference("noiseSensitivity");
		// getView builds the preference's row under the list so its SeekBar can be reached.
		View row = sensitivity.getView(null, (ListView) activity.findViewById(android.R.id.list));
		SeekBar seekBar = (SeekBar) row.findViewById(R.id.seekBar);
		// android:max of the settings XML
		assertEquals(500, seekBar.getMax());
		assertEquals(120, seekBar.getProgress());

		// the user drags the bar
		sensitivity.onProgressChanged(seekBar, 300, true);
		// The pause is where the dragged value of 300 must reach the stored settings.
		controller.pause();
		assertEquals(300, SettingsHelper.getSettingsProgrammer().getNoiseSensitivity());

		Preference deviceInfo = activity.findPreference("btnShowDeviceInfo");
		deviceInfo.getOnPreferenceClickListener().onPreferenceClick(deviceInfo);
		// startNext builds the activity from the intent the click started.
		ActivityDeviceInfo info = AppHost.startNext(activity);
		// The shown text must equal a freshly generated report.
		assertEquals(My.Device.generateDeviceInfoReport(), ((TextView) info.findViewById(R.id.txtDeviceInfo)).getText().toString());
	}
}
