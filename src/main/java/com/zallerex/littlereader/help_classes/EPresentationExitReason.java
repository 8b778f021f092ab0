/*
 * Reasons a presentation ends, each with a fixed integer code from 0 to 3 that getValue returns.
 */
package com.zallerex.littlereader.help_classes;

public enum EPresentationExitReason {
	EPresentationExitReasonPlayingCompleted(0),
	EPresentationExitReasonUserCanceled(1),
	EPresentationExitReasonApplicationTerminated(2),
	EPresentationExitReasonRequestHelp(3);

	private EPresentationExitReason(int value) {
		this.value = value;
	}

	private final int value;

	public int getValue() {
		return value;
	}

}
