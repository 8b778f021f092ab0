/*
 * Receives every message that PlayControl.sendMessageToPlayForm forwards while a delegate is set.
 */
package com.zallerex.littlereader.presentation_module.common;

public interface IPlayFormDelegate
{
	void processMessage(PresentationMessageArgs pArgs);
}
