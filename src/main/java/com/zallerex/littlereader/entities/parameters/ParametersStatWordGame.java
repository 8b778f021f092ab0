/*
 * Three integer counters for one word game (index, total and correct), stored with pair delimiter
 * ']' and key delimiter '~'. These differ from the '&' and '$' of ParametersStatisticCustomBase,
 * whose strings nest these ones. initialize reads the counters for version 1 with 0 as the
 * fallback, and getParameters writes them with 0 as the default. reset and initializeDefault set
 * all three to 0. copyFrom copies the counters straight from another instance.
 */
package com.zallerex.littlereader.entities.parameters;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.helpers.ParametersParser;

import java.util.HashMap;
import java.util.Map;

public class ParametersStatWordGame extends ParametersBase {
    private static final String KeyDelimiter = "~";
    private static final String PairDelimiter = "]";
    private static final String ParamIndex = "Ix";
    private static final String ParamTotal = "Tl";
    private static final String ParamCorrect = "Ct";

    private static final ParametersParser _parser = new ParametersParser(KeyDelimiter, PairDelimiter);

    private int _index;
    private int _total;
    private int _correct;

    public static ParametersStatWordGame create(INotifier notifier, String parameters) {
        return build(new ParametersStatWordGame(), notifier, parameters);
    }

    public static ParametersStatWordGame create(INotifier notifier) {
        return create(notifier, "");
    }


    public int getIndex() {
        return _index;
    }

    public void setIndex(int value) {
        _index = value;
    }

    public int getTotal() {
        return _total;
    }

    public void setTotal(int value) {
        _total = value;
    }

    public int getCorrect() {
        return _correct;
    }

    public void setCorrect(int value) {
        _correct = value;
    }


    @Override
    protected ParametersParser getParser() {
        return _parser;
    }

    /**
     * Only the three counters go into the map; no compatibility entries are added.
     */
    @Override
    public String getParameters(int tabLevel, Common.ECompatibility compatibility) {
        Map<String, String> keyValueList = new HashMap<>();
        setValue(keyValueList, ParamIndex, _index, 0);
        setValue(keyValueList, ParamTotal, _total, 0);
        setValue(keyValueList, ParamCorrect, _correct, 0);
        return getParser().generateString(getProtocol(), keyValueList, tabLevel);
    }

    /**
     * A string with a version above 1 is recorded through setVersion and left unparsed, so the
     * counters keep their values.
     */
    @Override
    protected void initialize(String parameters) {
        int version = getParser().getParametersVersion(parameters);
        setVersion(version);
        if (getProtocol() < version) {
            return;
        }

        Map<String, String> keyValueList = getParser().parseParameters(parameters);

        if (version == 1) {
            _index = readValue(keyValueList, ParamIndex, 0, Integer.class);
            _total = readValue(keyValueList, ParamTotal, 0, Integer.class);
            _correct = readValue(keyValueList, ParamCorrect, 0, Integer.class);
        }
    }

    @Override
    protected void initializeDefault() {
        _index = 0;
        _total = 0;
        _correct = 0;
    }

    /**
     * Copies the fields directly rather than through setters, with no notification.
     * ParametersStatisticWord.copyFrom relies on this to update its existing objects.
     */
    public void copyFrom(ParametersStatWordGame value) {
        _index = value._index;
        _total = value._total;
        _correct = value._correct;
    }

    /**
     * Same as initializeDefault: all three counters go back to 0.
     */
    public void reset() {
        initializeDefault();
    }

    @Override
    public int getProtocol() {
        return 1;
    }
}
