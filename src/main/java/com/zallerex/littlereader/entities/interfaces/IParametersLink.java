/*
 * Declares a link with a read-only kind from EParamType, a settable sub id and key, and copying
 * from a base link.
 */
package com.zallerex.littlereader.entities.interfaces;

public interface IParametersLink
{
	public static enum EParamType
	{
		NONE, LINK_PRESET_PROFILE, LINK_TITLE
	}

	public abstract void copyFrom( IParametersLink baseLink );
	
	public abstract EParamType getParamType();

	public int getSubId();

	public void setSubId( final int value );

	public String getKey();

	public void setKey( final String value );
}
