/*
 * Gives every settings group one shared SharedPreferences store: subclasses read all their fields
 * in load and write them in save, while the generic save writes a single key right away.
 */
package com.zallerex.littlereader.settings;

import android.content.SharedPreferences;

public abstract class SettingsBase {
	protected final SharedPreferences _preferences;

	protected SettingsBase(final SharedPreferences preferences) {
		this._preferences = preferences;
	}

	// #region Methods

	public abstract void load();

	public abstract void save();

	public <T> void save(final String key, final T value) {
		save(key, value, true);
	}

	@SuppressWarnings("unchecked")
	public <T> void save(final String key, final T value, boolean isApply) {

		// The value must not be null, because its runtime class chooses the put call below.
		final Class<T> classValue = (Class<T>) value.getClass();

		final SharedPreferences.Editor editor = _preferences.edit();

		// Only String, Integer and Boolean values are stored
		if ((classValue == String.class))
			editor.putString(key, (String) value);
		else if (classValue == Integer.class)
			editor.putInt(key, (Integer) value);
		else if (classValue == Boolean.class)
			editor.putBoolean(key, (Boolean) value);

		// apply writes to disk in the background; commit writes before it returns.
		if (isApply)
			editor.apply();
		else
			editor.commit();
	}

	// #endregion

}
