/*
 * Holds autoforward settings, each read and written in whatever storage the parent preset returns
 * for that value's own key, so one instance can span several presets. It also derives a real speed
 * from the stored speed.
 */
package com.zallerex.littlereader.entities.parameters;

import com.zallerex.littlereader.entities.OverriderPreset;
import com.zallerex.littlereader.entities.interfaces.IParametersAutoforward;

public class OverrideParametersAutoforward extends OverrideParametersBase implements IParametersAutoforward{
	private static final int SpeedRate = 1000;
	
	public OverrideParametersAutoforward(OverriderPreset parent) {
		super(parent);
	}
	
	private IParametersAutoforward get(String key){
		return getStorage(key).getPAutoforward();
	}
	
	@Override
	public boolean isAllowed() {
		return get(OverrideNames.AutoforwardIsUsed).isAllowed();
	}

	@Override
	public void setAllowed(boolean allowed) {
		get(OverrideNames.AutoforwardIsUsed).setAllowed(allowed);
	}

	@Override
	public int getSpeed() {
		return get(OverrideNames.AutoforwardSpeed).getSpeed();
	}

	@Override
	public void setSpeed(int speed) {
		get(OverrideNames.AutoforwardSpeed).setSpeed(speed);
	}

	@Override
	public int getSlideMinTime() {
		return get(OverrideNames.AutoforwardSlideMinTime).getSlideMinTime();
	}

	@Override
	public void setSlideMinTime(int slideMinTime) {
		get(OverrideNames.AutoforwardSlideMinTime).setSlideMinTime(slideMinTime);
	}
			
	@Override
	public int getRealSpeed(){
		// Maps the stored speed linearly: speed 1 gives 0, speed 5 gives (1.0 - 0.2) * 1000 = 800,
		// and speed 0 gives -200. The int cast truncates the float result toward zero.
		return (int)((getSpeed() * 0.2f - 0.2f)  * SpeedRate);
	}

	@Override
	public void copyFrom(IParametersAutoforward source) {
		setAllowed(source.isAllowed());
		setSpeed(source.getSpeed());
		setSlideMinTime(source.getSlideMinTime());
	}

	/**
	 * Compares the stored speed, not getRealSpeed, and stops at the first differing value.
	 */
	@Override
	public boolean isEquals(IParametersAutoforward toCompare) {
		return (isAllowed() == toCompare.isAllowed() &&
				getSpeed() == toCompare.getSpeed() &&
				getSlideMinTime() == toCompare.getSlideMinTime());
	}

}
