/*
 * Shows the reminder settings screen. It combines preferences from an XML resource with three
 * built in code: the week-day multi-select and two time pickers, added to the alarm-time category.
 * loadSettings fills every control from the shared reminder settings object, using each enum's
 * value both as the list index and as the index into the name arrays. Reminder type, times and
 * days are written to that object as soon as they change. The enable switch, which lives in the
 * action-bar menu, and the snooze value are written in saveSettings on pause, which then persists
 * the whole object. Up or back, when the "is_need_restore_tree" extra is set, shows a parent gate
 * dialog that relaunches this screen.
 */
package com.zallerex.littlereader.ui.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.DateTimeHelper;
import com.zallerex.littlereader.help_classes.SettingsHelper;
import com.zallerex.littlereader.settings.SettingsReminder;
import com.zallerex.littlereader.ui.custom.AdvancedTimePreference;
import com.zallerex.littlereader.ui.custom.Dialogs;
import com.zallerex.littlereader.ui.custom.Preferences.AdvancedListPreference;
import com.zallerex.littlereader.ui.custom.Preferences.AdvancedListPreferenceMultiSelect;
import com.zallerex.littlereader.ui.custom.Preferences.AdvancedPreferenceButton;
import com.zallerex.littlereaderandroid.R;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;

/**
 * One change handler serves the two list preferences, and one click handler serves the reset
 * button.
 */
