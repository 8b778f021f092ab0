/*
 * Groups a message kind with an adjust flag for a play control. The constructor fills only these
 * two.
 */
package com.zallerex.littlereader.presentation_module.common;

import com.zallerex.littlereader.help_classes.EPlayControlArgs;

public class PlayControlArgs
{
	/**
	 * Not set by the constructor, so it stays null until a caller writes the public field
	 * directly.
	 */
	public EPlayControlArgs _argsType;
	
	public boolean _isNeedAdjust;
	public EPresentationMessageType _type;
	
	public PlayControlArgs(boolean isNeedAdjust, EPresentationMessageType type)
	{
		_isNeedAdjust = isNeedAdjust;
		_type = type;
	}
	
	public boolean getIsNeedAdjust() { return _isNeedAdjust; }
	public EPresentationMessageType getMessageType() { return _type; }	
	public EPlayControlArgs getArgsType() { return _argsType; }
}
