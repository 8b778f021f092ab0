/*
 * Direction of a frame change: forward, backward, or staying on the same frame.
 */
package com.zallerex.littlereader.help_classes;

public enum EFrameChangeType
{
	EFrameChangeTypeForward,
	EFrameChangeTypeBackward,
	EFrameChangeTypeSame
}
