/*
 * Registers under the WORD statistics key and builds ParametersStatisticWord objects from a
 * parameter string and a parent notifier.
 */
package com.zallerex.littlereader.entities.parameters;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.interfaces.ICustomStatistics;

public class BuilderStatisticWord implements IBuilderStatistics {
    @Override
    public int getStatKey() {
        return Common.EStatKey.WORD.value;
    }

    @Override
    public ICustomStatistics create(INotifier parent, String parameters) {
        return ParametersStatisticWord.create(parent, parameters);
    }
}
