/*
 * Reports playback position as a current index out of a total, and derives first, last and
 * near-the-end checks from them.
 */
package com.zallerex.littlereader.presentation_module.common;

public class PlayProgressInfo
{
	private int _total;
	private int _current;
	
	public int getTotal() {
		return _total;
	}
	public int getCurrent() {
		return _current;
	}
	
	public PlayProgressInfo(int total, int current)
	{
		_total = total;
		_current = current;
	}
	
	public boolean isLast()
	{
		return _current >= (_total - 1);
	}
	
	public boolean isFirst()
	{
		return _current <= 0;
	}
	
	/**
	 * True on the last two positions: with total 5, current 3 or 4 passes because 3 >= 5 - 2.
	 */
	public boolean isEndSoon()
	{
		return _current >= (_total - 2);
	}
	
}
