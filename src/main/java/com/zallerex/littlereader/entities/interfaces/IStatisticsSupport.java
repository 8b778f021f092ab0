/*
 * An IProxyEntity that carries ParametersStatistics and can render them as a string.
 */
package com.zallerex.littlereader.entities.interfaces;

import com.zallerex.littlereader.entities.parameters.ParametersStatistics;
import com.zallerex.littlereader.entities.proxy.IProxyEntity;

public interface IStatisticsSupport extends IProxyEntity {
    public ParametersStatistics getPStatistics();
    public String statisticToString();
}
