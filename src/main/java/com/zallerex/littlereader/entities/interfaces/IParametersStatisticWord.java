/*
 * Word statistics split into three ParametersStatWordGame entries, one each for video, pictures
 * and text, on top of ICustomStatistics.
 */
package com.zallerex.littlereader.entities.interfaces;

import com.zallerex.littlereader.entities.parameters.ParametersStatWordGame;

public interface IParametersStatisticWord extends ICustomStatistics {
	public ParametersStatWordGame getVideo();
	public ParametersStatWordGame getPictures();
	public ParametersStatWordGame getText();
}
