/*
 * Base for custom statistics, with one shared parser using '&' and '$'. initialize reads a string
 * into a map and passes it to parse when its version is at most 1. getParameters builds the string
 * from whatever fill puts into the map. Subclasses add their data by overriding parse, fill and
 * initializeDefault.
 */
package com.zallerex.littlereader.entities.parameters;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.helpers.ParametersParser;

import java.util.HashMap;
import java.util.Map;

public abstract class ParametersStatisticCustomBase extends ParametersBase {
    private static final String KeyDelimiter = "&";
    private static final String PairDelimiter = "$";

    private static final ParametersParser _parser = new ParametersParser(KeyDelimiter, PairDelimiter);

    @Override
    protected ParametersParser getParser() {
        return _parser;
    }

    /**
     * No compatibility entries are added at this level; compatibility is only handed on to fill so
     * nested strings can use it.
     */
    @Override
    public String getParameters(int tabLevel, Common.ECompatibility compatibility) {
        Map<String, String> keyValueList = new HashMap<>();
        fill(keyValueList, tabLevel, compatibility);
        return getParser().generateString(getProtocol(), keyValueList, tabLevel);
    }

    @Override
    protected void initialize(String parameters) {
        int version = getParser().getParametersVersion(parameters);
        setVersion(version);
        if (getProtocol() < version) {
            return;
        }

        Map<String, String> keyValueList = getParser().parseParameters(parameters);
        parse(keyValueList, version);
    }

    protected void parse(Map<String, String> keyValueList, int version) {
    }

    protected void fill(Map<String, String> keyValueList, int tabLevel, Common.ECompatibility compatibility) {
    }

    @Override
    public int getProtocol() {
        return 1;
    }

    @Override
    protected void initializeDefault() {
    }
}
