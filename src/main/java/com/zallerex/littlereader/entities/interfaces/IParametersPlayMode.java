/*
 * Declares a play mode holding a list of sub-modes in PlayModesList. The mode can be set one value
 * at a time or as a list, tested for membership, read by position, reset, copied and cloned.
 */
package com.zallerex.littlereader.entities.interfaces;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.parameters.PlayModesList;

import java.util.List;

public interface IParametersPlayMode
{
	public abstract void copyFrom( final IParametersPlayMode playMode );

	public abstract PlayModesList getSubModes();

	/**
	 * This takes a PlayModesList, so it overloads rather than overrides Object.equals.
	 */
	public abstract boolean equals( final PlayModesList modes );

	public abstract void reset();

	public abstract String getModeString();

	public abstract void setModes( List<Common.EPlayMode> items );

	public abstract int getSubModesCount();

	public abstract boolean contains( Common.EPlayMode mode );

	public abstract void setMode( Common.EPlayMode mode );

	public abstract Common.EPlayMode getMode( int position );

	/**
	 * Redeclares Object.clone as public with this interface as the return type, so callers get a
	 * copy without casting.
	 */
	public abstract IParametersPlayMode clone();
}
