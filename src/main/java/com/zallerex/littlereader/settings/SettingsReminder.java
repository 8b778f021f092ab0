/*
 * Keeps reminder settings in memory, backed by SharedPreferences: a type, a set of days, a snooze
 * time, two session times and two flags. load converts stored ints back to enums and fills
 * defaults for missing keys. The two flags are written synchronously by their own setters, while
 * save writes the other five values in one applied edit. resetToDefault restores days, snooze and
 * both times and saves them.
 */
package com.zallerex.littlereader.settings;

import android.content.SharedPreferences;

import com.zallerex.littlereader.entities.helpers.Common;

import java.util.EnumSet;

public class SettingsReminder extends SettingsBase {

	// #region Properties
	// #region Reminder spec

	private boolean _isCurriculumEsixt;
	private Common.EReminderType _reminderType;
	/**
	 * Kept by reference as passed to setDays, so later changes to the caller's set show here; save
	 * turns it back into an int through getDaysValue.
	 */
	private EnumSet<Common.EDays> _days;

	// #endregion
	// #region Specs mechanism2

	private boolean _isReminderEnable;
	private Common.ESnoozeTime _snoozeTime;
	private String _reminder1_time;
	private String _reminder2_time;

	// #endregion

	private final int DEFAULT_DAYS;
	private final String DEFAULT_SESSION1_TIME;
	private final String DEFAULT_SESSION2_TIME;

	// #endregion

	// #region Constants

	// #region Reminder spec

	private static final String TIsExistCurriculum = "is_curriculum_exist";
	private static final String TReminderType = "reminder_type";
	private static final String TDays = "days";

	// #endregion

	// #region Specs mechanism2

	private static final String TReminderEnable = "reminder_enable";
	private static final String TSnoozeTime = "snooze_time";
	private static final String TReminder1Time = "reminder1_time";
	private static final String TReminder2Time = "reminder2_time";

	// #endregion

	// #endregion

	// #region Getters & Setters
	// #region Specs mechanism2

	public Common.ESnoozeTime getSnoozeTime() {
		return _snoozeTime;
	}

	public void setSnoozeTime(Common.ESnoozeTime snoozeTime) {
		this._snoozeTime = snoozeTime;
	}

	public boolean isReminderEnable() {
		return _isReminderEnable;
	}

	public void setReminderEnable(boolean isReminderEnable) {
		this._isReminderEnable = isReminderEnable;
		// Written at once with commit, which blocks until stored; save does not write this flag.
		save(TReminderEnable, _isReminderEnable, false);
	}

	// #endregion

	// #region Saved Reminder

	public EnumSet<Common.EDays> getDays() {
		return _days;
	}

	public void setDays(EnumSet<Common.EDays> days) {
		this._days = days;
	}

	public Common.EReminderType getReminderType() {
		return _reminderType;
	}

	public void setReminderType(Common.EReminderType reminderType) {
		this._reminderType = reminderType;
	}

	public String getReminder1_time() {
		return _reminder1_time;
	}

	public void setReminder1_time(String reminder1_time) {
		this._reminder1_time = reminder1_time;
	}

	public String getReminder2_time() {
		return _reminder2_time;
	}

	public void setReminder2_time(String reminder2_time) {
		this._reminder2_time = reminder2_time;
	}

	public boolean isCurriculumExist() {
		return _isCurriculumEsixt;
	}

	public void setCurriculumExist(boolean curriculumExist) {
		this._isCurriculumEsixt = curriculumExist;
		// Like the enable flag, stored synchronously here and left out of save.
		save(TIsExistCurriculum, _isCurriculumEsixt, false);
	}

	// #endregion
	// #endregion

	// #region Constructor

	public SettingsReminder(SharedPreferences preferences) {
		super(preferences);
		DEFAULT_DAYS = 31;
		DEFAULT_SESSION1_TIME = "10:00";
		DEFAULT_SESSION2_TIME = "18:00";
	}

	// #endregion

	// #region SettingsBase impl.

	@Override
	public void load() {
		_isCurriculumEsixt = _preferences.getBoolean(TIsExistCurriculum, false);
		// The stored int goes back to an enum through fromInt, with ONCE_ALARM's value as the
		// default.
		_reminderType = Common.EReminderType.fromInt(_preferences.getInt(TReminderType,
				Common.EReminderType.ONCE_ALARM.value));
		_days = Common.EDays.fromInt(_preferences.getInt(TDays, DEFAULT_DAYS));

		// mechanism2
		_isReminderEnable = _preferences.getBoolean(TReminderEnable, false);
		_snoozeTime = Common.ESnoozeTime.fromInt(_preferences.getInt(TSnoozeTime, Common.ESnoozeTime.MINS30.value));
		_reminder1_time = _preferences.getString(TReminder1Time, DEFAULT_SESSION1_TIME);
		_reminder2_time = _preferences.getString(TReminder2Time, DEFAULT_SESSION2_TIME);

	}

	// #region Reminder mechanism1

	@Override
	public void save() {
		// If neither load nor the setters have filled the type and snooze fields, reading their
		// value below throws, since both start null.
		final SharedPreferences.Editor editor = _preferences.edit();

		// Reminder mechanism1
		editor.putInt(TReminderType, _reminderType.value);
		editor.putInt(TDays, getDaysValue());

		// mechanism2
		editor.putInt(TSnoozeTime, _snoozeTime.value);
		editor.putString(TReminder1Time, _reminder1_time);
		editor.putString(TReminder2Time, _reminder2_time);

		editor.apply();

	}

	/**
	 * A null or empty set stores NONE's flag, so save never hands toInt a null set.
	 */
	private int getDaysValue() {
		if (_days == null || _days.size() == 0)
			return Common.EDays.NONE.flag;
		return Common.EDays.toInt(_days);
	}

	// #endregion

	// #endregion

	/**
	 * Reset reminder to default state.
	 */
	public void resetToDefault() {
		// Reminder type, enable flag and curriculum flag are left as they are; save then writes
		// the reset values together with the rest.
		setDays(Common.EDays.fromInt(31));
		setSnoozeTime(Common.ESnoozeTime.MINS30);
		setReminder1_time(DEFAULT_SESSION1_TIME);
		setReminder2_time(DEFAULT_SESSION2_TIME);
		save();
	}

}
