/*
 * Audio-set parameters for the game kind, adding a readable and writable Common.EAudioType to the
 * base type.
 */
package com.zallerex.littlereader.entities.interfaces;

import com.zallerex.littlereader.entities.helpers.Common;

public interface IParametersSetAudioGame extends IParametersSetAudio {
	public Common.EAudioType getAudioType();
	public void setAudioType(Common.EAudioType audioType);
}
