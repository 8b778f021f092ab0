/*
 * Declares statistics that can be reset, identified by an integer key, copied from another
 * instance and rendered to a String for a given parser version and compatibility setting.
 */
package com.zallerex.littlereader.entities.interfaces;

import com.zallerex.littlereader.entities.helpers.Common;

public interface ICustomStatistics
{
	public abstract void reset();

	public abstract int getStatKey();

	public abstract void copyFrom( ICustomStatistics value );

	public abstract String getParameters(final int parserVersion, Common.ECompatibility compatibility);
}
