/*
 * Word display settings: the set of active display modes, the font and its group, font size,
 * double spacing, split audio, letter case, and three colors for single and split display. Getter
 * and setter pairs share one OverrideAttribute alias, so each property maps to a single key. The
 * font is held in a Groupable, so it can be either a specific font or a group reference. The group
 * id is exposed on its own under "FontGroupId".
 */
package com.zallerex.littlereader.entities.interfaces;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.parameters.Groupable;
import com.zallerex.littlereader.entities.parameters.ParametersFont;

import java.util.EnumSet;

public interface IParametersWord {

	@OverrideAttribute(isCompound = false, isSeparate = false, alias = "WordDisplayMode", subClass = Void.class)
	public EnumSet<Common.EDisplayMode> getDisplayMode();
	@OverrideAttribute(isCompound = false, isSeparate = false, alias = "WordDisplayMode", subClass = Void.class)
	public void setDisplayMode(EnumSet<Common.EDisplayMode> displayMode);

	/**
	 * This getter is unannotated and has no setter, so it carries no alias.
	 */
	public int getDisplayModeFlags();

	/**
	 * Only a getter is declared under "FontName"; no setter pairs with it.
	 */
	@OverrideAttribute(isCompound = false, isSeparate = false, alias = "FontName", subClass = Void.class)
	public Groupable<ParametersFont> getFont();

	@OverrideAttribute(isCompound = false, isSeparate = false, alias = "FontGroupId", subClass = Void.class)
	public int getFontGroupId();
	@OverrideAttribute(isCompound = false, isSeparate = false, alias = "FontGroupId", subClass = Void.class)
	public void setFontGroupId(int groupId);
	@OverrideAttribute(isCompound = false, isSeparate = false, alias = "WordFontSize", subClass = Void.class)
	public int getFontSize();

	@OverrideAttribute(isCompound = false, isSeparate = false, alias = "WordFontSize", subClass = Void.class)
	public void setFontSize(int fontSize);
	@OverrideAttribute(isCompound = false, isSeparate = false, alias = "WordDoubleSpace", subClass = Void.class)
	public boolean isDoubleSpace();

	@OverrideAttribute(isCompound = false, isSeparate = false, alias = "WordDoubleSpace", subClass = Void.class)
	public void setIsDoubleSpace(boolean isDoubleSpace);
	@OverrideAttribute(isCompound = false, isSeparate = false, alias = "WordUseSplitAudio", subClass = Void.class)
	public boolean isUseSplitAudio();

	@OverrideAttribute(isCompound = false, isSeparate = false, alias = "WordUseSplitAudio", subClass = Void.class)
	public void setIsUseSplitAudio(boolean isUseSplitAudio);
	@OverrideAttribute(isCompound = false, isSeparate = false, alias = "WordLetterCase", subClass = Void.class)
	public Common.ELetterCase getLetterCase();

	@OverrideAttribute(isCompound = false, isSeparate = false, alias = "WordLetterCase", subClass = Void.class)
	public void setLetterCase(Common.ELetterCase letterCase);

 
	/**
	 * None of the three color getters carries an OverrideAttribute, and none has a setter.
	 */
	IParametersColor getColorSingle();

	IParametersColor getColorSplit1();

	IParametersColor getColorSplit2();

	//region public methods

	boolean isEquals(IParametersWord itemWord);

    /**
     * copyFrom takes the interface type, so values can move between any two implementations.
     */
    public void copyFrom(IParametersWord itemWord);

	//endregion
}
