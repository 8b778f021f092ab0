/*
 * Declares the pointer settings a preset exposes: whether the pointer is on, its type, size and
 * movement, its color, options for media and audio clicks, and automatic start with a delay. Each
 * getter and its setter carry the same OverrideAttribute alias, so both halves of one property map
 * to a single key such as "PtrType". Every annotated entry here is a leaf, with isCompound false
 * and subClass Void.class. isEquals and copyFrom compare or transfer the whole set between two
 * implementations.
 */
package com.zallerex.littlereader.entities.interfaces;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.parameters.ParametersColor;

public interface IParametersPointer {
	@OverrideAttribute(isCompound = false, isSeparate = false, alias = "PtrIsOn", subClass = Void.class)
	public boolean isAllowed();
	@OverrideAttribute(isCompound = false, isSeparate = false, alias = "PtrIsOn", subClass = Void.class)
	public void setAllowed(boolean allowed);

	@OverrideAttribute(isCompound = false, isSeparate = false, alias = "PtrType", subClass = Void.class)
	public Common.EPointerType getType();
	@OverrideAttribute(isCompound = false, isSeparate = false, alias = "PtrType", subClass = Void.class)
	public void setType(Common.EPointerType type);
	@OverrideAttribute(isCompound = false, isSeparate = false, alias = "PtrSize", subClass = Void.class)
	public Common.EPointerSize getSize();
	@OverrideAttribute(isCompound = false, isSeparate = false, alias = "PtrSize", subClass = Void.class)
	public void setSize(Common.EPointerSize size);
	@OverrideAttribute(isCompound = false, isSeparate = false, alias = "PtrMovement", subClass = Void.class)
	public Common.EPointerMovement getMovement();
	@OverrideAttribute(isCompound = false, isSeparate = false, alias = "PtrMovement", subClass = Void.class)
	public void setMovement(Common.EPointerMovement movement);
	@OverrideAttribute(isCompound = false, isSeparate = false, alias = "PtrShowForMedia", subClass = Void.class)
	public boolean isShowForMedia();
	@OverrideAttribute(isCompound = false, isSeparate = false, alias = "PtrShowForMedia", subClass = Void.class)
	public void setShowForMedia(boolean showForMedia);
	@OverrideAttribute(isCompound = false, isSeparate = false, alias = "PtrXtrClck", subClass = Void.class)
	public boolean isExtraClickForAudio();
	@OverrideAttribute(isCompound = false, isSeparate = false, alias = "PtrXtrClck", subClass = Void.class)
	public void setExtraClickForAudio(boolean extraClickForAudio);
	/**
	 * Only a getter is declared under the "PtrClr" alias; no setter pairs with it.
	 */
	@OverrideAttribute(isCompound = false, isSeparate = false, alias = "PtrClr", subClass = Void.class)
	public ParametersColor getColorEntry();
	@OverrideAttribute(isCompound = false, isSeparate = false, alias = "PtrAutoStart", subClass = Void.class)
	public boolean isAutoStart();
	@OverrideAttribute(isCompound = false, isSeparate = false, alias = "PtrAutoStart", subClass = Void.class)
	public void setAutoStart(boolean autoStart);
	/**
	 * The delay is a plain int, and this interface fixes neither its unit nor its range.
	 */
	@OverrideAttribute(isCompound = false, isSeparate = false, alias = "PtrAutoDelay", subClass = Void.class)
	public int getAutoDelay();
	@OverrideAttribute(isCompound = false, isSeparate = false, alias = "PtrAutoDelay", subClass = Void.class)
	public void setAutoDelay(int autoDelay);

	/**
	 * Comparison and copy take the interface type, so they work across any two implementations.
	 * Neither is annotated, so neither carries an alias.
	 */
	public boolean isEquals(IParametersPointer itemPtr );
    public void copyFrom(IParametersPointer itemPtr);
}
