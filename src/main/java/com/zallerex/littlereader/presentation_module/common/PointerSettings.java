/*
 * Holds the pointer options: whether it is allowed, its type, size, movement, auto delay, colour,
 * direction and media flags. getParameters writes them to a string map under the T-prefixed keys,
 * and setParameters reads that map back. Enum options travel as their .value codes and are
 * restored through each enum's fromInt. The colour travels as the string form of
 * ParametersColor.getParameters and is rebuilt with ParametersColor.create.
 */
package com.zallerex.littlereader.presentation_module.common;

import com.zallerex.littlereader.entities.helpers.Common.ECompatibility;
import com.zallerex.littlereader.entities.helpers.Common.EPointerMovement;
import com.zallerex.littlereader.entities.helpers.Common.EPointerSize;
import com.zallerex.littlereader.entities.helpers.Common.EPointerType;
import com.zallerex.littlereader.entities.parameters.ParametersColor;

import java.util.HashMap;

public class PointerSettings
{
	private static final String TIsAllowed = "IsAllowed";
	private static final String TType = "Type";
	private static final String TPointerSize = "PointerSize";
	private static final String TIsExtraClickForAudio = "IsExtraClickForAudio";
	private static final String TIsAutoStart = "IsAutoStart";
	private static final String TIsShowForMedia = "IsShowForMedia";
	private static final String TMovement = "Movement";
	private static final String TAutoDelay = "AutoDelay";
	/**
	 * The stored key text differs from the constant's name; both getParameters and setParameters
	 * use this constant, so maps they exchange stay consistent.
	 */
	private static final String TColorEntry = "ColotEntity";
	private static final String TIsRightToLeft = "IsRightToLeft";
	
	
	/**
	 * Flags are boxed Boolean, so they are null until set by a setter, the full constructor or
	 * setParameters.
	 */
	private Boolean _isAllowed;
	private EPointerType _type;
	private EPointerSize _size;
	private Boolean _isExtraClickForAudio;
	private Boolean _isAutoStart;
	private Boolean _isShowForMedia;
	private EPointerMovement _movement;
	private int _autoDelay;
	private ParametersColor _colorEntry;
	private Boolean _isRightToLeft;
	
	public Boolean get_isAllowed() { return _isAllowed; }
	public void set_isAllowed(Boolean value) { _isAllowed = value; }

	public EPointerType get_type() { return _type; }
	public void set_type(EPointerType value) { _type = value; }

	public EPointerSize get_size() { return _size; }
	public void set_size(EPointerSize value) { _size = value; }

	public Boolean get_isExtraClickForAudio() { return _isExtraClickForAudio; }
	public void set_isExtraClickForAudio(Boolean value) { _isExtraClickForAudio = value; }

	public Boolean get_isAutoStart() { return _isAutoStart; }
	public void set_isAutoStart(Boolean value) { _isAutoStart = value; }

	public Boolean get_isShowForMedia() { return _isShowForMedia; }
	public void set_isShowForMedia(Boolean value) { _isShowForMedia = value; }

	public EPointerMovement get_movement() { return _movement; }
	public void set_movement(EPointerMovement value) { _movement = value; }

	public int get_autoDelay() { return _autoDelay; }
	public void set_autoDelay(int value) { _autoDelay = value; }

	public ParametersColor get_colorEntry() { return _colorEntry; }
	public void set_colorEntry(ParametersColor value) { _colorEntry = value; }
	
	public Boolean get_isRightToLeft() { return _isRightToLeft; }
	public void set_isRightToLeft(Boolean value) { _isRightToLeft = value; }
	
	/**
	 * Leaves every object field null and the delay at 0; getParameters then throws until the
	 * allowed flag, enums and colour are set.
	 */
	public PointerSettings() {}
	
	public PointerSettings(Boolean isAllowed, EPointerType type, EPointerSize pointerSize, Boolean isExtraClickForAudio,
			Boolean isAutoStart, Boolean isShowForMedia, EPointerMovement movement, int autoDelay, 
			ParametersColor colorEntry, Boolean isRightToLeft)
	{
		_isAllowed = isAllowed;
		_type = type;
		_size = pointerSize;
		_isExtraClickForAudio = isExtraClickForAudio;
		_isAutoStart = isAutoStart;
		_isShowForMedia = isShowForMedia;
		_movement = movement;
		_autoDelay = autoDelay;
		_colorEntry = colorEntry;
		_isRightToLeft = isRightToLeft;
	}
	
	/**
	 * Needs the allowed flag, the three enum fields and the colour to be non-null, because each is
	 * dereferenced. The other flags go through String.valueOf, so a null one is written as "null".
	 */
	public HashMap<String, String> getParameters()
	{
		HashMap<String, String> parameterStrings = new HashMap<String, String>();
		
		// toString is called directly on the flag, so a null value throws NullPointerException
		// here.
		parameterStrings.put(TIsAllowed, String.valueOf(_isAllowed.toString()));
		parameterStrings.put(TType, String.valueOf(_type.value));
		parameterStrings.put(TPointerSize, String.valueOf(_size.value));
		// A null flag becomes "null" here, and setParameters later reads that back as false.
		parameterStrings.put(TIsExtraClickForAudio, String.valueOf(_isExtraClickForAudio));
		parameterStrings.put(TIsAutoStart, String.valueOf(_isAutoStart));
		parameterStrings.put(TIsShowForMedia, String.valueOf(_isShowForMedia));
		parameterStrings.put(TMovement, String.valueOf(_movement.value));
		parameterStrings.put(TAutoDelay, String.valueOf(_autoDelay));
		// The colour is written as the string form of its own parameter output, called with 1 and
		// ECompatibility.NONE, and setParameters turns it back into a colour object.
		parameterStrings.put(TColorEntry, String.valueOf(_colorEntry.getParameters(1, ECompatibility.NONE)));
		parameterStrings.put(TIsRightToLeft, String.valueOf(_isRightToLeft));
		
		return parameterStrings;
	}
	
	/**
	 * Replaces every field from the map. Boolean.valueOf treats a missing key or any text other
	 * than "true" (any case) as false. A missing numeric key makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	public void setParameters(HashMap<String, String> parametersString)
	{
		_isAllowed = Boolean.valueOf((parametersString.get(TIsAllowed)));
		_type = EPointerType.fromInt(Integer.valueOf(parametersString.get(TType)));
		_size = EPointerSize.fromInt(Integer.valueOf(parametersString.get(TPointerSize)));
		_isExtraClickForAudio = Boolean.valueOf((parametersString.get(TIsExtraClickForAudio)));
		_isAutoStart = Boolean.valueOf((parametersString.get(TIsAutoStart)));
		_isShowForMedia = Boolean.valueOf((parametersString.get(TIsShowForMedia)));
		_movement = EPointerMovement.fromInt(Integer.valueOf(parametersString.get(TMovement)));
		// The Integer result is unboxed into the int field.
		_autoDelay = Integer.valueOf(parametersString.get(TAutoDelay));
		// Builds a new colour object from the stored string, passing null as the first argument.
		_colorEntry = ParametersColor.create(null, parametersString.get(TColorEntry));
		_isRightToLeft = Boolean.valueOf(parametersString.get(TIsRightToLeft));
	}
}
