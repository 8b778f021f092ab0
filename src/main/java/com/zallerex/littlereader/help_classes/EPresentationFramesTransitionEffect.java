/*
 * Transition effects between presentation frames, each with a fixed code from 1 to 6. fromInt
 * scans the constants for a matching code and throws IllegalArgumentException when none matches,
 * so 0 and any value above 6 are rejected.
 */
package com.zallerex.littlereader.help_classes;

public enum EPresentationFramesTransitionEffect
{
	EPresentationFramesTransitionEffectCrossFade(1),
	EPresentationFramesTransitionEffectFade(2),
	EPresentationFramesTransitionEffectFlip(3),
	EPresentationFramesTransitionEffectNone(4),
	EPresentationFramesTransitionEffectSwipe(5),
	EPresentationFramesTransitionEffectCurl(6);
	
	public final int value;
	
	private EPresentationFramesTransitionEffect(int value)
	{
	    this.value = value;
	}

	public static EPresentationFramesTransitionEffect fromInt(int value) {
		EPresentationFramesTransitionEffect result = null;
        for (EPresentationFramesTransitionEffect val: values()) {
            if (val.value == value) { 
                result = val;
                break;
            }
        }
        if (result == null) {
        	throw new IllegalArgumentException("EPresentationFramesTransitionEffect - fromInt");
        }
		return result;
	}
}