public class ActivityRemindersSettings extends ActivityPreferenceFlurry implements  Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    // controls
    private AdvancedListPreference _listReminders;
    private AdvancedListPreference _listSnooze;
    private AdvancedListPreferenceMultiSelect _listWeekDays;

    private AdvancedTimePreference _timeReminder1;
    private AdvancedTimePreference _timeReminder2;

    private PreferenceCategory _catAlarmTime;
    private AdvancedPreferenceButton _btnResetToDefaults;

    /**
     * This is the action-bar on/off switch. It stays null until onCreateOptionsMenu has inflated
     * the menu.
     */
    private Switch _switchOnOff;

    /**
     * The name arrays are filled in loadSettings and indexed by enum values. Summaries read them,
     * so loadSettings must run before any change callback.
     */
    private String[] _reminderNames;
    private String[] _snoozeNames;
    private String[] _daysOfWeekNames;

    /**
     * This holds the parent gate dialog while it is showing. The dismiss listener clears it, so
     * pressing repeatedly does not stack dialogs.
     */
    private Dialog _dialogParentAllGate;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ContextHelper.getApplication().setCurrentActivity(this);
        addPreferencesFromResource(R.xml.activity_reminder_settings);

        int padding = (int) getResources().getDimension(R.dimen.settings_padding);
        ((ViewGroup) findViewById(android.R.id.list).getParent()).setPadding(padding, 0, padding, 0);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // loadControls creates the week-day and time preferences and stores them in fields, and
        // loadSettings dereferences those fields.
        loadControls();

        loadSettings();
    }

    private void loadControls() {
        _catAlarmTime = (PreferenceCategory) findPreference("alarm_time");
        _btnResetToDefaults = (AdvancedPreferenceButton) findPreference("btnResetToDefaults");
        _btnResetToDefaults.setOnPreferenceClickListener(this);

        _listReminders = (AdvancedListPreference) findPreference("list_reminders");
        _listReminders.setOnPreferenceChangeListener(this);
        _listSnooze = (AdvancedListPreference) findPreference("list_snooze");
        _listSnooze.setOnPreferenceChangeListener(this);

        // The three code-built preferences are appended in this order: days, first time, second
        // time.
        loadRemindControls();
    }

    private void loadSettings() {
        _reminderNames = getResources().getStringArray(R.array.reminder_names);
        _snoozeNames = getResources().getStringArray(R.array.snooze_time_names);
        _daysOfWeekNames = getResources().getStringArray(R.array.days_of_week_short_names);

        _listWeekDays.setSummary(generateDaysSummary(SettingsHelper.getSettingsReminder().getDays()));

        // The same number selects the list entry and the summary text, so the list entries and the
        // snooze names array must follow the enum's value order. For example, a value of 2 selects
        // the third entry and shows _snoozeNames[2].
        _listSnooze.setValueIndex(SettingsHelper.getSettingsReminder().getSnoozeTime().value);
        _listSnooze.setSummary(_snoozeNames[SettingsHelper.getSettingsReminder().getSnoozeTime().value]);

        _listReminders.setValueIndex(SettingsHelper.getSettingsReminder().getReminderType().value);
        _listReminders.setSummary(_reminderNames[SettingsHelper.getSettingsReminder().getReminderType().value]);

        // Each selected day becomes the decimal string of its flag, which matches the format of
        // the days_of_week_values entries that setSelection compares against.
        ArrayList<String> selDays = new ArrayList<String>();
        for (Common.EDays item : SettingsHelper.getSettingsReminder().getDays()) {
            selDays.add(Integer.toString(item.flag));
        }

        _listWeekDays.setSelection(selDays);

        _timeReminder1.setTime(SettingsHelper.getSettingsReminder().getReminder1_time());
        _timeReminder1.setSummary(DateTimeHelper.prepareTimeToShow(SettingsHelper.getSettingsReminder().getReminder1_time()));

        _timeReminder2.setTime(SettingsHelper.getSettingsReminder().getReminder2_time());
        _timeReminder2.setSummary(DateTimeHelper.prepareTimeToShow(SettingsHelper.getSettingsReminder().getReminder2_time()));

        // On the first call from onCreate the menu does not exist yet, so the switch is null.
        // After a reset the switch exists and is updated too.
        if (_switchOnOff != null) {
            _switchOnOff.setChecked(SettingsHelper.getSettingsReminder().isReminderEnable());
        }

        // The enabled state is applied first, and then the reminder type decides whether the
        // second time picker is enabled.
        enableSettings(SettingsHelper.getSettingsReminder().isReminderEnable());

        updateSubSettings(SettingsHelper.getSettingsReminder().getReminderType());
    }

    private void loadRemindControls() {
        _catAlarmTime.addPreference(createListDays());
        _catAlarmTime.addPreference(createReminder1Time());
        _catAlarmTime.addPreference(createReminder2Time());
    }

    @Override
    protected void onResume() {
        super.onResume();

        ContextHelper.getApplication().setCurrentActivity(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // newValue is the selected entry value as a string, and it is parsed as the index. For
        // example, "1" shows _reminderNames[1] and stores EReminderType.fromInt(1). It reaches
        // storage only when save runs on pause.
        if (preference.getKey().compareTo(_listReminders.getKey()) == 0) {
            _listReminders.setSummary(_reminderNames[Integer.parseInt((String)newValue)]);

            updateSubSettings(Common.EReminderType.fromInt(Integer.parseInt((String)newValue)));

            SettingsHelper.getSettingsReminder().setReminderType(Common.EReminderType.fromInt(Integer.parseInt((String)newValue)));

            return true;
        }

        if (preference.getKey().compareTo(_listSnooze.getKey()) == 0) {
            // Snooze only refreshes its summary here. Its value is written from the list in
            // saveSettings.
            _listSnooze.setSummary(_snoozeNames[Integer.parseInt((String)newValue)]);

            return true;
        }

        // Returning false rejects the change, but only these two lists register this listener.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_switch, menu);
        // Until this runs, _switchOnOff is null, and saveSettings keeps the stored enable value.
        _switchOnOff = (Switch) menu.findItem(R.id.switchItem).getActionView().findViewById(R.id.switchControl);

        // Switching on reapplies the second-time rule from the stored reminder type. Switching off
        // only disables the controls.
        _switchOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                enableSettings(isChecked);
                if (isChecked) {
                    updateSubSettings(SettingsHelper.getSettingsReminder().getReminderType());
                }
            }
        });

        // setChecked fires the listener only when the checked state actually changes, so
        // enableSettings is called explicitly afterwards to cover an unchanged state.
        _switchOnOff.setChecked(SettingsHelper.getSettingsReminder().isReminderEnable());

        enableSettings(SettingsHelper.getSettingsReminder().isReminderEnable());

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The week-day and time pickers are covered by disabling their category rather than each one
     * separately.
     */
    private void enableSettings(boolean isEnable) {
        _catAlarmTime.setEnabled(isEnable);
        _listReminders.setEnabled(isEnable);
        _listSnooze.setEnabled(isEnable);
        _btnResetToDefaults.setEnabled(isEnable);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            // When the restore flag is set, the gate dialog is shown and the screen stays open.
            // Without the flag the screen is closed.
            if(!restoreTree()) {
                finish();
            }
            return true;
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        // Back always finishes through super, even after restoreTree has shown the gate dialog.
        restoreTree();
        super.onBackPressed();
    }

    private boolean restoreTree() {
        // The extra is read from the launching intent on every call and defaults to false.
        final boolean isNeedRestoreTree = getIntent().getBooleanExtra("is_need_restore_tree", false);
        if(isNeedRestoreTree) {
            // An existing dialog means the gate is already on screen, so no second one is created.
            if (_dialogParentAllGate != null) {
                return isNeedRestoreTree;
            }

            // Confirming the gate starts this activity again with the same extra. With
            // FLAG_ACTIVITY_CLEAR_TOP, the activities above an existing instance in the task are
            // closed and that instance is recreated.
            _dialogParentAllGate = Dialogs.showParentAllGate(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(ActivityRemindersSettings.this, ActivityRemindersSettings.class);
                    intent.putExtra("is_need_restore_tree", isNeedRestoreTree);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
            _dialogParentAllGate.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    _dialogParentAllGate = null;
                }
            });
        }

        return isNeedRestoreTree;
    }

    @Override
    protected void onPause() {
        super.onPause();

        saveSettings();
    }

    private void updateSubSettings(Common.EReminderType remType) {
        // Reminder types other than these three leave the second time picker as it is.
        switch (remType) {
        default:
            break;
        case ONCE_ALARM:
            updateOnceAlarm();
            break;
        case TWICE_ALARM:
            updateTwiceAlarm();
            break;
        case AUTO:
            updateAutoAlarm();
            break;
        }
    }

    /**
     * A single daily alarm needs only the first time. Twice and automatic alarms keep both times
     * enabled.
     */
    private void updateOnceAlarm() {
        _timeReminder2.setEnabled(false);
    }

    private void updateAutoAlarm() {
        _timeReminder2.setEnabled(true);
    }

    private void updateTwiceAlarm() {
        _timeReminder2.setEnabled(true);
    }

    @SuppressWarnings("deprecation")
    private DialogPreference createReminder1Time() {

        // The preference is built in code with no XML attributes, so its title and dialog title
        // are set by hand.
        _timeReminder1 = new AdvancedTimePreference(this, null);

        _timeReminder1.setTitle(getString(R.string.reminder_1));
        _timeReminder1.setDialogTitle(getString(R.string.reminder_1));

        _timeReminder1.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SettingsReminder settingsReminder = SettingsHelper.getSettingsReminder();
                // The new time string goes straight into the settings object. The summary shows it
                // formatted, and it is persisted at the next save.
                settingsReminder.setReminder1_time((String)newValue);
                preference.setSummary(DateTimeHelper.prepareTimeToShow((String) newValue));
                return true;
            }
        });

        return _timeReminder1;
    }

    @SuppressWarnings("deprecation")
    private DialogPreference createReminder2Time() {

        _timeReminder2 = new AdvancedTimePreference(this, null);

        _timeReminder2.setTitle(getString(R.string.reminder_2));
        _timeReminder2.setDialogTitle(getString(R.string.reminder_2));

        _timeReminder2.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SettingsReminder settingsReminder = SettingsHelper.getSettingsReminder();
                settingsReminder.setReminder2_time((String)newValue);
                preference.setSummary(DateTimeHelper.prepareTimeToShow((String) newValue));
                return true;
            }
        });

        return _timeReminder2;
    }

    private AdvancedListPreferenceMultiSelect createListDays() {

        _listWeekDays = new AdvancedListPreferenceMultiSelect(this);

        _listWeekDays.setTitle(getString(R.string.set_days_for_lessons));
        _listWeekDays.setDialogTitle(getString(R.string.set_days_for_lessons));
        _listWeekDays.setEntries(R.array.days_of_week_names);
        // The entry values are the decimal strings of the day flags, which the change listener
        // parses back into days.
        _listWeekDays.setEntryValues(R.array.days_of_week_values);

        _listWeekDays.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @SuppressWarnings("unchecked")
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // The new value is the list of selected entry-value strings.
                ArrayList<String> arrNewDays = (ArrayList<String>) newValue;

                // EnumSet.of needs at least one element, so the set starts with NONE. NONE has no
                // day name, so it never shows in the summary.
                EnumSet<Common.EDays> selDays = EnumSet.of(Common.EDays.NONE);
                for(String day : arrNewDays) {
                    selDays.add(Common.EDays.fromIntSingle(Integer.parseInt(day)));
                }

                SettingsHelper.getSettingsReminder().setDays(selDays);

                // The summary is rebuilt from the days read back from the settings object, not
                // from the raw selection.
                preference.setSummary(generateDaysSummary(SettingsHelper.getSettingsReminder().getDays()));

                return true;
            }
        });

        return _listWeekDays;
    }

    /**
     * Days are listed in enum declaration order, joined by ", ". Any day whose name is empty is
     * skipped.
     */
    private String generateDaysSummary(EnumSet<Common.EDays> days) {
        StringBuilder listDays = new StringBuilder();

        Iterator<Common.EDays> iter = days.iterator();
        while (iter.hasNext()) {
            Common.EDays day = iter.next();
            String dayName = getDayName(day);
            if (!dayName.isEmpty()) {
                listDays.append(dayName);

                if (iter.hasNext()) {
                    listDays.append(", ");
                }
            }
        }

        return listDays.toString();
    }

    /**
     * Monday through Sunday map to indexes 0 to 6 of the short names array, so the array must
     * follow that order. Every other value, such as NONE, gives an empty string.
     */
    private String getDayName(Common.EDays day) {
        switch (day) {
        case MONDAY:
            return _daysOfWeekNames[0];
        case TUESDAY:
            return _daysOfWeekNames[1];
        case WEDNESDAY:
            return _daysOfWeekNames[2];
        case THURSDAY:
            return _daysOfWeekNames[3];
        case FRIDAY:
            return _daysOfWeekNames[4];
        case SATURDAY:
            return _daysOfWeekNames[5];
        case SUNDAY:
            return _daysOfWeekNames[6];
        default:
            return "";
        }
    }

    private void saveSettings() {
        // The switch is null until the options menu is created; the stored value is kept then.
        if (_switchOnOff != null) {
            SettingsHelper.getSettingsReminder().setReminderEnable(_switchOnOff.isChecked());
        }
        // The reminder type was already set in the change listener, and here it is written again
        // from the list's current value. The snooze value is stored only through this path.
        SettingsHelper.getSettingsReminder().setReminderType(Common.EReminderType.fromInt(Integer.parseInt(_listReminders.getValue())));
        SettingsHelper.getSettingsReminder().setSnoozeTime(Common.ESnoozeTime.fromInt(Integer.parseInt(_listSnooze.getValue())));

        // Everything set earlier on the settings object, including the times and days, is
        // persisted here.
        SettingsHelper.getSettingsReminder().save();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference.getKey().compareTo(_btnResetToDefaults.getKey()) == 0) {

            resetToDefaultClick();
            return true;
        }

        return false;
    }

    private void resetToDefaultClick() {
        // The defaults live only in memory until saveSettings runs on pause. Reloading refreshes
        // every control, summary and enabled state to match them.
        SettingsHelper.getSettingsReminder().resetToDefault();

        loadSettings();
    }
}
