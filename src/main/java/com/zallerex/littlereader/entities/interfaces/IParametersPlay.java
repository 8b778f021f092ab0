/*
 * Declares play settings: a play type, a flag for the default preset game, and two integer icon
 * types, each settable, plus copyFrom from another IParametersPlay.
 */
package com.zallerex.littlereader.entities.interfaces;

import com.zallerex.littlereader.entities.helpers.Common;

public interface IParametersPlay
{
	public abstract void copyFrom( IParametersPlay value );

	public abstract Common.EPlayType getPlayType();

	public abstract void setPlayType( Common.EPlayType value );

	public abstract boolean isDefaultPresetGame();

	public abstract void setIsDefaultPresetGame( boolean value );

	public abstract int getIconType();

	public abstract void setIconType( int value );

	public abstract int getIconGameType();

	public abstract void setIconGameType( int value );
}
