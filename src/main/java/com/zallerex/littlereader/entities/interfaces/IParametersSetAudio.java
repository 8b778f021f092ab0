/*
 * Common base for audio-set parameters, each reporting which SetAudio kind it is.
 */
package com.zallerex.littlereader.entities.interfaces;

import com.zallerex.littlereader.entities.SetAudio;

public interface IParametersSetAudio {
	public abstract SetAudio.EType getType();
}
