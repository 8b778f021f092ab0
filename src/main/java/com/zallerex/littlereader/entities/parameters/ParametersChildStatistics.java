/*
 * Pairs a child id with a nested statistics object and converts both to and from one key/value
 * string. The statistics are written as a nested parameters string one level deeper and rebuilt
 * through ParametersStatistics.create when read.
 */
package com.zallerex.littlereader.entities.parameters;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.helpers.ParametersParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters for child statistics
 */
public class ParametersChildStatistics extends ParametersBase {
    //region Constants
    private static final String KeyDelimiter = "#", PairDelimiter = "!", TChildProfile = "pid", TStatistic = "stat";
    private static final ParametersParser _parser = new ParametersParser(KeyDelimiter, PairDelimiter);
    //endregion

    //region Properties
    private int _childId;
    private ParametersStatistics _statistics;

    public int getChildId() {
        return _childId;
    }

    public void setChildId(int value) {
        _childId = value;
    }

    public ParametersStatistics getStatistics() {
        return _statistics;
    }
    //endregion

    //region Methods

    @Override
    protected ParametersParser getParser() {
        return _parser;
    }

    @Override
    public int getProtocol() {
        return 1;
    }

    @Override
    public String getParameters(int nestedAmount, Common.ECompatibility compatibilityOld) {
        Map<String, String> pairs = new HashMap<String, String>();
        provideCompatibility(pairs, nestedAmount, compatibilityOld);
        //Adding
        pairs.put(TChildProfile, String.valueOf(_childId));
        // Embeds the nested string as a single value, using nestedAmount + 1 so the nested
        // delimiters stay apart from this level's.
        pairs.put(TStatistic, _statistics.getParameters(nestedAmount + 1, compatibilityOld));
        // Either rewrites the same text or, for an id of 0 with default skipping on, returns
        // early; in both cases the put above keeps the child id in the output.
        setValue(pairs, TChildProfile, _childId, 0);

        return ParametersParser.generateString(getProtocol(), pairs, nestedAmount);
    }

    @Override
    protected void initialize(String parameters) {
        int version = getParser().getParametersVersion(parameters);
        setVersion(version);
        // For a newer version nothing is read, and fields absent from the string keep their Java
        // defaults rather than the initializeDefault values.
        if (getProtocol() >= version) {
            Map<String, String> pairs = getParser().parseParameters(parameters);
            switch (version) {
                case 1:
                    if (pairs.containsKey(TChildProfile))
                        _childId = Integer.parseInt(pairs.get(TChildProfile));
                    // When reached through create, getNotifier() is still null here, because build
                    // calls initializeThis before setNotifier.
                    if (pairs.containsKey(TStatistic))
                        _statistics = ParametersStatistics.create(getNotifier(), pairs.get(TStatistic));
                    break;
            }
        }
    }

    @Override
    protected void initializeDefault() {
        _childId = -1;
        // Always makes a fresh empty statistics object, so a default object can be serialized at
        // once.
        _statistics = ParametersStatistics.create(getNotifier(), "");
    }

    public static ParametersChildStatistics create(INotifier notifier, String parameters) {
        return build(new ParametersChildStatistics(), notifier, parameters);
    }

    /**
     * Starts from defaults and then replaces the default statistics with the given object, sharing
     * that reference rather than copying it.
     */
    public static ParametersChildStatistics create(INotifier notifier, int childId ,ParametersStatistics statistics) {
        ParametersChildStatistics obj = create(notifier, "");
        obj._childId = childId;
        obj._statistics = statistics;
        return obj;
    }
}
//endregion
