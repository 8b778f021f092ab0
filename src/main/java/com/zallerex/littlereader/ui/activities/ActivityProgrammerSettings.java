/*
 * Shows a settings screen of developer options: a debug-messages switch, a noise-mode switch with
 * a sensitivity slider, a device-info button and an error-report button. On creation the screen is
 * built from an XML preference resource. loadControls then looks each control up by key, and
 * loadSettings copies the values from the programmer settings object into them. The controls are
 * copied back and saved only in onPause. Both buttons go through the single onPreferenceClick
 * handler, which tells them apart by key.
 */
package com.zallerex.littlereader.ui.activities;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.EmailHelper;
import com.zallerex.littlereader.help_classes.Pathes;
import com.zallerex.littlereader.help_classes.SettingsHelper;
import com.zallerex.littlereader.settings.SettingsProgrammer;
import com.zallerex.littlereader.ui.custom.Preferences.AdvancedPreferenceButton;
import com.zallerex.littlereader.ui.custom.Preferences.AdvancedSwitchPreference;
import com.zallerex.littlereader.ui.custom.SeekBarPreference;
import com.zallerex.littlereader.utils.My;
import com.zallerex.littlereaderandroid.R;

public class ActivityProgrammerSettings extends ActivityPreferenceFlurry implements Preference.OnPreferenceClickListener {

    // controls
    private SeekBarPreference _noiseSensetivity;

    private SwitchPreference _noiseCheck;

    private AdvancedSwitchPreference _chkDebugMessages;

    private AdvancedPreferenceButton _btnShowDeviceInfo;
    private AdvancedPreferenceButton _btnSendErrorLog;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // While this screen is in front, the hardware volume keys change the media stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // This is repeated in onResume so the application points back at this screen after another
        // activity has replaced it as current.
        ContextHelper.getApplication().setCurrentActivity(this);
        addPreferencesFromResource(R.xml.activity_programmer_settings);

        int padding = (int) getResources().getDimension(R.dimen.settings_padding);
        ((ViewGroup) findViewById(android.R.id.list).getParent()).setPadding(padding, 0, padding, 0);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // loadControls must run first, because loadSettings dereferences the fields it fills and
        // would throw on null otherwise.
        loadControls();
        loadSettings();
    }

    @Override
    protected void onResume() {
        super.onResume();

        ContextHelper.getApplication().setCurrentActivity(this);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Only the action-bar home arrow is handled; it closes the screen. Any other item returns
        // false without calling super.
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return false;
    }

    private void loadControls() {

        // The keys must match the XML resource. A missing key yields null, and a different
        // preference class makes the cast throw.
        _noiseCheck = (SwitchPreference) findPreference("noiseChk");

        _noiseSensetivity = (SeekBarPreference) findPreference("noiseSensitivity");
        _noiseSensetivity.setLeftIcon(getResources(), R.drawable.sound_min);
        _noiseSensetivity.setRightIcon(getResources(), R.drawable.sound_max);

        _chkDebugMessages = (AdvancedSwitchPreference) findPreference("chkDebugMessages");
        _btnShowDeviceInfo = (AdvancedPreferenceButton) findPreference("btnShowDeviceInfo");
        _btnSendErrorLog = (AdvancedPreferenceButton) findPreference("btnSendErrorLog");
    }

    private void loadSettings() {
        SettingsProgrammer sett = SettingsHelper.getSettingsProgrammer();

        _chkDebugMessages.setChecked(sett.isProgSetDebugMessages());
        // The button listeners are attached here rather than in loadControls, so the buttons only
        // respond after loadSettings has run.
        _btnShowDeviceInfo.setOnPreferenceClickListener(this);
        _btnSendErrorLog.setOnPreferenceClickListener(this);

        _noiseCheck.setChecked(sett.isNoiseMode());
        _noiseSensetivity.setProgressValue(sett.getNoiseSensitivity());
    }

    private void saveSettings() {
        SettingsProgrammer sett  = SettingsHelper.getSettingsProgrammer();

        sett.setProgSetDebugMessages(_chkDebugMessages.isChecked());

        sett.setNoiseMode(_noiseCheck.isChecked());
        sett.setNoiseSensitivity(_noiseSensetivity.getProgressValue());

        sett.save();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Settings are written on every pause, including when the device-info screen is opened on
        // top of this one.
        saveSettings();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // A compareTo result of zero means the two keys are equal strings. Both buttons need keys
        // that differ from each other and are non-null.
        if (preference.getKey().compareTo(_btnShowDeviceInfo.getKey()) == 0) {
            startActivity(new Intent(this, ActivityDeviceInfo.class));
            return true;
        }

        if (preference.getKey().compareTo(_btnSendErrorLog.getKey()) == 0) {

            String arrTo[] = {"error-reports@mail.example"};

            // The subject carries the app version string, the body is the generated device report,
            // and the error log path is passed as the last argument.
            EmailHelper.sendEmail(this, arrTo, String.format("LRT Android Error Report v.%s", My.Application.getVersionString()), My.Device.generateDeviceInfoReport(), Pathes.getErrorLogPath());
            return true;
        }

        // Returning false for any other preference leaves the click to the default handling.
        return false;
    }
}
