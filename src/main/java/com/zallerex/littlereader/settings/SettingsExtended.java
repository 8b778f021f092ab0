/*
 * Keeps display, admin and server settings in memory, read from SharedPreferences by load and
 * written back by save. Callers change fields through the setters and must call save to persist
 * them; until then only the in-memory copies change. The forced version is the exception: its
 * setter writes that key at once through the base save. The server URL is read in load but has no
 * setter, and save leaves its key alone, so this class only ever reads it.
 */
package com.zallerex.littlereader.settings;

import android.content.SharedPreferences;

import com.zallerex.littlereader.help_classes.SettingsCommon;

public class SettingsExtended extends SettingsBase {

	// #region Properties

	private boolean _extSetShowTopNavBar;
	private boolean _extSetShowBottomToolbar;
	private boolean _extSetShowStatusBar;

	private boolean _extSetUseBataApi;
	private boolean _extUseAdminSettings;
	private boolean _extSetDisableRestoreFunction;
	private int _extSetAdminChannel;
	private String _extSetUrl;
	private String _extServerUrl;
	private int _extWebLocation;
	private int _extDeviceType;
	private String _forceVersion;
	final public static String ExtDeviceType = "device_type";
	final public static String ExtForceVersion = "force_version";

	private int _extAppVersionIndex;
	final public static String ExtAppVersionIndex = "ExtAppVersionIndex";

	// #endregion

	// #region Ext Settings Constants

	public final static String ExtSetShowTopNavBar = "esstnb";
	/**
	 * Each key is paired with one field; load and save must use the same key for a value to
	 * survive a restart.
	 */
	final public static String ExtSetShowBottomToolbar = "essbtb";
	final public static String ExtSetShowStatusBar = "esssb";

	final public static String ExtSetUseBataApi = "esuba";
	final public static String ExtSetDisableRestoreFunction = "esdrf";
	final public static String ExtSetAdminChannel = "esac";
	final public static String ExtUseAdminMode = "eseuam";
	final public static String ExtSetUrl = "esu";
	/** Base URL (scheme, host, port) of the server that answers the app's requests; empty keeps the URLs as they are. */
	final public static String ExtServerUrl = "esurl";
	public final static String ExtSetStoreTest = "esesst";
	public final static String ExtWebLocation = "ewl";

	// #endregion

	// #region Constructor

	public SettingsExtended(SharedPreferences preferences) {
		// Until load runs, booleans read false, ints 0 and strings null.
		super(preferences);
	}

	// #endregion

	// #region Getters & Setters

	public boolean isExtSetShowTopNavBar() {
		return _extSetShowTopNavBar;
	}

	/**
	 * Setters like this one change memory only; the new value is lost unless save runs.
	 */
	public void setExtSetShowTopNavBar(boolean extSetShowTopNavBar) {
		this._extSetShowTopNavBar = extSetShowTopNavBar;
	}

	public boolean isExtSetShowBottomToolbar() {
		return _extSetShowBottomToolbar;
	}

	public void setExtSetShowBottomToolbar(boolean extSetShowBottomToolbar) {
		this._extSetShowBottomToolbar = extSetShowBottomToolbar;
	}

	public boolean isExtSetShowStatusBar() {
		return _extSetShowStatusBar;
	}

	public void setExtSetShowStatusBar(boolean extSetShowStatusBar) {
		this._extSetShowStatusBar = extSetShowStatusBar;
	}

	public boolean isExtSetUseBataApi() {
		return _extSetUseBataApi;
	}

	public void setExtSetUseBataApi(boolean extSetUseBataApi) {
		this._extSetUseBataApi = extSetUseBataApi;
	}

	public boolean isExtSetDisableRestoreFunction() {
		return _extSetDisableRestoreFunction;
	}

	public void setExtSetDisableRestoreFunction(boolean extSetDisableRestoreFunction) {
		this._extSetDisableRestoreFunction = extSetDisableRestoreFunction;
	}

	public int getExtSetAdminChannel() {
		return _extSetAdminChannel;
	}

	public void setExtSetAdminChannel(int extSetAdminChannel) {
		this._extSetAdminChannel = extSetAdminChannel;
	}

	public String getExtSetUrl() {
		return _extSetUrl;
	}

