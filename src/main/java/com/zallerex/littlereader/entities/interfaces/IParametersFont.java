/*
 * Declares font settings: name, size and style, with copying from another IParametersFont.
 */
package com.zallerex.littlereader.entities.interfaces;

public interface IParametersFont
{
	public abstract void copyFrom( IParametersFont font );

	public abstract String getName();

	public abstract void setName( String value );

	/**
	 * Size is read as int or float, but only the float form has a setter.
	 */
	public abstract int getSize();
	
	public abstract float getSizeF();

	public abstract void setSizeF( float value );

	public abstract int getStyle();

	public abstract void setStyle( int value );
}
