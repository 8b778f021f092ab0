/*
 * Carries the direction passed to IPlayQueueContext.getPlayItem; it is set once at construction
 * and has no setter.
 */
package com.zallerex.littlereader.presentation_module.common;

import com.zallerex.littlereader.help_classes.EPlayDirection;

public class PlayItemArgs
{
	private EPlayDirection _direction;
	
	public EPlayDirection getDirection() {
		return _direction;
	}
	
	public PlayItemArgs(EPlayDirection direction)
	{
		this._direction = direction;
	}
}
