/*
 * Forwards each word display accessor to the word section of the storage its parent preset returns
 * for a setting key. Several values share a key: the three colors and the display mode flags all
 * go through WordDisplayMode, and the font is fetched through FontName while its group id uses
 * FontGroupId. copyFrom writes scalars through setters, and the colors and font through the
 * objects their getters return. isEquals compares the scalars and colors first, and then only the
 * font's grouping.
 */
package com.zallerex.littlereader.entities.parameters;

import com.zallerex.littlereader.entities.OverriderPreset;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.interfaces.IParametersColor;
import com.zallerex.littlereader.entities.interfaces.IParametersWord;

import java.util.EnumSet;

public class OverrideParametersWord extends OverrideParametersBase implements IParametersWord{
	
	public OverrideParametersWord(OverriderPreset parent) {
		super(parent);
	}
	
	private IParametersWord get(String key) {
		return getStorage(key).getPWord();
	}
	
	@Override
	public void setLetterCase(Common.ELetterCase letterCase) {
		get(OverrideNames.WordLetterCase).setLetterCase(letterCase);
	}

	@Override
	public Common.ELetterCase getLetterCase() {
		return get(OverrideNames.WordLetterCase).getLetterCase();
	}

	@Override
	public void setDisplayMode(EnumSet<Common.EDisplayMode> displayMode) {
		get(OverrideNames.WordDisplayMode).setDisplayMode(displayMode);
	}
	
	@Override
	public EnumSet<Common.EDisplayMode> getDisplayMode(){
		return get(OverrideNames.WordDisplayMode).getDisplayMode();
	}

	@Override
	public boolean isUseSplitAudio() {
		return get(OverrideNames.WordUseSplitAudio).isUseSplitAudio();
	}
	
	@Override
	public void setIsUseSplitAudio(boolean useSplitAudio) {
		get(OverrideNames.WordUseSplitAudio).setIsUseSplitAudio(useSplitAudio);
	}
	
	@Override
	public boolean isDoubleSpace() {
		return get(OverrideNames.WordDoubleSpace).isDoubleSpace();
	}
	
	@Override
	public void setIsDoubleSpace(boolean doubleSpace) {
		get(OverrideNames.WordDoubleSpace).setIsDoubleSpace(doubleSpace);
	}
	
	@Override
	public IParametersColor getColorSingle(){
		return get(OverrideNames.WordDisplayMode).getColorSingle();
	}
	
	@Override
	public IParametersColor getColorSplit1(){
		return get(OverrideNames.WordDisplayMode).getColorSplit1();
	}
	
	@Override
	public IParametersColor getColorSplit2(){
		return get(OverrideNames.WordDisplayMode).getColorSplit2();
	}
	
	@Override
	public Groupable<ParametersFont> getFont() {
		return get(OverrideNames.FontName).getFont();
	}
	
	@Override
	public int getFontGroupId() {
		return get(OverrideNames.FontGroupId).getFontGroupId();
	}
	
	@Override
	public void setFontGroupId(int groupId){
		get(OverrideNames.FontGroupId).setFontGroupId(groupId);
	}

	@Override
	public int getFontSize() {
		return get(OverrideNames.WordFontSize).getFontSize();
	}

	@Override
	public void setFontSize(int fontSize) {
		get(OverrideNames.WordFontSize).setFontSize(fontSize);
	}
	
	/**
	 * isEquals compares these flags rather than the EnumSet from getDisplayMode.
	 */
	@Override
	public int getDisplayModeFlags() {
		return get(OverrideNames.WordDisplayMode).getDisplayModeFlags();
	}

	/**
	 * A null source returns at once. The font group id is set before the font itself is copied
	 * through Groupable.copy.
	 */
	@Override
	public void copyFrom(IParametersWord source) {
		if (source == null)
			return;

		setLetterCase(source.getLetterCase());
		setDisplayMode(source.getDisplayMode());
		setIsUseSplitAudio(source.isUseSplitAudio());
		setIsDoubleSpace(source.isDoubleSpace());
		setFontGroupId(source.getFontGroupId());
		setFontSize(source.getFontSize());
		getColorSplit1().copyFrom(source.getColorSplit1());
		getColorSplit2().copyFrom(source.getColorSplit2());
		getColorSingle().copyFrom(source.getColorSingle());
		getFont().copy(source.getFont());
	}
	
	@Override
	public boolean isEquals(IParametersWord toCompare) {
		boolean isEqual = (getLetterCase() == toCompare.getLetterCase() && getDisplayModeFlags() == toCompare.getDisplayModeFlags() &&
				isUseSplitAudio() == toCompare.isUseSplitAudio() && isDoubleSpace() == toCompare.isDoubleSpace() &&
				getFontSize() == toCompare.getFontSize() && 
				getColorSplit1().isEquals(toCompare.getColorSplit1()) && getColorSplit2().isEquals(toCompare.getColorSplit2()) &&
				getColorSingle().isEquals(toCompare.getColorSingle()));  

		// Any scalar or color difference settles the result before the font is looked at.
		if (!isEqual)
			return false;

		// If the compared font has no value, the fonts are not compared at all, so two words that
		// differ only in font count as equal in that case.
		if (toCompare.getFont().getValue() == null)
			return true;

		// Otherwise the fonts match when their groupable type and group id match; the font values
		// themselves are not compared.
		return (toCompare.getFont().getGroupableType() == getFont().getGroupableType() &&
				toCompare.getFont().getGroupId() == getFont().getGroupId());
	}
}
