/*
 * Holds four autoforward values that are fixed once constructed, since there are no setters and
 * every getter just returns its field. The no-argument constructor leaves the three numbers at 0
 * and the sound flag false.
 */
package com.zallerex.littlereader.presentation_module.common;

public class AutoforwardArgs
{
	private int _autoforWardDuration;
	private int _frameNumber;
	private int _soundDuration;
	private boolean _isAllowSoundNoise;
	
	
	public AutoforwardArgs() {}
	
	public AutoforwardArgs(int autoforwardDuration, int frameNumber, int soundDuration, boolean isAllowSoundNoise) 
	{
		_autoforWardDuration = autoforwardDuration;
		_frameNumber = frameNumber;
		_soundDuration = soundDuration;
		_isAllowSoundNoise = isAllowSoundNoise;
	}
	
	
	public int getAutoforwardDuration()
	{
		return _autoforWardDuration;
	}
	
	public int getFrameNumber()
	{
		return _frameNumber;
	}
	
	public int getSoundDuration()
	{
		return _soundDuration;
	}
	
	public boolean isAllowSoundNoise() 
	{
		return _isAllowSoundNoise;
	}
	
}
