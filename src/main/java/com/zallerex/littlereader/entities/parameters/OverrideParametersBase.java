/*
 * Common base of the override parameter views: keeps the owning OverriderPreset and turns a
 * setting key into the IPreset storage that preset returns.
 */
package com.zallerex.littlereader.entities.parameters;

import com.zallerex.littlereader.entities.OverriderPreset;
import com.zallerex.littlereader.entities.interfaces.IPreset;

public abstract class OverrideParametersBase{
	private final OverriderPreset _parent;
	final Class<IPreset> _parentClass;
	
	protected OverrideParametersBase(OverriderPreset parent) {
		_parent = parent;
		_parentClass = IPreset.class;
	}

	OverriderPreset getParent(){
		return _parent;
	}

	/**
	 * Every subclass accessor goes through here, once per call.
	 */
	protected IPreset getStorage(String key){
		return getParent().getStorage(_parentClass, key);
	}
}