	public void setExtSetUrl(String extSetUrl) {
		this._extSetUrl = extSetUrl;
	}

	/**
	 * Holds whatever load last read, or null if load has not run.
	 */
	public String getExtServerUrl() {
		return _extServerUrl;
	}

	public boolean isExtUseAdminSettings() {
		return _extUseAdminSettings;
	}

	public void setExtUseAdminSettings(boolean extUseAdminSettings) {
		this._extUseAdminSettings = extUseAdminSettings;
	}

	public int get_extWebLocation() {
		return _extWebLocation;
	}

	public void set_extWebLocation(int _extWebLocation) {
		this._extWebLocation = _extWebLocation;
	}

	public int getExtDeviceType() {
		return _extDeviceType;
	}

	public void setExtDeviceType(int extDeviceType) {
		this._extDeviceType = extDeviceType;
	}

	public String getForceVersion() {
		return _forceVersion;
	}

	public void setForceVersion(String forceVersion) {
		this._forceVersion = forceVersion;
		// Saved at once with apply, so save need not run for this field; a null value would throw
		// in the base save, which calls getClass on it.
		save(ExtForceVersion, _forceVersion);
	}

	public int getExtAppVersionIndex() {
		return _extAppVersionIndex;
	}

	public void setExtAppVersionIndex(int extAppVersionIndex) {
		this._extAppVersionIndex = extAppVersionIndex;
	}

	// #endregion

	// #region SettingsBase impl

	@Override
	public void load() {
		// Each read falls back to its default when the key is missing, so a fresh store gives
		// false for every flag here.
		_extSetShowTopNavBar = _preferences.getBoolean(ExtSetShowTopNavBar, false);
		_extSetShowBottomToolbar = _preferences.getBoolean(ExtSetShowBottomToolbar, false);
		_extSetShowStatusBar = _preferences.getBoolean(ExtSetShowStatusBar, false);

		_extSetUseBataApi = _preferences.getBoolean(ExtSetUseBataApi, false);
		_extUseAdminSettings = _preferences.getBoolean(ExtUseAdminMode, false);
		_extSetDisableRestoreFunction = _preferences.getBoolean(ExtSetDisableRestoreFunction, false);
		// Without a stored channel, the None value of the admin channel enum is used.
		_extSetAdminChannel = _preferences.getInt(ExtSetAdminChannel,
				SettingsCommon.EUserDefaultsAdminChannel.None.value);
		_extSetUrl = _preferences.getString(ExtSetUrl,
				"https://files.example/web.zip");
		// Empty by default; nothing in this class writes this key.
		_extServerUrl = _preferences.getString(ExtServerUrl, "");

		// Web location, device type and version index read 0 when never stored.
		_extWebLocation = _preferences.getInt(ExtWebLocation, 0);
		_extDeviceType = _preferences.getInt(ExtDeviceType, 0);
		// Reads empty when unset; in this class it changes only through setForceVersion.
		_forceVersion = _preferences.getString(ExtForceVersion, "");
		_extAppVersionIndex = _preferences.getInt(ExtAppVersionIndex, 0);

	}

	@Override
	public void save() {
		// One editor collects every field except the server URL and forced version, and apply
		// writes them together in the background.
		final SharedPreferences.Editor editor = _preferences.edit();
		editor.putBoolean(ExtSetShowTopNavBar, _extSetShowTopNavBar);
		editor.putBoolean(ExtSetShowBottomToolbar, _extSetShowBottomToolbar);
		editor.putBoolean(ExtSetShowStatusBar, _extSetShowStatusBar);

		editor.putBoolean(ExtSetUseBataApi, _extSetUseBataApi);
		editor.putBoolean(ExtSetDisableRestoreFunction, _extSetDisableRestoreFunction);
		editor.putBoolean(ExtUseAdminMode, _extUseAdminSettings);
		editor.putInt(ExtSetAdminChannel, _extSetAdminChannel);
		editor.putInt(ExtWebLocation, _extWebLocation);
		editor.putString(ExtSetUrl, _extSetUrl);
		editor.putInt(ExtDeviceType, _extDeviceType);
		editor.putInt(ExtAppVersionIndex, _extAppVersionIndex);
		editor.apply();

	}

	// #endregion

}
