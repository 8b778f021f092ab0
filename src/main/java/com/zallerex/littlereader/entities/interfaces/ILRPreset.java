/*
 * Declares a preset with a sort key and parent id that can both be changed, plus a read-only type,
 * deleted flag, name and set of state flags.
 */
package com.zallerex.littlereader.entities.interfaces;

import com.zallerex.littlereader.entities.helpers.Common;

import java.util.EnumSet;

public interface ILRPreset
{
	public int getSortKey();

	public void setSortKey( int sortKey );

	public Common.EPresetType getPresetType();

	public int getParentId();

	public void setParentId( int value );

	public boolean isDeleted();

	public String getName();

	public EnumSet<Common.EState> getState();
}
