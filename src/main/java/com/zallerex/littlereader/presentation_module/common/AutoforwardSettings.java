/*
 * Holds the autoforward on/off flag, speed and minimum slide time, each changed only by its
 * setter. A new instance starts disabled with speed and minimum slide time at 0.
 */
package com.zallerex.littlereader.presentation_module.common;

public class AutoforwardSettings
{
	private boolean _isAllow = false;
	private int _speed = 0;
	private int _slideMinTime = 0;
	
	public boolean isAllow()
	{
		return _isAllow;
	}
	
	public void setAllow(boolean isAllow)
	{
		this._isAllow = isAllow;
	}
	
	public int getSpeed()
	{
		return _speed;
	}
	
	public void setSpeed(int speed)
	{
		this._speed = speed;
	}
	
	public int getSlideMinTime()
	{
		return _slideMinTime;
	}
	
	public void setSlideMinTime(int slideMinTime)
	{
		this._slideMinTime = slideMinTime;
	}
}
