/*
 * Holds user playback, presentation and account settings in memory, filled from SharedPreferences
 * by load. Setters work in three ways: most only change memory and rely on a later save; the
 * profile, content mode and folder setters write their own key at once when asked; and the account
 * setters for hash, email, affiliate, id, name and manager flag always write their key at once
 * through the base save. save writes the playback and display fields in one applied edit but no
 * account key, so those persist only through their setters.
 */
package com.zallerex.littlereader.settings;

import android.content.SharedPreferences;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.help_classes.EPresentationFramesTransitionEffect;
import com.zallerex.littlereader.help_classes.EPresentationSwipeType;

public class SettingsUser extends SettingsBase {

	// #region Properties

	private int _transitionEffect;
	private boolean _playbackPointerHide;
	private int _pointerSetting;
	private int _playbackAutoforwardAlways;
	private boolean _isHardExit;
	private boolean _transitionTapToSwipe;
	private int _transitionSpeedMultiplier;
	private int _autoForwardDelay;
	private int _transitionSwipeType;
	private int _profileId;
	private int _contentModePlayback;
	private int _folderCategoriesId;
	public boolean _isNotShowTapToContinue;
	private boolean _isSkipHome;
	private int _language;
	private String _userHash;
	private String _userEmail;
	private String _userAffiliate;
	private String _userId;
	private String _userName;
	private Common.EReminderType _reminder;
	private boolean _isManagerAccountInit;

	// #endregion

	// #region Constants

	private static final String UserHash = "suuh";
	private final static String CSTransitionEffect = "sucste";
	private final static String CSPointerHide = "sucsph";
	private final static String CSAutoforwardAlways = "sucsaa";
	private final static String CSTransitionTapToSwipe = "sucsttts";
	private final static String CSTransitionSpeedMultiplier = "sucstsm";
	private final static String CSAutoForwardDelay = "suafdelay";
	private final static String CSIsHardExit = "suhardexit";
	private static final String CSTransitionSwipeType = "sucstst";
	private static final String CSProfileId = "sucsprof";
	private static final String CSContentModePlayback = "sucscmp";
	private static final String CurrentFolderForCategories = "sucfi";
	private static final String CSSkipHome = "sucssh";
	private static final String CSLanguage = "language";
	private static final String CSIsNotShowTapToContinue = "suscinsttc";
	private static final String UserName = "suun";
	private static final String UserEmail = "suue";
	private static final String UserId = "suui";
	private static final String ManagerAccountInit = "sumai";
	private static final String UserAffiliate = "suua";
	private static final String CSPointerSetting = "sucsps";

	// #endregion

	// #region Constructor

	public SettingsUser(SharedPreferences preferences) {
		// Until load runs, ints read 0, flags false and strings null rather than empty.
		super(preferences);
	}

	// #endregion

	// #region Getters & Setters
	public int getTransitionEffect() {
		return _transitionEffect;
	}

	/**
	 * Like most setters here, this only changes memory; the value is kept only when save runs.
	 */
	public void setTransitionEffect(int transitionEffect) {
		this._transitionEffect = transitionEffect;
	}

	public boolean isPlaybackPointerHide() {
		return _playbackPointerHide;
	}

	public void setPlaybackPointerHide(boolean playbackPointerHide) {
		this._playbackPointerHide = playbackPointerHide;
	}

	public int getPointerSetting() {
		return _pointerSetting;
	}

	public void setPointerSetting(int pointerSetting) {
		this._pointerSetting = pointerSetting;
	}

	public int getPlaybackAutoforwardAlways() {
		return _playbackAutoforwardAlways;
	}

	public void setPlaybackAutoforwardAlways(int playbackAutoforwardAlways) {
		this._playbackAutoforwardAlways = playbackAutoforwardAlways;
	}

	public boolean isHardExit() {
		return _isHardExit;
	}

	public void setHardExit(boolean isHardExit) {
		this._isHardExit = isHardExit;
	}

	public boolean isTransitionTapToSwipe() {
		return _transitionTapToSwipe;
	}

	public void setTransitionTapToSwipe(boolean transitionTapToSwipe) {
		this._transitionTapToSwipe = transitionTapToSwipe;
	}

