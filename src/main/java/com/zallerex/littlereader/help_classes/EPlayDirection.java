/*
 * Playback direction with a fixed integer code, 0 for forward and 1 for backward. fromInt maps a
 * code back to its constant and throws IllegalArgumentException for any other value.
 */
package com.zallerex.littlereader.help_classes;

public enum EPlayDirection {
	EPlayDirectionForward(0),
	EPlayDirectionBackward(1);
	public final int value;
	
	private EPlayDirection(int value)
	{
	    this.value = value;
	}

	public static EPlayDirection fromInt(int value) {
		EPlayDirection result = null;
        for (EPlayDirection val: values()) {
            if (val.value == value) { 
                result = val;
                break;
            }
        }
        if (result == null) {
        	throw new IllegalArgumentException("EPlayDirection - fromInt");
        }
		return result;
	}
}
