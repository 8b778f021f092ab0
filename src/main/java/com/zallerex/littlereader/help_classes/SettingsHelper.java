/*
 * Gives static access to five groups of settings, all backed by the same private SharedPreferences
 * file "LRT_PrefSettings". A lazily created singleton holds the context and one instance of each
 * group. Each getter builds its group on first use, calls load so it reads the stored values, and
 * then caches and returns that same object on later calls. setContext must be called before the
 * first getter, because building a group needs the preferences obtained through the context.
 */
package com.zallerex.littlereader.help_classes;

import android.content.Context;
import android.content.SharedPreferences;

import com.zallerex.littlereader.settings.SettingsExtended;
import com.zallerex.littlereader.settings.SettingsProgrammer;
import com.zallerex.littlereader.settings.SettingsReminder;
import com.zallerex.littlereader.settings.SettingsUser;
import com.zallerex.littlereader.settings.SettingsUtils;

/**
 * Вспомогательный класс, дающий доступ к группам настроек,
 * хранящимся в SharedPreferences
 */
public class SettingsHelper {
	private static SettingsHelper _instance;	
	
	public static SettingsHelper get_instance()
	{
		if (_instance == null)
			_instance = new SettingsHelper();
		
		return _instance;
	}
	
	public static void setContext(Context context)
	{
		// Only replaces the stored context. Groups that are already cached keep the preferences
		// they were built with.
		get_instance()._context = context;
	}
	
	private Context _context;
	private static final String TPrefSettName = "LRT_PrefSettings";
	private SettingsUser _settingsUser;         
	private SettingsReminder _settingsReminder;    
	private SettingsExtended _settingsExtended;    
	private SettingsProgrammer _settingsProgrammer; 
	private SettingsUtils _settingsUtils;
	
	private SharedPreferences get_Preferences()
	{
		// The file is fetched on each call, but only while a group is first built.
		return _context.getSharedPreferences(TPrefSettName /* String name */, Context.MODE_PRIVATE);
	}
	
	public static SettingsUser getSettingsUser()
	{
		// load runs once, at creation. Later reads return the cached object without reloading from
		// preferences.
		if (get_instance()._settingsUser == null)
		{
			get_instance()._settingsUser = new SettingsUser(get_instance().get_Preferences());
			get_instance()._settingsUser.load();
		}
		
		return get_instance()._settingsUser;
	}
	
	public static SettingsReminder getSettingsReminder()
	{
		if (get_instance()._settingsReminder == null)
		{
			get_instance()._settingsReminder = new SettingsReminder(get_instance().get_Preferences());
			get_instance()._settingsReminder.load();
		}
		
		return get_instance()._settingsReminder;
	}
	
	public static SettingsExtended getSettingsExtended()
	{
		if (get_instance()._settingsExtended == null)
		{
			get_instance()._settingsExtended = new SettingsExtended(get_instance().get_Preferences());
			get_instance()._settingsExtended.load();
		}
		
		return get_instance()._settingsExtended;
	}
	
	public static SettingsProgrammer getSettingsProgrammer()
	{
		if (get_instance()._settingsProgrammer == null)
		{
			get_instance()._settingsProgrammer = new SettingsProgrammer(get_instance().get_Preferences());
			get_instance()._settingsProgrammer.load();
		}
		
		return get_instance()._settingsProgrammer;
	}	
	
	public static SettingsUtils getSettingsUtils()
	{
		if (get_instance()._settingsUtils == null)
		{
			get_instance()._settingsUtils = new SettingsUtils(get_instance().get_Preferences());
			get_instance()._settingsUtils.load();
		}
		
		return get_instance()._settingsUtils;
	}
	
	
	
}
