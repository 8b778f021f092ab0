/*
 * Declares auto-forward settings: speed, an allowed flag and a minimum slide time, plus copying
 * and comparison against another instance. Each getter and its setter carry the same
 * OverrideAttribute alias (AFSpeed, AFIsUsed, AFSlideMinTime), with isCompound and isSeparate
 * false and Void as subClass.
 */
package com.zallerex.littlereader.entities.interfaces;

public interface IParametersAutoforward
{
	public abstract void copyFrom( IParametersAutoforward auto );

	public abstract boolean isEquals( IParametersAutoforward value );

	@OverrideAttribute( alias = "AFSpeed", isCompound = false, isSeparate = false, subClass = Void.class )
	public abstract int getSpeed();

	@OverrideAttribute( alias = "AFSpeed", isCompound = false, isSeparate = false, subClass = Void.class )
	public abstract void setSpeed( final int value );

	@OverrideAttribute( alias = "AFIsUsed", isCompound = false, isSeparate = false, subClass = Void.class )
	public abstract boolean isAllowed();

	@OverrideAttribute( alias = "AFIsUsed", isCompound = false, isSeparate = false, subClass = Void.class )
	public abstract void setAllowed( final boolean value );

	@OverrideAttribute( alias = "AFSlideMinTime", isCompound = false, isSeparate = false, subClass = Void.class )
	public abstract int getSlideMinTime();

	@OverrideAttribute( alias = "AFSlideMinTime", isCompound = false, isSeparate = false, subClass = Void.class )
	public abstract void setSlideMinTime( final int value );

	/**
	 * Unlike getSpeed, this has no OverrideAttribute and no setter.
	 */
	public abstract int getRealSpeed();
}
