/*
 * Lists the frame kinds, each paired with a fixed integer code. Callers store the code in value
 * and turn it back into the constant with fromInt.
 */
package com.zallerex.littlereader.presentation_module.common;

public enum EFrameType
{
	EFrameNone(0),
	EFrameWord(1),
	EFramePicture(2),
	EFrameVideo(3),
	EFrameSystem(4),
	EFrameWordSplit(5),
	EFrameGame(6);

	public final int value;
	
	 private EFrameType(int value) 
	 {
		 this.value = value;
	 }

	 /**
	  * Scans every constant for one whose code matches. An unknown code, such as 7, throws
	  * IllegalArgumentException instead of falling back to EFrameNone.
	  */
	 public static EFrameType fromInt(int value)
	 {
		 for(EFrameType type : EFrameType.values()) 
		 {
			 if (type.value == value)
			 {
				 return type;
			 }
		 }
		 
		 throw new IllegalArgumentException("EFrameType - fromInt");
	 }
}
