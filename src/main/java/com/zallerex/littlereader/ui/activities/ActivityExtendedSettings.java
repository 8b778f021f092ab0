/*
 * Developer settings screen that builds its preference list from XML and fills each switch, list
 * and text field from the extended settings object. It writes them all back in saveSettings
 * whenever the activity pauses. Each list preference stores its position as a string index, and
 * its summary shows the entry at that index in a names array loaded from resources. Button
 * preferences go through onPreferenceClick to actions that reset content, inventory or dismissal
 * flags, or open other screens. Turning the admin-settings switch asks for a restart, and
 * web-content resets report progress through a TaskViewController registered with ContentManager.
 */
package com.zallerex.littlereader.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zallerex.littlereader.StoreApi.GettingProductsHelper;
import com.zallerex.littlereader.StoreApi.SARequestService;
import com.zallerex.littlereader.billing.BillingService;
import com.zallerex.littlereader.data_access_layer.ProviderProduct;
import com.zallerex.littlereader.data_access_layer.content.ContentManager;
import com.zallerex.littlereader.data_access_layer.content.IActionContext;
import com.zallerex.littlereader.data_access_layer.content.QueueRemoveProduct;
import com.zallerex.littlereader.help_classes.AppRater;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.FlurryService;
import com.zallerex.littlereader.help_classes.SettingsHelper;
import com.zallerex.littlereader.help_classes.UrlHelper;
import com.zallerex.littlereader.intents.IntentWebBrowser;
import com.zallerex.littlereader.settings.SettingsExtended;
import com.zallerex.littlereader.ui.custom.Preferences.AdvancedEditTextPreference;
import com.zallerex.littlereader.ui.custom.Preferences.AdvancedEditTextPreferenceExtended;
import com.zallerex.littlereader.ui.custom.Preferences.AdvancedListPreference;
import com.zallerex.littlereader.ui.custom.Preferences.AdvancedPreferenceButton;
import com.zallerex.littlereader.ui.custom.Preferences.AdvancedSwitchPreference;
import com.zallerex.littlereader.ui.custom.TaskViewController;
import com.zallerex.littlereader.utils.My;
import com.zallerex.littlereaderandroid.R;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

/**
 * Acts as the click listener for the button preferences, the change listener for the
 * admin-settings switch and the parent of the progress controller.
 */
public class ActivityExtendedSettings extends ActivityPreferenceFlurry implements Preference.OnPreferenceClickListener, TaskViewController.IParentListener, Preference.OnPreferenceChangeListener {

    private AdvancedPreferenceButton _btnResetLessonLibrary;
    private AdvancedPreferenceButton _btnResetWebContent;
    private AdvancedPreferenceButton _btnResetInventory;
    private AdvancedPreferenceButton _btnResetNeverShow;
    private AdvancedPreferenceButton _btnShowRate;
    private AdvancedPreferenceButton _btnShowWhatNewUrl;
    private AdvancedPreferenceButton _btnShowQuickTour;
    private AdvancedSwitchPreference _chkUseBataApi;
    private AdvancedSwitchPreference _chkDisableRestoreFunction;
    private AdvancedListPreference _lbAdminChannel;
    private AdvancedListPreference _lbWebLocation;
    private AdvancedListPreference _lbDeviceType;
    private AdvancedListPreference _lbAppVersion;
    private AdvancedSwitchPreference _chkUseAdminSettings;
    private PreferenceCategory _adminSimulation;
    private AdvancedEditTextPreference _txtUrl;
    /**
     * Restart-confirmation dialog for the admin switch, kept so that a new toggle or onPause can
     * dismiss it.
     */
    private AlertDialog _dialogAdminInfo;
    private TaskViewController _taskViewController;
    /**
     * Display names indexed by the integer stored in each list preference's value, so the stored
     * index must be within the array bounds.
     */
    private String[] _lbAdminChannelNames;
    private String[] _lbDeviceTypeNames;
    private String[] _lbAppVersionNames;
    private String[] _lbWebLocationNames;
    /**
     * True only while onCreate populates the screen; onPreferenceChange rejects every change while
     * it is set.
     */
    private boolean _lock = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Makes the hardware volume keys adjust the media stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        _lock = true;
        ContextHelper.getApplication().setCurrentActivity(this);
        addPreferencesFromResource(R.xml.activity_extended_settings);

