/*
 * Forwards each pointer getter and setter to the pointer section of the storage that its parent
 * preset returns for that setting's key. copyFrom and isEquals go through the same accessors, so
 * they copy and compare values resolved per key, not fields of this object.
 */
package com.zallerex.littlereader.entities.parameters;

import com.zallerex.littlereader.entities.OverriderPreset;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.interfaces.IParametersPointer;

public class OverrideParametersPointer extends OverrideParametersBase implements IParametersPointer{
	
	public OverrideParametersPointer(OverriderPreset parent) {
		super(parent);
	}
	
	/**
	 * Every accessor calls this again, so two calls with different keys may land in different
	 * presets.
	 */
	private IParametersPointer get(String key){
		return getStorage(key).getPPointer();
	}

	@Override
	public void setAllowed(boolean allowed) {
		get(OverrideNames.PointerIsAllowed).setAllowed(allowed);
	}

	@Override
	public boolean isAllowed() {
		return get(OverrideNames.PointerIsAllowed).isAllowed();
	}

	@Override
	public void setType(Common.EPointerType type) {
		get(OverrideNames.PointerType).setType(type);
	}

	@Override
	public Common.EPointerType getType() {
		return get(OverrideNames.PointerType).getType();
	}

	@Override
	public void setSize(Common.EPointerSize size) {
		get(OverrideNames.PointerSize).setSize(size);
	}

	@Override
	public Common.EPointerSize getSize() {
		return get(OverrideNames.PointerSize).getSize();
	}

	/**
	 * The color is returned as a ParametersColor object from the PointerColor key's storage. There
	 * is no setter, so copyFrom writes into this object.
	 */
	@Override
	public ParametersColor getColorEntry() {
		return get(OverrideNames.PointerColor).getColorEntry();
	}

	@Override
	public void setExtraClickForAudio(boolean extraClickForAudio) {
		get(OverrideNames.PointerExtraClickForAudio).setExtraClickForAudio(extraClickForAudio);
	}

	@Override
	public boolean isExtraClickForAudio() {
		return get(OverrideNames.PointerExtraClickForAudio).isExtraClickForAudio();
	}

	@Override
	public void setAutoStart(boolean autoStart) {
		get(OverrideNames.PointerAutoStart).setAutoStart(autoStart);
	}

	@Override
	public boolean isAutoStart() {
		return get(OverrideNames.PointerAutoStart).isAutoStart();
	}

	@Override
	public boolean isShowForMedia() {
		return get(OverrideNames.PointerShowForMedia).isShowForMedia();
	}

	@Override
	public void setShowForMedia(boolean showForMedia) {
		get(OverrideNames.PointerShowForMedia).setShowForMedia(showForMedia);
	}

	@Override
	public void setMovement(Common.EPointerMovement movement) {
		get(OverrideNames.PointerMovement).setMovement(movement);
	}

	@Override
	public Common.EPointerMovement getMovement() {
		return get(OverrideNames.PointerMovement).getMovement();
	}

	@Override
	public void setAutoDelay(int autoDelay) {
		get(OverrideNames.PointerAutoDelay).setAutoDelay(autoDelay);
	}

	@Override
	public int getAutoDelay() {
		return get(OverrideNames.PointerAutoDelay).getAutoDelay();
	}

	/**
	 * A null source returns at once and leaves every pointer setting unchanged; otherwise each
	 * value is set in the storage chosen for its own key.
	 */
	@Override
	public void copyFrom(IParametersPointer source) {
		if (source == null)
			return;

		setAllowed(source.isAllowed());
		setType(source.getType());
		setSize(source.getSize());
		getColorEntry().copyFrom(source.getColorEntry());
		setExtraClickForAudio(source.isExtraClickForAudio());
		setAutoStart(source.isAutoStart());
		setShowForMedia(source.isShowForMedia());
		setMovement(source.getMovement());
		setAutoDelay(source.getAutoDelay());
	}

	/**
	 * A null toCompare throws NullPointerException. Enums are compared with ==, the color through
	 * its isEquals, and evaluation stops at the first difference.
	 */
	@Override
	public boolean isEquals(IParametersPointer toCompare) {
		return (isAllowed() == toCompare.isAllowed() && getType() == toCompare.getType() && getSize() == toCompare.getSize() &&
				getColorEntry().isEquals(toCompare.getColorEntry()) && isExtraClickForAudio() == toCompare.isExtraClickForAudio() &&
				isAutoStart() == toCompare.isAutoStart() && isShowForMedia() == toCompare.isShowForMedia() &&
				getMovement() == toCompare.getMovement() && getAutoDelay() == toCompare.getAutoDelay());
	}

}
