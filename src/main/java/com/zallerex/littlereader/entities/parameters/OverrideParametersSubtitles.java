/*
 * Holds subtitles settings: the current flag, the next flag and the font are each looked up in the
 * storage its parent preset returns for that item's key.
 */
package com.zallerex.littlereader.entities.parameters;

import com.zallerex.littlereader.entities.OverriderPreset;
import com.zallerex.littlereader.entities.interfaces.IParametersFont;
import com.zallerex.littlereader.entities.interfaces.IParametersSubtitles;

import java.util.Objects;

public class OverrideParametersSubtitles extends OverrideParametersBase implements IParametersSubtitles{
	
	public OverrideParametersSubtitles(OverriderPreset parent) {
		super(parent);
	}
	
	private IParametersSubtitles get(String key){
		return getStorage(key).getPSubtitles();
	}
	
	@Override
	public void setAllowCurrent(boolean allowCurrent) {
		get(OverrideNames.SubtitlesCurrent).setAllowCurrent(allowCurrent);
	}

	@Override
	public boolean isAllowCurrent() {
		return get(OverrideNames.SubtitlesCurrent).isAllowCurrent();
	}

	@Override
	public void setAllowNext(boolean allowNext) {
		get(OverrideNames.SubtitlesNext).setAllowNext(allowNext);
	}

	@Override
	public boolean isAllowNext() {
		return get(OverrideNames.SubtitlesNext).isAllowNext();
	}

	/**
	 * The font has no setter; copyFrom changes it through this returned object.
	 */
	@Override
	public IParametersFont getFont() {
		return get(OverrideNames.SubtitlesFont).getFont();
	}

	/**
	 * A null source returns without changing anything.
	 */
	@Override
	public void copyFrom(IParametersSubtitles source) {
		if (source == null)
			return;

		setAllowCurrent(source.isAllowCurrent());
		setAllowNext(source.isAllowNext());
		getFont().copyFrom(source.getFont());
	}

	/**
	 * Besides the font name, only font size and style are compared, both with ==, and evaluation
	 * stops at the first difference.
	 */
	@Override
	public boolean isEquals(IParametersSubtitles toCompare) {
		// Font names are compared by their text, so equal text in separate String objects is treated as
		// equal.
		return (isAllowCurrent() == toCompare.isAllowCurrent() &&
				isAllowNext() == toCompare.isAllowNext() &&
				Objects.equals(getFont().getName(), toCompare.getFont().getName()) &&
				getFont().getSize() == toCompare.getFont().getSize() &&
				getFont().getStyle() == toCompare.getFont().getStyle());
	}

}
