/*
 * Subtitle settings: a font plus two switches, one for showing the current subtitle and one for
 * the next. The getter and setter of each switch share one alias, while the font has only a
 * getter. isEquals and copyFrom compare or transfer all three values between implementations.
 */
package com.zallerex.littlereader.entities.interfaces;

public interface IParametersSubtitles {
	@OverrideAttribute(isCompound = false, isSeparate = false, alias = "SubtitlesFont", subClass = Void.class)
	public IParametersFont getFont();
	@OverrideAttribute(isCompound = false, isSeparate = false, alias = "SubtitlesCurrent", subClass = Void.class)
	public boolean isAllowCurrent();
	@OverrideAttribute(isCompound = false, isSeparate = false, alias = "SubtitlesCurrent", subClass = Void.class)
	public void setAllowCurrent(boolean allowCurrent);
	@OverrideAttribute(isCompound = false, isSeparate = false, alias = "SubtitlesNext ", subClass = Void.class)
	public boolean isAllowNext();
	@OverrideAttribute(isCompound = false, isSeparate = false, alias = "SubtitlesNext ", subClass = Void.class)
	public void setAllowNext(boolean allowNext);

    public boolean isEquals(IParametersSubtitles itemSub);
    public void copyFrom(IParametersSubtitles itemSub);
}
