/*
 * Shows a preference screen with the license text, parsed from an HTML string resource, and a
 * button that asks for a numeric code before opening one of two settings screens. onCreate builds
 * the screen, wires the click listener and fills the text, and onResume fills it again. The parsed
 * text is cached in a static field, so the HTML is parsed once per process and shared by every
 * instance.
 */
package com.zallerex.littlereader.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.Preference;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.ui.custom.Dialogs;
import com.zallerex.littlereader.ui.custom.Preferences.AdvancedPreferenceButton;
import com.zallerex.littlereader.ui.custom.TextViewPreference;
import com.zallerex.littlereaderandroid.R;

public class ActivityLicenseAgreement extends ActivityPreferenceFlurry implements Preference.OnPreferenceClickListener {

    private TextViewPreference _txtLicense;

    private AdvancedPreferenceButton _btnAdvancedSettings;

    /**
     * Null until the first load, then reused by every later call and instance.
     */
    private static Spanned _textLicenseAgreement;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The volume keys adjust media volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ContextHelper.getApplication().setCurrentActivity(this);

        addPreferencesFromResource(R.xml.activity_license_agreement);

        // Padding goes on the list's parent, left and right only, so the list keeps its full
        // height.
        int padding = (int) getResources().getDimension(R.dimen.settings_padding);
        ((ViewGroup) findViewById(android.R.id.list).getParent()).setPadding(padding, 0, padding, 0);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        // findPreference returns null if this key differs from the XML resource's key, and the
        // next line would then throw.
        _btnAdvancedSettings = (AdvancedPreferenceButton) findPreference("btnAdvencedSettings");
        _btnAdvancedSettings.setOnPreferenceClickListener(this);

        _txtLicense = (TextViewPreference) findPreference("txtLicense");

        // Must run after _txtLicense is assigned, because loadLicenseAgreement uses it.
        loadLicenseAgreement();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {

        // The action bar's up arrow just finishes this activity; any other item returns false and
        // is left to default handling.
        case android.R.id.home:
            finish();
            result = true;
        }

        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set again on resume so the application points back here after another activity was in
        // front.
        ContextHelper.getApplication().setCurrentActivity(this);

        loadLicenseAgreement();
    }

    private void loadLicenseAgreement() {
        if (_textLicenseAgreement == null)
            _textLicenseAgreement = Html.fromHtml(getString(R.string.license_agreement));

        _txtLicense.setGravity(Gravity.CENTER_HORIZONTAL);
        _txtLicense.setText(_textLicenseAgreement);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        if (preference.getKey().compareTo(_btnAdvancedSettings.getKey()) == 0) {
            EditText input = new EditText(this);
            // Opens a digit keypad and masks the typed digits.
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

            Dialogs.showAlertDialog(this, input, getString(R.string.input_password), getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The text is read when OK is pressed, not when the dialog opens; Cancel has
                    // no listener and just closes the dialog.
                    checkAdvancedSettingsPassword(input.getText().toString());
                }
            }, getString(R.string.cancel), null);

            return true;
        }

        return false;
    }

    /**
     * Each of two fixed codes opens its own screen; any other input, including an empty one,
     * finishes this activity.
     */
    private void checkAdvancedSettingsPassword(String password) {
        if (password.equals("0909")) // programmer settings
            showActivityProgrammerSettings();

        else if (password.equals("1609"))
            showActivityExtendedSettings();

        else
            finish();
    }

    private void showActivityProgrammerSettings() {
        Intent intent = new Intent(this, ActivityProgrammerSettings.class);
        startActivity(intent);
    }

    private void showActivityExtendedSettings() {
        Intent intent = new Intent(this, ActivityExtendedSettings.class);
        startActivity(intent);
    }
}
