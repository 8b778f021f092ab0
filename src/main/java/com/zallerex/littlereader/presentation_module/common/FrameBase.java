/*
 * Base type for frames. It holds colours, text, direction, index and entity id, and subclasses say
 * which EFrameType they are. It also makes sure the support-information step runs only once for
 * each frame object.
 */
package com.zallerex.littlereader.presentation_module.common;

import java.util.ArrayList;

public abstract class FrameBase
{
	private int _backColor;
	private int _foreColor;
	private String _text = "";
	private boolean _rightToLeft;
	/**
	 * Set only after generateSupportInfromation returns, which is what stops a second run on the
	 * same frame.
	 */
	private boolean _wasGeneratedSupportInfo;
	private int _index;
	private int _entityID;
	
	
	public abstract EFrameType getFrameType();
	
	public int getBackColor() {
		return _backColor;
	}
	
	public void setBackColor(int _backColor) {
		this._backColor = _backColor;
	}

	public void setForeColor(int _foreColor) {
		this._foreColor = _foreColor;
	}

	public int getForeColor() {
		return _foreColor;
	}
	
	public String getText() {
		return _text;
	}
	
	public void setText(String _text) {
		this._text = _text;
	}
	
	/**
	 * The primitive field is autoboxed, so this never returns null.
	 */
	public Boolean get_rightToLeft() {
		return _rightToLeft;
	}

	public void setRightToLeft(boolean _rightToLeft) {
		this._rightToLeft = _rightToLeft;
	}
	
	public int get_index() {
		return _index;
	}
	
	public void setIndex(int _index) {
		this._index = _index;
	}
	
	public int get_entityID() {
		return _entityID;
	}
	
	/**
	 * The Integer argument is unboxed into an int field, so passing null throws
	 * NullPointerException.
	 */
	public void setEntityID(Integer _entityID) {
		this._entityID = _entityID;
	}
	
	
	
	/**
	 * Builds a new empty list on every call, so adding to it changes nothing held by the frame.
	 */
	public ArrayList<String> getInteractiveMedia()
	{
		return new ArrayList<String>();
	}
	
	/**
	 * Runs the generation step at most once per frame object. If generateSupportInfromation
	 * throws, the flag stays false and the next call tries again.
	 */
	public void performGenerateSupportInfromation()
	{
		if (!_wasGeneratedSupportInfo)
		{
			generateSupportInfromation();
			_wasGeneratedSupportInfo = true;
		}
	}
	
	/**
	 * Does nothing by default; a subclass overrides it to do the real work behind
	 * performGenerateSupportInfromation.
	 */
	public void generateSupportInfromation() { }

}
