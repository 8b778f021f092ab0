/*
 * Declares access to the game value of a playback game setting, extended by IParametersGameChoice.
 */
package com.zallerex.littlereader.entities.interfaces;

import com.zallerex.littlereader.entities.helpers.Common;

public interface IParametersPlaybackGame
{
	public abstract Common.EGame getGame();
}