	public int getTransitionSpeedMultiplier() {
		return _transitionSpeedMultiplier;
	}

	public void setTransitionSpeedMultiplier(int transitionSpeedMultiplier) {
		this._transitionSpeedMultiplier = transitionSpeedMultiplier;
	}

	public int getAutoForwardDelay() {
		return _autoForwardDelay;
	}

	public void setAutoForwardDelay(int autoForwardDelay) {
		this._autoForwardDelay = autoForwardDelay;
	}

	public int getTransitionSwipeType() {
		return _transitionSwipeType;
	}

	public void setTransitionSwipeType(int transitionSwipeType) {
		this._transitionSwipeType = transitionSwipeType;
	}

	/**
	 * With isNeedToSave, the int is boxed to Integer, so the base save takes its putInt branch and
	 * applies this one key at once; otherwise the value waits for save.
	 */
	public void setProfileId(int profileId, boolean isNeedToSave) {
		this._profileId = profileId;
		if (isNeedToSave)
			save(CSProfileId, profileId);
	}

	public int getProfileId() {
		return _profileId;
	}

	public int getContentModePlayback() {
		return _contentModePlayback;
	}

	/**
	 * Same pattern as setProfileId: true writes just this key now, false leaves it for save.
	 */
	public void setContentModePlayback(int contentModePlayback, boolean isNeedToSave) {
		this._contentModePlayback = contentModePlayback;
		if (isNeedToSave) {
			save(CSContentModePlayback, _contentModePlayback);
		}
	}

	public int getFolderCategoriesId() {
		return _folderCategoriesId;
	}

	/**
	 * As above, with isNeedToSave false the folder id stays in memory until save.
	 */
	public void setFolderCategoriesId(int folderCategoriesId, boolean isNeedToSave) {
		this._folderCategoriesId = folderCategoriesId;
		if (isNeedToSave) {
			save(CurrentFolderForCategories, _folderCategoriesId);
		}
	}

	public String getUserHash() {
		return _userHash;
	}

	/**
	 * Written at once; a null hash would throw in the base save, which calls getClass on its
	 * value.
	 */
	public void setUserHash(String userHash) {
		this._userHash = userHash;
		save(UserHash, userHash);
	}

	public String getUserEmail() {
		return _userEmail;
	}

	/**
	 * Account setters like this one persist their key immediately, and save never writes these
	 * keys, so these setters are the only path to storage in this class.
	 */
	public void setUserEmail(String userEmail) {
		this._userEmail = userEmail;
		save(UserEmail, _userEmail);
	}

	public void setUserAffiliate(String userAffiliate) {
		this._userAffiliate = userAffiliate;
		save(UserAffiliate, _userAffiliate);
	}

	public String getUserAffiliate() {
		return _userAffiliate;
	}

	public void setUserId(String userId) {
		this._userId = userId;
		save(UserId, _userId);
	}

	public String getUserId() {
		return _userId;
	}

	public void setUserName(String userName) {
		this._userName = userName;
		save(UserName, _userName);
	}

	public String getUserName() {
		return _userName;
	}

	public boolean isManagerAccountInit() {
		return _isManagerAccountInit;
	}

	public void setManagerAccountInit(boolean isManagerAccountInit) {
		this._isManagerAccountInit = isManagerAccountInit;
		// The boolean is boxed, so the base save stores it through putBoolean right away.
		save(ManagerAccountInit, _isManagerAccountInit);
	}

	public boolean isNotShowTapToContinue() {
		return _isNotShowTapToContinue;
	}

	public void setNotShowTapToContinue(boolean isNotShowTapToContinue) {
		this._isNotShowTapToContinue = isNotShowTapToContinue;
	}

	/**
	 * Same effect as setSkipHome; either way the flag is stored only when save runs.
	 */
	public void setIsSkipHome(boolean isSkip) {
		this._isSkipHome = isSkip;
	}

	public boolean isSkipHome() {
		return _isSkipHome;
	}

	public void setSkipHome(boolean skip) {
		this._isSkipHome = skip;
	}

