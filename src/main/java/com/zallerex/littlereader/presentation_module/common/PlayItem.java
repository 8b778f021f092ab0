/*
 * Describes one entry of the play queue: the key type of the control that plays it, the id of its
 * preset, where it sits in the queue, and how it starts. getParameters and setParameters turn its
 * state into a string map and back using the T-prefixed keys. The preset is not part of that map;
 * getPreset loads it lazily from _valueId.
 */
package com.zallerex.littlereader.presentation_module.common;

import com.zallerex.littlereader.data_access_layer.ProviderPreset;
import com.zallerex.littlereader.entities.interfaces.IPreset;
import com.zallerex.littlereader.help_classes.EPlayDirection;
import com.zallerex.littlereader.presentation_module.PresentationInfo.EPlayMode;

import java.util.HashMap;

public class PlayItem
{
	private static final String TKeyType = "KeyType";
	private static final String TValueId = "ValueId";
	private static final String TStartDirection = "StartDirection";
	private static final String TInfo = "Info";
	private static final String TIsSkip = "IsSkip";
	private static final String TIsFirst = "IsFirst";
	private static final String TIsLast = "IsLast";
	private static final String TIndex = "Index";
	private static final String TTotal = "Total";
	private static final String TPlayMode = "PlayMode";
			
	private int _valueId;
	private String _keyType;
	private IPreset _preset;
	private EPlayDirection _startDirection;
	private int _info;
	private boolean _isSkip;
	private boolean _isFirst;
	private boolean _isLast;
	private int _index;
	private int _total;
	/**
	 * Defaults to DEFAULT, so an item that was never given a mode still serializes with a valid
	 * code.
	 */
	private EPlayMode _playMode = EPlayMode.DEFAULT;
	/**
	 * Not included in getParameters or setParameters, so it is lost when an item goes through the
	 * string map.
	 */
	private boolean _isAllowTitle;
	
	public PlayItem() {}
	
	public PlayItem(String keyType, int valueId)
	{
		_keyType = keyType;
		_valueId = valueId;
	}
	
	
	public void setPlayMode(EPlayMode playMode)
	{
		_playMode = playMode;		
	}
	
	public EPlayMode getPlayMode() { return _playMode; }
	
	/**
	 * On first use, loads the preset by _valueId through a new ProviderPreset and caches it. Later
	 * calls return the cached object until setValue replaces it.
	 */
	public IPreset getPreset()
	{
		if (_preset == null)
		{
			_preset = (IPreset)new ProviderPreset().getById(_valueId, false);
		}
		
		return _preset;
	}

	public boolean isSkip()
	{
		return _isSkip;
	}
	
	public String getKeyType()
	{
		return _keyType;
	}
	
	public void setInfo(int info)
	{
		_info = info;
	}
	
	/**
	 * Derived from the position given to setIndex; with index 0 the result is true.
	 */
	public boolean isFirst()
	{
		return _index == 0;
	}
	
	/**
	 * Derived from setIndex: for index 4 and total 5, 4 == 5 - 1, so the result is true. With
	 * total 0, no index of 0 or more matches.
	 */
	public boolean isLast()
	{
		return _index == _total - 1;
	}
	
	public int getValueId()
	{
		return _valueId;
	}
	
	public EPlayDirection getStartDirection()
	{			
		return _startDirection;
	}
	
	public void setStartDirection(EPlayDirection value)
	{
		_startDirection = value;
	}
	
	/**
	 * Replaces the cached preset, so getPreset returns this object and does not reload by id.
	 * Passing null makes the next getPreset load again.
	 */
	public void setValue(IPreset preset)
	{
		if (_preset != preset)
		{
			_preset = preset;
		}
	}
	
	public void setIndex(int index, int total)
	{
		_index = index;
		_total = total;
	}
	
	/**
	 * Reverses getParameters. A missing numeric key makes parseInt throw NumberFormatException,
	 * and a missing flag key parses as false. Direction and play mode are rebuilt from their codes
	 * through fromInt, and the preset cache is not cleared.
	 */
	public void setParameters(HashMap<String, String> parameterStrings)
	{
		_keyType = parameterStrings.get(TKeyType);
		_valueId = Integer.parseInt(parameterStrings.get(TValueId));
		_startDirection = EPlayDirection.fromInt(Integer.parseInt(parameterStrings.get(TStartDirection)));
		_info = Integer.parseInt(parameterStrings.get(TInfo));
		_isSkip = Boolean.parseBoolean(parameterStrings.get(TIsSkip));
		_isFirst = Boolean.parseBoolean(parameterStrings.get(TIsFirst));
		_isLast = Boolean.parseBoolean(parameterStrings.get(TIsLast));
		_index = Integer.parseInt(parameterStrings.get(TIndex));
		_total = Integer.parseInt(parameterStrings.get(TTotal));
		_playMode = EPlayMode.fromInt(Integer.parseInt(parameterStrings.get(TPlayMode)));
	}
	
	/**
	 * Each value is written as a string: numbers as decimals, flags as "true" or "false", and
	 * direction and play mode as their .value codes. _startDirection must be set first, because
	 * its code is read directly.
	 */
	public HashMap<String, String> getParameters()
	{
		HashMap<String, String> parameterStrings = new HashMap<String, String>();
		
		parameterStrings.put(TKeyType, _keyType);
		parameterStrings.put(TValueId, String.valueOf(_valueId));
		parameterStrings.put(TStartDirection, String.valueOf(_startDirection.value));
		parameterStrings.put(TInfo, String.valueOf(_info));
		parameterStrings.put(TIsSkip, String.valueOf(_isSkip));
		parameterStrings.put(TIsFirst, String.valueOf(_isFirst));
		parameterStrings.put(TIsLast, String.valueOf(_isLast));
		parameterStrings.put(TIndex, String.valueOf(_index));
		parameterStrings.put(TTotal, String.valueOf(_total));
		parameterStrings.put(TPlayMode, String.valueOf(_playMode.value));
		
		return parameterStrings;
	}
	
	
	public boolean isAllowTitle() {
		return _isAllowTitle;
	}
	
	public void setAllowTitle(boolean _isAllowTitle) {
		this._isAllowTitle = _isAllowTitle;
	}
}
