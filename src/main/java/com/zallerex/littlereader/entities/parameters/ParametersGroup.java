/*
 * Holds the expanded or collapsed state of a folder group and converts it to and from a parameter
 * string that uses ':' between key and value and '|' between pairs. getParameters writes the state
 * under the State key with protocol 1. initialize reads it back only from version 1 strings.
 * EXPANDED serves as the default when writing, when reading and in initializeDefault.
 */
package com.zallerex.littlereader.entities.parameters;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.helpers.ParametersParser;

import java.util.HashMap;
import java.util.Map;

public class ParametersGroup extends ParametersBase implements IParametersGroup {
    private static final String KeyDelimiter = ":";
    private static final String PairDelimiter = "|";
    private static final ParametersParser _parser = new ParametersParser(KeyDelimiter, PairDelimiter);

    protected static final String ParamState = "State";

    private ParametersGroup() {
    }

    public static ParametersGroup create(INotifier notifier, String params) {
        return build(new ParametersGroup(), notifier, params);
    }

    public static ParametersGroup create(INotifier notifier) {
        return create(notifier, "");
    }

    private Common.EFolderState _state;

    @Override
    public int getProtocol() {
        return 1;
    }

    @Override
    public Common.EFolderState getState() {
        return _state;
    }

    @Override
    public void setState(Common.EFolderState val) {
        _state = val;
    }

    public boolean isExpanded() {
        return _state == Common.EFolderState.EXPANDED;
    }

    @Override
    protected ParametersParser getParser() {
        return _parser;
    }

    @Override
    public String getParameters(int version, Common.ECompatibility compatibility) {
        // Compatibility entries are added first, then the state, with EXPANDED passed as its
        // default value.
        Map<String, String> map = new HashMap<>();
        provideCompatibility(map, version, compatibility);

        setValue(map, ParamState, _state, Common.EFolderState.EXPANDED);

        return ParametersParser.generateString(getProtocol(), map, version);
    }

    @Override
    protected void initialize(String params) {
        // The version is recorded even when it is too new; a string newer than protocol 1 is left
        // unparsed, and the state keeps its current value.
        int version = getParser().getParametersVersion(params);
        setVersion(version);
        if (version > getProtocol())
            return;
        Map<String, String> map = getParser().parseParameters(params);
        // Only version 1 strings are read, with EXPANDED passed as the fallback for the State key.
        if (version == 1) {
            _state = readValue(map, ParamState, Common.EFolderState.EXPANDED, Common.EFolderState.class);
        }
    }

    @Override
    protected void initializeDefault() {
        _state = Common.EFolderState.EXPANDED;
    }

    void copy(ParametersGroup source) {
        copy(source, true);
    }

    /**
     * A null source leaves the state untouched and notifies nobody; otherwise listeners are
     * notified only when notify is true.
     */
    void copy(ParametersGroup source, boolean notify) {
        if (source == null)
            return;
        _state = source.getState();
        if (notify)
            notifyListeners();
    }
}