	public int getLanguage() {
		return _language;
	}

	public void setLanguage(int language) {
		this._language = language;
	}

	// #endregion

	// #region SettingsBase impl.

	@Override
	public void load() {

		// Without a stored effect, the swipe transition value is used.
		_transitionEffect = _preferences.getInt(CSTransitionEffect,
				EPresentationFramesTransitionEffect.EPresentationFramesTransitionEffectSwipe.value);
		_playbackPointerHide = _preferences.getBoolean(CSPointerHide, false);
		// The auto-forward and pointer settings are kept as plain ints and read as the DEFAULT
		// value of their enum when unset.
		_playbackAutoforwardAlways = _preferences.getInt(CSAutoforwardAlways,
				Common.EAutoforwardSettingsType.DEFAULT.value);
		_pointerSetting = _preferences.getInt(CSPointerSetting,
				Common.EPointerSettingsType.DEFAULT.value);

		_transitionTapToSwipe = _preferences.getBoolean(CSTransitionTapToSwipe, false);
		_isSkipHome = _preferences.getBoolean(CSSkipHome, false);
		// Speed multiplier and auto-forward delay both read 350 when unset.
		_transitionSpeedMultiplier = _preferences.getInt(CSTransitionSpeedMultiplier, 350);
		_autoForwardDelay = _preferences.getInt(CSAutoForwardDelay, 350);

		// Swipe type defaults to the one-finger value; like the effect, it is a raw int with no
		// range check here.
		_transitionSwipeType = _preferences.getInt(CSTransitionSwipeType,
				EPresentationSwipeType.EPresentationSwipeTypeOneFinger.value);
		// A fresh store reads -1 for the profile and folder ids, unlike the 0 default of the other
		// ints.
		_profileId = _preferences.getInt(CSProfileId, -1);
		_contentModePlayback = _preferences.getInt(CSContentModePlayback, 0);
		_folderCategoriesId = _preferences.getInt(CurrentFolderForCategories, -1);
		// After load, account strings are empty rather than null when never stored.
		_userHash = _preferences.getString(UserHash, "");
		_userEmail = _preferences.getString(UserEmail, "");
		_userAffiliate = _preferences.getString(UserAffiliate, "");
		_userId = _preferences.getString(UserId, "");
		_userName = _preferences.getString(UserName, "");
		_isManagerAccountInit = _preferences.getBoolean(ManagerAccountInit, false);
		_isNotShowTapToContinue = _preferences.getBoolean(CSIsNotShowTapToContinue, false);
		// Language reads 0 when unset; it is written by save, not by its setter.
		_language = _preferences.getInt(CSLanguage, 0);
		_isHardExit = _preferences.getBoolean(CSIsHardExit, false);

	}

	@Override
	public void save() {
		// Collects the playback and display fields, including profile, content mode and folder, in
		// one editor applied in the background; account keys are left to their own setters.
		final SharedPreferences.Editor editor = _preferences.edit();
		editor.putInt(CSTransitionEffect, _transitionEffect);
		editor.putBoolean(CSPointerHide, _playbackPointerHide);
		editor.putInt(CSAutoforwardAlways, _playbackAutoforwardAlways);
		editor.putBoolean(CSTransitionTapToSwipe, _transitionTapToSwipe);
		editor.putInt(CSTransitionSpeedMultiplier, _transitionSpeedMultiplier);
		editor.putInt(CSPointerSetting, _pointerSetting);
		editor.putInt(CSTransitionSwipeType, _transitionSwipeType);
		editor.putInt(CSProfileId, _profileId);
		editor.putInt(CSAutoForwardDelay, _autoForwardDelay);
		editor.putInt(CSContentModePlayback, _contentModePlayback);
		editor.putInt(CurrentFolderForCategories, _folderCategoriesId);
		editor.putBoolean(CSSkipHome, _isSkipHome);
		editor.putBoolean(CSIsNotShowTapToContinue, _isNotShowTapToContinue);
		editor.putInt(CSLanguage, _language);
		editor.putBoolean(CSIsHardExit, _isHardExit);
		editor.apply();

	}

	// #endregion

}
