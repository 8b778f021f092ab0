/*
 * Describes the play queue that controls work against. It hands out PlayItems for a requested
 * direction, provides PresentationSettings for a listener and settings mode, starts play with a
 * listener and form, and ends play with an exit reason or saves.
 */
package com.zallerex.littlereader.presentation_module.common;

import com.zallerex.littlereader.help_classes.EPresentationExitReason;
import com.zallerex.littlereader.help_classes.EPresentationSettingsMode;
import com.zallerex.littlereader.intents.IntentPlayForm;
import com.zallerex.littlereader.presentation_module.PlayQueueContext;

public interface IPlayQueueContext 
{
	PlayItem getPlayItem(PlayItemArgs args);
	/**
	 * The flag lets a caller choose whether the direction given in args should be corrected.
	 */
	PlayItem getPlayItem(PlayItemArgs args, boolean needCorrectDirection);
	
	PresentationSettings getPresentationSettings(PlayQueueContext.IPlayQueueListener listener, EPresentationSettingsMode mode);
	
	void play(PlayQueueContext.IPlayQueueListener listener, IntentPlayForm form);
	void finish(EPresentationExitReason exitReason);
	void save();
}
