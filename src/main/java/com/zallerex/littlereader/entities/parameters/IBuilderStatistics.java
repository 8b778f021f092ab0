/*
 * A builder for one statistics kind, exposing its integer key and a factory from a parameter
 * string.
 */
package com.zallerex.littlereader.entities.parameters;

import com.zallerex.littlereader.entities.interfaces.ICustomStatistics;

public interface IBuilderStatistics {
    int getStatKey();
    ICustomStatistics create(INotifier parent, String parameters);
}
