/*
 * Pairs a message kind with an untyped payload for IPlayFormDelegate.processMessage; receivers
 * must cast getData according to the type.
 */
package com.zallerex.littlereader.presentation_module.common;

public class PresentationMessageArgs
{
	private Object _data;
	private EPresentationMessageType _type;
	
	public PresentationMessageArgs(Object data, EPresentationMessageType type)
	{
		_data = data;
		_type = type;
	}

	public Object getData() {
		return _data;
	}
	
	public EPresentationMessageType getType() {
		return _type;
	}
}
