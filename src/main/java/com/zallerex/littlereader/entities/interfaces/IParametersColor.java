/*
 * Declares a colour value with a type, both readable and settable, plus copying from and comparing
 * with another IParametersColor.
 */
package com.zallerex.littlereader.entities.interfaces;

import com.zallerex.littlereader.entities.helpers.Common;

public interface IParametersColor
{
	public abstract void copyFrom( IParametersColor color );

	public abstract boolean isEquals( IParametersColor color );

	public abstract int getColor();

	public abstract void setColor( int value );

	public abstract Common.EColorType getColorType();

	public abstract void setColorType( Common.EColorType value );
}
