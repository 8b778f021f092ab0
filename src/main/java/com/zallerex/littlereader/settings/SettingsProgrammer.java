/*
 * Holds debug-message and noise settings in memory; load fills them from SharedPreferences,
 * falling back to defaults, and save writes all three back in one applied edit.
 */
package com.zallerex.littlereader.settings;

import android.content.SharedPreferences;

public class SettingsProgrammer extends SettingsBase {

	// #region Properties

	private boolean _progSetDebugMessages;
	/**
	 * Reads 50 when no value is stored; the setter accepts any int.
	 */
	private int _noiseSensetivity;
	private boolean _noiseMode;

	// #endregion

	// #region Settings Constants

	public static final String ProgSetDebugMessages = "sppsdm";
	private static final String NoiseSensitivity = "noiseSensitivity";
	private static final String NoiseMode = "noiseMode";

	// #endregion

	// #region Constructor

	public SettingsProgrammer(SharedPreferences preferences) {
		// Fields stay false and 0 until load runs.
		super(preferences);
	}

	// #endregion

	// #region Getters & Setters

	public int getNoiseSensitivity() {
		return _noiseSensetivity;
	}

	public void setNoiseSensitivity(int noiseSensitivity) {
		this._noiseSensetivity = noiseSensitivity;
	}

	public boolean isNoiseMode() {
		return _noiseMode;
	}

	public void setNoiseMode(boolean noiseMode) {
		this._noiseMode = noiseMode;
	}

	public boolean isProgSetDebugMessages() {
		return _progSetDebugMessages;
	}

	public void setProgSetDebugMessages(boolean progSetDebugMessages) {
		this._progSetDebugMessages = progSetDebugMessages;
	}

	// #endregion

	// #region SettingsBase impl.

	@Override
	public void load() {
		// A missing key reads false, so debug messages and noise mode start off on a fresh store.
		_progSetDebugMessages = _preferences.getBoolean(ProgSetDebugMessages, false);
		_noiseMode = _preferences.getBoolean(NoiseMode, false);
		_noiseSensetivity = _preferences.getInt(NoiseSensitivity, 50);

	}

	@Override
	public void save() {
		// Setters only change memory, so nothing is stored until this runs.
		final SharedPreferences.Editor editor = _preferences.edit();
		editor.putBoolean(ProgSetDebugMessages, _progSetDebugMessages);
		editor.putInt(NoiseSensitivity, _noiseSensetivity);
		editor.putBoolean(NoiseMode, _noiseMode);
		editor.apply();

	}

	// #endregion

}