        // Pads the list's parent container on both sides, leaving top and bottom untouched.
        int paddingSize = (int) getResources().getDimension(R.dimen.settings_padding);
        ViewGroup plist = (ViewGroup) findViewById(android.R.id.list).getParent();
        plist.setPadding(paddingSize, 0, paddingSize, 0);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Created here but registered with ContentManager only when a web-content reset starts.
        _taskViewController = new TaskViewController(this, this);

        // loadControls must run first, because loadSettings dereferences every field it assigns.
        loadControls();
        loadSettings();


        _lock = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The admin switch listener is attached only while the activity is resumed, and onPause
        // removes it again.
        _chkUseAdminSettings.setOnPreferenceChangeListener(this);
        ContextHelper.getApplication().setCurrentActivity(this);


    }

    /**
     * ContentManager reports a context change whose action id is NONE when no action is running
     * any more, so the progress controller is unregistered, dismissed and dropped.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        if (resultCode == ContentManager.EMessages.CONTEXT_CHANGED.ordinal()
                && resultData.getInt("id") == IActionContext.EActionId.NONE.ordinal()) {
            if (_taskViewController != null) {
                ContentManager.removeListener(_taskViewController);
                _taskViewController.dismiss();
                _taskViewController = null;

            }
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action bar's up arrow simply closes this screen instead of navigating up a
                // hierarchy.
                finish();
                return true;


        }
        return false;
    }

    private Preference createPreferenceChoiceVersion() {
        final AdvancedEditTextPreferenceExtended result = new AdvancedEditTextPreferenceExtended(this);
        result.setTitle("Application Version");
        result.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SettingsHelper.getSettingsExtended().setForceVersion((String) newValue);
                _adminSimulation.removePreference(result);
                _adminSimulation.addPreference(createPreferenceChoiceVersion());
                return true;
            }
        });

        String summary = SettingsHelper.getSettingsExtended().getForceVersion();

        if ((summary == null) || (summary.isEmpty())) {
            summary = String.format("Default: %s", My.Application.getVersionString());
        } else {
            result.setDelegate(new AdvancedEditTextPreferenceExtended.IPrefEditTextExtDelegate() {

                @Override
                public View getActionView() {
                    Button button = new Button(ActivityExtendedSettings.this);
                    button.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    button.setText("Reset to Default");

                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SettingsHelper.getSettingsExtended().setForceVersion("");
                            _adminSimulation.removePreference(result);
                            _adminSimulation.addPreference(createPreferenceChoiceVersion());
                        }
                    });

                    return button;
                }

                @Override
                public boolean isHaveExtFunctionality() {
                    return true;
                }

                @Override
                public Integer getPaddingRight() {
                    return 0;
                }
            });
        }

        result.setSummary(summary);
        result.setText(My.Application.getVersionString());

        return result;
    }

    private void loadControls() {
        _txtUrl = (AdvancedEditTextPreference) findPreference("txtUrl");

        _btnResetLessonLibrary = (AdvancedPreferenceButton) findPreference("btnResetLessonLibrary");
        _btnResetWebContent = (AdvancedPreferenceButton) findPreference("btnResetWebContent");
        _btnResetInventory = (AdvancedPreferenceButton) findPreference("btnResetInventory");
        _btnResetNeverShow = (AdvancedPreferenceButton) findPreference("btnResetNeverShow");
        _btnResetNeverShow.setOnPreferenceClickListener(this);
        _btnShowRate = (AdvancedPreferenceButton) findPreference("btnShowRate");
        _btnShowRate.setOnPreferenceClickListener(this);
        _btnResetWebContent.setOnPreferenceClickListener(this);
        _btnResetInventory.setOnPreferenceClickListener(this);
        _btnShowWhatNewUrl = (AdvancedPreferenceButton) findPreference("btnShowWhatNewUrl");
        _btnShowWhatNewUrl.setOnPreferenceClickListener(this);
        _btnShowQuickTour = (AdvancedPreferenceButton) findPreference("btnShowQuickTourUrl");
        _btnShowQuickTour.setOnPreferenceClickListener(this);

        _chkUseAdminSettings = (AdvancedSwitchPreference) findPreference("chkUseAdminSettings");
        _chkUseBataApi = (AdvancedSwitchPreference) findPreference("chkUseBataApi");
        _chkDisableRestoreFunction = (AdvancedSwitchPreference) findPreference("chkDisableRestoreFunction");
        _lbAdminChannel = (AdvancedListPreference) findPreference("lbAdminChannel");
        _lbWebLocation = (AdvancedListPreference) findPreference("lbWebLocation");
        _lbDeviceType = (AdvancedListPreference) findPreference("lbDeviceType");
        _lbAppVersion = (AdvancedListPreference) findPreference("lbAppVersion");


        _adminSimulation = (PreferenceCategory) findPreference("adminSimulation");


    }

    /**
     * Any stored index outside a names array makes the summary lookups below throw
     * ArrayIndexOutOfBoundsException.
     */
    private void loadSettings() {
        SettingsExtended settings = SettingsHelper.getSettingsExtended();
        _chkUseAdminSettings.setChecked(settings.isExtUseAdminSettings());
        _btnResetLessonLibrary.setOnPreferenceClickListener(this);
        _chkUseBataApi.setChecked(settings.isExtSetUseBataApi());
        _chkDisableRestoreFunction.setChecked(settings.isExtSetDisableRestoreFunction());

        _lbWebLocationNames = getResources().getStringArray(R.array.web_location_names);
        // setValueIndex stores the entry value at that position, and the change listeners below
        // parse that value back into an index, so the XML entry values must be "0", "1", and so on
        // in order.
        _lbWebLocation.setValueIndex(settings.get_extWebLocation());
        _lbWebLocation.setSummary(_lbWebLocationNames[settings.get_extWebLocation()]);

        _lbWebLocation.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Returning true lets the list accept the choice; the summary is updated by hand
                // because the preference does not refresh it here.
                _lbWebLocation.setSummary(_lbWebLocationNames[Integer.parseInt(((String) newValue))]);
                return true;
            }
        });

        _btnResetLessonLibrary.setSummary(getString(R.string.about_reseting_library));

        _lbDeviceTypeNames = getResources().getStringArray(R.array.device_type_names);
        _lbAppVersionNames = getResources().getStringArray(R.array.app_version_names);


        _lbDeviceType.setValueIndex(settings.getExtDeviceType());
        _lbDeviceType.setSummary(_lbDeviceTypeNames[settings.getExtDeviceType()]);

        _lbDeviceType.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                _lbDeviceType.setSummary(_lbDeviceTypeNames[Integer.parseInt((String) newValue)]);
                return true;
            }
        });

        _lbAppVersion.setValueIndex(settings.getExtAppVersionIndex());
        _lbAppVersion.setSummary(_lbAppVersionNames[settings.getExtAppVersionIndex()]);

        _lbAppVersion.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                _lbAppVersion.setSummary(_lbAppVersionNames[Integer.parseInt((String) newValue)]);
                return true;
            }
        });


        _lbAdminChannelNames = getResources().getStringArray(R.array.adminchannel_names);

        _lbAdminChannel.setValueIndex(settings.getExtSetAdminChannel());

        _lbAdminChannel.setSummary(_lbAdminChannelNames[settings.getExtSetAdminChannel()]);
        _lbAdminChannel.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                _lbAdminChannel.setSummary(_lbAdminChannelNames[Integer.parseInt((String) newValue)]);
                return true;
            }
        });

        // The same string is used as text and summary, and the summary follows later edits through
        // the listener below.
        _txtUrl.setText(settings.getExtSetUrl());

        _txtUrl.setSummary(settings.getExtSetUrl());
        _txtUrl.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                _txtUrl.setSummary((String) newValue);
                return true;
            }
        });
    }

    /**
     * Reads the current widget state rather than any earlier snapshot, so unconfirmed admin-switch
     * toggles have to be reverted before this runs.
     */
    private void saveSettings() {
        SettingsExtended settings = SettingsHelper.getSettingsExtended();
        settings.setExtSetUrl(_txtUrl.getText());
        settings.setExtUseAdminSettings(_chkUseAdminSettings.isChecked());
        settings.setExtSetUseBataApi(_chkUseBataApi.isChecked());
        settings.setExtSetDisableRestoreFunction(_chkDisableRestoreFunction.isChecked());
        // List values are index strings, so parseInt gives the stored position; a non-numeric
        // entry value would throw NumberFormatException.
        settings.setExtSetAdminChannel(Integer.parseInt(_lbAdminChannel.getValue()));
        settings.setExtDeviceType(Integer.parseInt(_lbDeviceType.getValue()));
        settings.set_extWebLocation(Integer.parseInt(_lbWebLocation.getValue()));

        settings.setExtAppVersionIndex(Integer.parseInt(_lbAppVersion.getValue()));
        int selectedIndex = Integer.parseInt(_lbAppVersion.getValue());
        // Index 0 clears the forced version; any other index stores that entry's display name, for
        // example index 2 stores _lbAppVersionNames[2].
        settings.setForceVersion(selectedIndex == 0 ? "" : _lbAppVersionNames[selectedIndex]);
        settings.save();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaches the admin switch listener, matching the attach in onResume.
        _chkUseAdminSettings.setOnPreferenceChangeListener(null);
        if ((_dialogAdminInfo != null) && (_dialogAdminInfo.isShowing())) {
            _dialogAdminInfo.dismiss();
            _dialogAdminInfo = null;
            // A dialog still open means the user never confirmed the toggle, so the switch is
            // flipped back before saveSettings persists it.
            _chkUseAdminSettings.setChecked(!_chkUseAdminSettings.isChecked());
        }

        saveSettings();
    }

    /**
     * Matches the clicked preference by key and returns true for every click, including unmatched
     * keys, so the click counts as handled.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference.getKey().compareTo(_btnShowWhatNewUrl.getKey()) == 0) {
            showWhatNewUrl();
        } else if (preference.getKey().compareTo(_btnShowQuickTour.getKey()) == 0) {
            showQuickTour();
        } else if (preference.getKey().compareTo(_btnResetWebContent.getKey()) == 0) {
            resetWebContent();
        } else if (preference.getKey().compareTo(_btnShowRate.getKey()) == 0) {
            showRate();
        } else if (preference.getKey().compareTo(_btnResetNeverShow.getKey()) == 0) {
            resetNewerShowAgain();
        } else if (preference.getKey().compareTo(_btnResetLessonLibrary.getKey()) == 0) {
            resetLibraryWithConfirmation();
        } else if (preference.getKey().compareTo(_btnResetInventory.getKey()) == 0) {
            resetInventory();
        }
        return true;
    }

    private void resetInventory() {
        BillingService.getBillingProcedure().resetInventory();
    }

    private void showBusyDeviceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.please_try_later))
                .setMessage(getString(R.string.app_is_busy))
                .setPositiveButton(getString(R.string.ok), null).show();
    }

    private void resetLibraryWithConfirmation() {

        // A reset is refused while product removal or product fetching is still running, and the
        // user is told to try later.
        if (QueueRemoveProduct.isBusy()||GettingProductsHelper.getInstance().isBusy()) {
            showBusyDeviceDialog();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.warning))
                .setMessage(getString(R.string.reset_lesson_library_content))
                .setPositiveButton(getString(R.string.no), null)
                .setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request worker's receiver and the store cache are dropped before
                        // content is wiped.
                        ContextHelper.getApplication().getRequestWorker()
                                .detachReceiver();

                        if (SARequestService.getInstance() != null) {
                            SARequestService.getInstance().removeStoreCache();
                        }
                        // The event is always logged under this key; switch sessions temporarily if another key is active
                        if(FlurryService.getFlurryAppKey().compareTo("YOUR_FLURRY_API_KEY")!=0)
                        {
                            FlurryService.onEndSession(ActivityExtendedSettings.this);
                            FlurryService.onStartSession(ActivityExtendedSettings.this, "YOUR_FLURRY_API_KEY");

                            HashMap<String, String> hashMap = new HashMap<String, String>();
                            // The product count is read before clearCachedProducts runs, so the
                            // event records how many products existed before the reset.
                            hashMap.put("Number of Products", String.valueOf(ProviderProduct.getCachedProducts().size()));

                            FlurryAgent.logEvent("Reset Content started", hashMap);

                            // Ends the temporary session and restarts the default one so later
                            // events go under the usual key.
                            FlurryService.onEndSession(ActivityExtendedSettings.this);
                            FlurryService.onStartSession(ActivityExtendedSettings.this);
                        }
                        else
                        {
                            HashMap<String, String> hashMap = new HashMap<String, String>();
                            hashMap.put("Number of Products", String.valueOf(ProviderProduct.getCachedProducts().size()));

                            FlurryAgent.logEvent("Reset Content started", hashMap);
                        }

                        // Clears the cached product list, then resets stored content.
                        ProviderProduct.clearCachedProducts();
                        ContentManager.resetContent();

                        Intent intent = new Intent(ContextHelper.getApplicationContext(), ActivityHome.class);
                        // CLEAR_TOP removes the activities above an existing home activity, this
                        // screen included, so the user lands on a fresh home screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }).show();
    }

    /**
     * Re-enables four dismissable prompts (news, message, large content and account answer) by
     * clearing their flags.
     */
    private void resetNewerShowAgain() {
        SettingsHelper.getSettingsUtils().setDoNotShowNews(false);
        SettingsHelper.getSettingsUtils().setDoNotShowMessage(false);
        SettingsHelper.getSettingsUtils().setDoNotShowLargeContent(false);
        SettingsHelper.getSettingsUtils().setShowedAccountAnswer(false);
        Toast.makeText(this, "All 'Never show again' flags cleared successfully", Toast.LENGTH_SHORT).show();
    }

    private void showRate() {
        AppRater.showRateDialog(this);
    }

    private void resetWebContent() {
        // Web location index 0 means local content; any other index resets from the URL typed into
        // the text preference.
        if (Integer.parseInt(_lbWebLocation.getValue()) == 0) {
            resetByLocal();
        } else {
            resetByRemote();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the controller if no completion message has already removed it.
        if ((_taskViewController != null)) {
            ContentManager.removeListener(_taskViewController);
            _taskViewController.dismiss();
        }
        super.onDestroy();
    }

    private void resetByLocal() {

        // The listener is registered before the reset starts so the controller can receive
        // ContentManager's progress and completion messages.
        attachMediaManagerListener();
        // A null URL selects the local reset path inside ContentManager.
        ContentManager.resetWeb(null);

    }

    private void resetByRemote() {

        attachMediaManagerListener();
        ContentManager.resetWeb(_txtUrl.getText());
    }

    private void attachMediaManagerListener() {
        if (_taskViewController != null) {
            ContentManager.addListener(_taskViewController);
        }
    }

    private void showQuickTour() {
        Intent intent = new Intent(this, ActivityQuickTour.class);
        startActivity(intent);
    }

    private void showWhatNewUrl() {
        IntentWebBrowser intent = new IntentWebBrowser();
        intent.setTitle(getString(R.string.whats_new));
        intent.setUrlSpecial(UrlHelper.EHtmlSpecialUrl.WhatsNew);
        startActivity(intent.getRealIntent());
        // Records the current version after opening the page, marking its "what's new" content as
        // seen for this version.
        SettingsHelper.getSettingsUtils().setVersion(My.Application.getVersionString());
    }

    /**
     * Only the admin switch registers this listener; returning true applies the toggle at once,
     * and the dialog then either restarts the app or flips the switch back.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, final Object newValue) {
        if (!_lock) {
            if (preference.getKey().compareTo(_chkUseAdminSettings.getKey()) == 0) {

                // A dialog left from an earlier toggle is closed so only one confirmation is open
                // at a time.
                if ((_dialogAdminInfo != null) && (_dialogAdminInfo.isShowing())) {
                    _dialogAdminInfo.dismiss();
                    _dialogAdminInfo = null;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("New value will start to work only after restart of application. Restart now?");
                builder.setTitle("Warning");
                builder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The listener is detached while the switch is set back to its
                                // previous value and reattached afterwards.
                                _chkUseAdminSettings.setOnPreferenceChangeListener(null);
                                _chkUseAdminSettings.setChecked(!(Boolean) newValue);
                                _chkUseAdminSettings.setOnPreferenceChangeListener(ActivityExtendedSettings.this);

                            }
                        });

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Persists the new value before restarting, because finish alone would
                        // rely on onPause running first.
                        saveSettings();
                        Intent intent = new Intent(ActivityExtendedSettings.this, ActivityHome.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                });

                _dialogAdminInfo = builder.show();
                // Outside touches do not close the dialog, so the user has to choose one of its
                // buttons.
                _dialogAdminInfo.setCanceledOnTouchOutside(false);
                _dialogAdminInfo.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if ((_dialogAdminInfo != null) && (_dialogAdminInfo.isShowing())) {
                            _dialogAdminInfo.dismiss();

                        }

                    }
                });
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

}
