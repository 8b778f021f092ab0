/*
 * Swipe styles, one finger or two, coded 0 and 1. fromInt turns a code back into its constant and
 * throws IllegalArgumentException for anything else.
 */
package com.zallerex.littlereader.help_classes;

public enum EPresentationSwipeType {
	EPresentationSwipeTypeOneFinger(0),
	EPresentationSwipeTypeTwoFingers(1);
	public final int value;

	EPresentationSwipeType(int value) {
		this.value = value;
	}

	public static EPresentationSwipeType fromInt(int value) {
		EPresentationSwipeType result = null;
        for (EPresentationSwipeType val: values()) {
            if (val.value == value) { 
                result = val;
                break;
            }
        }
        if (result == null) {
        	throw new IllegalArgumentException("EPresentationSwipeType - fromInt");
        }
		return result;
	}
}
