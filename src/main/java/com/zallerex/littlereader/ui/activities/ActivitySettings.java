/*
 * Presents the app's settings as a preference screen inflated from an XML resource. loadControls
 * binds each preference by key, loadSettings fills the controls from the user and reminder
 * settings and attaches this activity as click and change listener, and saveSettings writes every
 * value back on each onPause. Clicks are dispatched by preference key to sub-screens, the help
 * chooser, the clipboard copy, rating and the library reset, while value changes only refresh
 * summaries or the reminders button. A TaskViewController is registered with ContentManager while
 * a content action is running and is dismissed once onReceiveResult reports that none remains.
 */
package com.zallerex.littlereader.ui.activities;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.SwitchPreference;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.zallerex.littlereader.StoreApi.GettingProductsHelper;
import com.zallerex.littlereader.StoreApi.SARequestService;
import com.zallerex.littlereader.data_access_layer.ProviderProduct;
import com.zallerex.littlereader.data_access_layer.content.ContentManager;
import com.zallerex.littlereader.data_access_layer.content.IActionContext;
import com.zallerex.littlereader.data_access_layer.content.QueueRemoveProduct;
import com.zallerex.littlereader.help_classes.AccountHelper;
import com.zallerex.littlereader.help_classes.AppRater;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.SettingsHelper;
import com.zallerex.littlereader.settings.SettingsUser;
import com.zallerex.littlereader.ui.custom.Preferences.AdvancedPreferenceButton;
import com.zallerex.littlereader.ui.custom.SeekBarPreference;
import com.zallerex.littlereader.ui.custom.TaskViewController;
import com.zallerex.littlereader.ui.custom.TextViewPreference;
import com.zallerex.littlereader.utils.My;
import com.zallerex.littlereaderandroid.R;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class ActivitySettings extends ActivityPreferenceFlurry implements
        Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener, TaskViewController.IParentListener {

    private AdvancedPreferenceButton _btnNeedHelp;
    private AdvancedPreferenceButton _btnRateIt;
    private AdvancedPreferenceButton _btnCopyId;
    private AdvancedPreferenceButton _btnLicense;
    private AdvancedPreferenceButton _btnReminders;
    private AdvancedPreferenceButton _btnResetLessonLibrary;
    private AdvancedPreferenceButton _btnAccountSettings;
    private PreferenceCategory _txtVersion;
    private TextViewPreference _txtCopyright;
    private ListPreference _animTransitionList;
    private ListPreference _swipeTransitionList;
    private ListPreference _autoforwardList;
    private ListPreference _pointer;
    private SeekBarPreference _animSpeedTransition;
    private SeekBarPreference _afDelay;
    private SwitchPreference _chkReminders;
    private SwitchPreference _chkSkipHome;
    private SwitchPreference _chkTapToContinue;
    private SwitchPreference _transitionByTap;
    private SwitchPreference _chkHardExit;

    private String[] _laguageNames;
    private String[] _transitionTypeNames;
    private String[] _reminderNames;
    private String[] _touchTypeNames;
    private String[] _autoForwardNames;
    private String[] _pointerNames;
    /**
     * Created in onCreate and set to null once onReceiveResult sees the running action end, which
     * is why onDestroy checks it before unregistering.
     */
    private TaskViewController _taskViewController;
    /**
     * Created only when admin settings are enabled and null otherwise, so onPreferenceClick checks
     * it before reading its key.
     */
    private AdvancedPreferenceButton _btnTestLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ContextHelper.getApplication().setCurrentActivity(this);

        addPreferencesFromResource(R.xml.activity_settings);

        int padding = (int)getResources().getDimension(R.dimen.settings_padding);
        ((ViewGroup)findViewById(android.R.id.list).getParent()).setPadding(padding, 0, padding, 0);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        _taskViewController = new TaskViewController(this, this);

        loadControls();

        // A RuntimeException while filling the controls, for instance a stored index past the end
        // of a name array, closes the screen instead of leaving it half filled.
        try {
            loadSettings();
        } catch (RuntimeException e) {
            finish();
        }
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        int iResultCode = resultCode;
        // The result code is matched against an enum ordinal, so CONTEXT_CHANGED arrives as its
        // position in ContentManager.EMessages.
        if (iResultCode == ContentManager.EMessages.CONTEXT_CHANGED.ordinal()) {
            int currentId = resultData.getInt("id");

            // An id of NONE means no content action is running any more. The keep-screen-on flag
            // set in onResume is cleared, the request worker receiver that the library reset
            // detaches is attached again, and the controller is unregistered, dismissed and
            // dropped.
            if (currentId == IActionContext.EActionId.NONE.ordinal() && _taskViewController != null) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                ContextHelper.getApplication().getRequestWorker().attachReceiver();
                ContentManager.removeListener(_taskViewController);

                _taskViewController.dismiss();
                _taskViewController = null;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // When restoreTree has started home with CLEAR_TOP it returns true, and finish is
                // skipped because CLEAR_TOP finishes the activities above an existing home
                // instance. Otherwise up simply finishes.
                if(!restoreTree()) {
                    finish();
                }
                return true;
        }
        return false;
    }

    private boolean restoreTree(){
        // The flag comes from the intent that started this screen and is forwarded unchanged to
        // the reminders screen in onPreferenceClick.
        boolean isNeedRestore = this.getIntent().getBooleanExtra("is_need_restore_tree", false);

        if(isNeedRestore) {
            Intent intent = new Intent(this, ActivityHome.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        return isNeedRestore;
    }

    @Override
    public void onBackPressed() {
        // Back first re-opens home when the flag is set and then always runs the default back
        // handling.
        restoreTree();

        super.onBackPressed();
    }

    private void loadControls() {
        // Each key here must exist in the XML resource. findPreference returns null for a missing
        // key, and the calls below or in loadSettings would then fail.
        _btnLicense = (AdvancedPreferenceButton)findPreference("btnLicense");
        _chkHardExit = (SwitchPreference)findPreference("hardExit");
        _btnReminders = (AdvancedPreferenceButton)findPreference("btnReminders");
        _txtCopyright = (TextViewPreference)findPreference("txtCopyright");
        _btnRateIt = (AdvancedPreferenceButton) findPreference("btnRateIt");
        _btnNeedHelp = (AdvancedPreferenceButton) findPreference("btnNeedHelp");
        _txtVersion = (PreferenceCategory) findPreference("txtVersion");
        _btnResetLessonLibrary = (AdvancedPreferenceButton) findPreference("btnResetLessonLibrary");
        _btnAccountSettings = (AdvancedPreferenceButton) findPreference("btnAccountSettings");
        _btnCopyId = (AdvancedPreferenceButton) findPreference("btnCopyId");
        _swipeTransitionList = (ListPreference) findPreference("animSwipeList");
        _transitionByTap  = (SwitchPreference) findPreference("animTap");
        _chkSkipHome = (SwitchPreference) findPreference("chkSkipHome");
        _chkReminders = (SwitchPreference) findPreference("chkReminders");
        _chkTapToContinue = (SwitchPreference) findPreference("doNotShowTap");
        _animTransitionList = (ListPreference) findPreference("animTransitionList");
        _animSpeedTransition = (SeekBarPreference) findPreference("animSpidTransition");
        _pointer = (ListPreference) findPreference("pointerList");
        _autoforwardList = (ListPreference) findPreference("afMode");
        _afDelay = (SeekBarPreference) findPreference("afDelay");

        // Puts icons at both ends of the auto-forward delay slider.
        _afDelay.setLeftIcon(ContextHelper.getApplicationContext().getResources(), R.drawable.ic_0s);
        _afDelay.setRightIcon(ContextHelper.getApplicationContext().getResources(), R.drawable.ic_5s);

        // The admin category and its test layout button exist only when the extended settings
        // enable admin options.
        if(SettingsHelper.getSettingsExtended().isExtUseAdminSettings()){
            PreferenceCategory category =new PreferenceCategory(this);
            category.setTitle("Admin");

            this.getPreferenceScreen().addPreference(category);

            _btnTestLayout = new AdvancedPreferenceButton(this);
            _btnTestLayout.setTitle("Show test layout");
            _btnTestLayout.setKey("btnTestLayout");
            _btnTestLayout.setOnPreferenceClickListener(this);

            category.addPreference(_btnTestLayout);
        }
    }

    private void loadSettings() {
        _transitionTypeNames = getResources().getStringArray(R.array.transition_effect_names);
        _reminderNames = getResources().getStringArray(R.array.reminder_names);
        _touchTypeNames = getResources().getStringArray(R.array.touch_type_names);
        _laguageNames = getResources().getStringArray(R.array.language_names);
        _autoForwardNames = getResources().getStringArray(R.array.autoforward_names);
        _pointerNames = getResources().getStringArray(R.array.pointer_names);

        SettingsUser settingsUser = SettingsHelper.getSettingsUser();

        // Most list preferences store their selection directly as an index into the matching name
        // array, so the same number selects both the entry and its summary text.
        _autoforwardList.setValueIndex(settingsUser.getPlaybackAutoforwardAlways());
        _swipeTransitionList.setValueIndex(settingsUser.getTransitionSwipeType());
        _transitionByTap.setChecked(settingsUser.isTransitionTapToSwipe());
        _pointer.setValueIndex(settingsUser.getPointerSetting());
        _chkSkipHome.setChecked(settingsUser.isSkipHome());
        _chkReminders.setChecked(SettingsHelper.getSettingsReminder().isReminderEnable());
        _animSpeedTransition.setProgressValue(settingsUser.getTransitionSpeedMultiplier());
        _afDelay.setProgressValue(settingsUser.getAutoForwardDelay());
        // The transition effect is stored 1-based while list indexes start at 0. For example, a
        // stored effect of 3 selects index 2 and shows the summary _transitionTypeNames[2].
        _animTransitionList.setValueIndex(settingsUser.getTransitionEffect() - 1);
        _chkTapToContinue.setChecked(settingsUser.isNotShowTapToContinue());
        _chkHardExit.setChecked(settingsUser.isHardExit());

        _txtCopyright.setPadding((int)getResources().getDimension(R.dimen.min_padding));
        _txtCopyright.setTextSize((int) getResources().getDimension(R.dimen.copyright_text_size));
        _txtCopyright.setGravity(Gravity.CENTER_HORIZONTAL);
        _txtCopyright.setText(getResources().getString(R.string.app_copyright));

        // Only these buttons, the four lists and the reminders switch get listeners. The sliders
        // and the other switches are read back only in saveSettings.
        _btnNeedHelp.setOnPreferenceClickListener(this);
        _btnRateIt.setOnPreferenceClickListener(this);
        _btnLicense.setOnPreferenceClickListener(this);
        _btnCopyId.setOnPreferenceClickListener(this);
        _btnResetLessonLibrary.setOnPreferenceClickListener(this);
        _btnAccountSettings.setOnPreferenceClickListener(this);
        _btnReminders.setOnPreferenceClickListener(this);
        _animTransitionList.setOnPreferenceChangeListener(this);
        _swipeTransitionList.setOnPreferenceChangeListener(this);
        _autoforwardList.setOnPreferenceChangeListener(this);
        _pointer.setOnPreferenceChangeListener(this);
        _chkReminders.setOnPreferenceChangeListener(this);

        _btnResetLessonLibrary.setSummary(getString(R.string.about_reseting_library));
        _txtVersion.setTitle(String.format(getString(R.string.version_mask), My.Application.getVersionString()));
        _autoforwardList.setSummary(_autoForwardNames[settingsUser.getPlaybackAutoforwardAlways()]);
        _pointer.setSummary(_pointerNames[settingsUser.getPointerSetting()]);
        _swipeTransitionList.setSummary(_touchTypeNames[settingsUser.getTransitionSwipeType()]);
        _animTransitionList.setSummary(_transitionTypeNames[settingsUser.getTransitionEffect() - 1]);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ContextHelper.getApplication().setCurrentActivity(this);

        // Reminder state is re-read on each resume because the reminders sub-screen opened from
        // here can change it. The reminders button is enabled only while reminders are on.
        _chkReminders.setSummary(getRemindersSummary());
        _chkReminders.setChecked(SettingsHelper.getSettingsReminder().isReminderEnable());
        _btnReminders.setEnabled(SettingsHelper.getSettingsReminder().isReminderEnable());
        // Refreshed on every resume, so the summary is current after returning from account
        // settings.
        _btnAccountSettings.setSummary(getAccountSummary());

        // A non-null captured context means a content action is in progress, so the screen is kept
        // on and the controller is registered for its updates. The context is released on both
        // branches, and the finally releases it even if registering throws.
        IActionContext actionContext = ContentManager.captureActionContext();

        if (actionContext != null) {
            try {
                getWindow().addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) ;
                ContentManager.addListener(_taskViewController);
            } finally {
                ContentManager.releaseContext();
            }
        } else {
            ContentManager.releaseContext();
        }
    }

    public CharSequence getRemindersSummary() {
        // The value of the reminder type is used directly as the index into reminder_names.
        return _reminderNames[SettingsHelper.getSettingsReminder().getReminderType().value];
    }

    private String getAccountSummary() {
        // Syncing first makes the state checked below current. A state other than the three
        // handled cases returns null.
        AccountHelper.syncAccount();

        String summary = null;
        switch (AccountHelper.getAccountState()) {
            case EAccountNotExist:
                summary = getString(R.string.not_signed_in);
                break;
            case ENotAvailable:
                summary = getString(R.string.problem_account);
                break;
            case EAvailable:
                summary = SettingsHelper.getSettingsUser().getUserName();
                break;
        }
        return summary;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause persists changes whether the user leaves by back or up, or by
        // opening a sub-screen or another app.
        saveSettings();
    }

    @Override
    protected void onDestroy() {
        // The controller is already null when onReceiveResult has dismissed it.
        if (_taskViewController != null) {
            ContentManager.removeListener(_taskViewController);
            _taskViewController.dismiss();
        }

        super.onDestroy();
    }

    private void saveSettings() {
        SettingsHelper.getSettingsReminder().setReminderEnable(_chkReminders.isChecked());
        SettingsUser settingsUser = SettingsHelper.getSettingsUser();

        // List values are strings that parse to the stored numbers. The transition effect value is
        // saved as is, so its entry values run one above their positions, matching the index of
        // effect minus 1 used in loadSettings.
        settingsUser.setPointerSetting(Integer.parseInt(_pointer.getValue()));
        settingsUser.setPlaybackAutoforwardAlways(Integer.parseInt(_autoforwardList.getValue()));
        settingsUser.setTransitionEffect(Integer.parseInt(_animTransitionList.getValue()));
        settingsUser.setTransitionSpeedMultiplier(_animSpeedTransition.getProgressValue());
        settingsUser.setAutoForwardDelay(_afDelay.getProgressValue());
        settingsUser.setTransitionSwipeType(Integer.parseInt(_swipeTransitionList.getValue()));
        settingsUser.setTransitionTapToSwipe(_transitionByTap.isChecked());
        settingsUser.setIsSkipHome(_chkSkipHome.isChecked());
        settingsUser.setNotShowTapToContinue(_chkTapToContinue.isChecked());
        settingsUser.setHardExit(_chkHardExit.isChecked());

        settingsUser.save();
    }

    private void resetLibraryWithConfirmation() {
        try {
            // The reset is refused with a busy dialog while products are still being removed or
            // fetched.
            if(QueueRemoveProduct.isBusy() || GettingProductsHelper.getInstance().isBusy()){
                showBusyDeviceDialog();
            }
            else {
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.warning))
                        .setMessage(getString(R.string.reset_lesson_library_content))
                        .setPositiveButton(getString(R.string.no), null)
                        .setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The request worker receiver is detached for the reset and
                                // attached again by onReceiveResult once ContentManager reports
                                // that no action is running.
                                ContextHelper.getApplication().getRequestWorker().detachReceiver();
                                if(SARequestService.getInstance() != null){
                                    SARequestService.getInstance().removeStoreCache();
                                }

                                HashMap<String, String> event = new HashMap<>();
                                // The product count is logged before the cache is cleared, so the
                                // analytics event records how many products the reset covered.
                                event.put("Number of Products", String.valueOf(ProviderProduct.getCachedProducts().size()));
                                FlurryAgent.logEvent("Reset Content started", event);
                                ProviderProduct.clearCachedProducts();
                                ContentManager.resetContent();

                                // Starts home from the application context with CLEAR_TOP, which
                                // brings an existing home instance forward and clears the
                                // activities above it.
                                Intent intent = new Intent(ContextHelper.getApplicationContext(), ActivityHome.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                startActivity(intent);
                            }
                        })
                        .show();
            }
        } catch (NullPointerException e) {
        }
    }

    private void showBusyDeviceDialog() {
        new AlertDialog.Builder(this)
        .setTitle(getString(R.string.please_try_later))
        .setMessage(getString(R.string.app_is_busy))
        .setPositiveButton(getString(R.string.ok), null)
        .show();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Clicks are dispatched by comparing keys. A handled button returns true, and an unknown
        // key returns false, which leaves it to default handling.
        if (preference.getKey().compareTo(_btnLicense.getKey()) == 0) {
            startActivity(new Intent(this, ActivityLicenseAgreement.class));
            return true;
        }
        else if (_btnTestLayout != null && preference.getKey().compareTo(_btnTestLayout.getKey()) == 0) {
            onClickShowTest();
            return true;
        }
        else if (preference.getKey().compareTo(_btnAccountSettings.getKey()) == 0) {
            startActivity(new Intent(this, ActivityAccountSettings.class));
            return true;
        }
        else if (preference.getKey().compareTo(_btnResetLessonLibrary.getKey()) == 0) {
            resetLibraryWithConfirmation();
            return true;
        }
        else if (preference.getKey().compareTo(_btnCopyId.getKey()) == 0) {
            onClickCopyDeviceId();
            return true;
        }
        else if (preference.getKey().compareTo(_btnNeedHelp.getKey()) == 0) {
            onClickNeedHelp();
            return true;
        }
        else if (preference.getKey().compareTo(_btnRateIt.getKey()) == 0) {
            onClickRateIt();
            return true;
        }
        else if (preference.getKey().compareTo(_btnReminders.getKey()) == 0) {
            Intent intent = new Intent(this, ActivityRemindersSettings.class);
            // Passes on the same restore-tree flag this screen was started with.
            intent.putExtra("is_need_restore_tree",  this.getIntent().getBooleanExtra("is_need_restore_tree", false));
            startActivity(intent);
            return true;
        }

        return false;
    }

    private void onClickRateIt() {
        AppRater.rateApp(this);
    }

    private void onClickNeedHelp() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://support.example/forums/help"));
        // Starting from the application context, which is not an activity, needs
        // FLAG_ACTIVITY_NEW_TASK on the chooser. The chooser lets the user pick the browser that
        // opens the help page.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent chooser = Intent.createChooser(intent, getString(R.string.choose_browser));
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ContextHelper.getApplicationContext().startActivity(chooser);
    }

    private void onClickCopyDeviceId() {
        try {
            // Any failure while copying is swallowed, and the toast appears only after the clip
            // has been set.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(getString(R.string.device_id), My.Device.getDeviceId());
            clipboard.setPrimaryClip(clip);

            Toast.makeText(ContextHelper.getApplicationContext(), getString(R.string.device_id_has_been_copied_to_clipboard), Toast.LENGTH_SHORT).show();
        }
        catch (Exception e){
        }
    }

    private void onClickShowTest() {
        startActivity(new Intent(this, ActivityTestLayout.class));
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference.getKey().compareTo(_animTransitionList.getKey()) == 0) {
            // ListPreference hands the new value as a String and the switch hands it as a Boolean.
            // Returning true accepts the change, and only the summary is updated here; the value
            // itself is saved in onPause. Transition values are 1-based, so value "1" shows
            // _transitionTypeNames[0].
            _animTransitionList.setSummary(_transitionTypeNames[Integer.parseInt((String)newValue) - 1]);
            return true;
        }
        else if (preference.getKey().compareTo(_swipeTransitionList.getKey()) == 0) {
            _swipeTransitionList.setSummary(_touchTypeNames[Integer.parseInt((String)newValue)]);
            return true;
        }
        else if (preference.getKey().compareTo(_autoforwardList.getKey()) == 0) {
            _autoforwardList.setSummary(_autoForwardNames[Integer.parseInt((String)newValue)]);
            return true;
        }
        else if (preference.getKey().compareTo(_pointer.getKey()) == 0) {
            _pointer.setSummary(_pointerNames[Integer.parseInt((String)newValue)]);
            return true;
        }
        else if (preference.getKey().compareTo(_chkReminders.getKey()) == 0) {
            // Turning the reminders switch on or off enables or disables the reminders button at
            // once.
            _btnReminders.setEnabled((Boolean)newValue);
            return true;
        }

        return false;
    }
}
