/*
 * Creates play controls by key type and caches them, one per key. getControlByKey builds a control
 * on first request through the subclass's newControlByKey and gives it the settings last stored by
 * addSettings. prepare only reaches controls already built this way.
 */
package com.zallerex.littlereader.presentation_module.common;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public abstract class PlaybackModule
{
	private Map<String, PlayControl> _controls = new HashMap<String, PlayControl>();
	
	private PresentationSettings _settings;
	
	public abstract PlayControl newControlByKey(String key, Context context);
	
	/**
	 * Looks the control up by the item's key type. If no control for that key has been built yet,
	 * the item is ignored rather than creating one.
	 */
	public void prepare(PlayItem item, boolean isNeedAdjust)
	{
		PlayControl control = _controls.get(item.getKeyType());
		
		if (control != null)
		{
			control.prepareWithPlayItem(item, isNeedAdjust);
		}
	}
	
	/**
	 * Builds, configures and caches a control the first time a key is requested, and returns the
	 * cached one after that. newControlByKey must not return null, because the result is used
	 * right away. Settings are handed over only at creation, so addSettings called later does not
	 * reach controls that already exist.
	 */
	public PlayControl getControlByKey(String key, Context context)
	{
		PlayControl control = _controls.get(key);
		
		if (control == null)
		{
			control = newControlByKey(key, context);
			control.initializeFromSettings(_settings);
			_controls.put(key, control);
		}
		
		return control;
	}
	
	public void addSettings(PresentationSettings settings)
	{
		if (_settings != settings)
		{
			_settings = settings;
		}
	}
}
