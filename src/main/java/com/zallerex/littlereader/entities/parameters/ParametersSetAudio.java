/*
 * Base for audio-set parameters, sharing one parser built from '|' and ':'. On input it reads a
 * string into a key/value map and hands it to the parse hook. On output it adds the compatibility
 * entries before calling the fill hook. Subclasses keep their own fields by overriding parse and
 * fill, and report their kind through getType.
 */
package com.zallerex.littlereader.entities.parameters;

import com.zallerex.littlereader.entities.SetAudio;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.helpers.ParametersParser;
import com.zallerex.littlereader.entities.interfaces.IParametersSetAudio;

import java.util.HashMap;
import java.util.Map;

public abstract class ParametersSetAudio extends ParametersBase implements IParametersSetAudio {
    private static final String PairDelimiter = "|";
    private static final String KeyDelimiter = ":";

    private static final ParametersParser _parser = new ParametersParser(KeyDelimiter, PairDelimiter);

    @Override
    protected ParametersParser getParser() {
        return _parser;
    }

    /**
     * A string whose version is above getProtocol is recorded but never reaches parse, so subclass
     * fields stay as they were.
     */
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

    /**
     * Empty here, so a subclass without fields, such as ParametersSetAudioNone, need not override
     * it.
     */
    protected void parse(Map<String, String> keyValueList, int version) {
    }

    @Override
    public String getParameters(int tabLevel, Common.ECompatibility compatibility) {
        Map<String, String> keyValueList = new HashMap<>();
        provideCompatibility(keyValueList, tabLevel, compatibility);
        fill(keyValueList, tabLevel);
        return getParser().generateString(getProtocol(), keyValueList, tabLevel);
    }

    /**
     * Empty hook for subclass keys; it runs after the compatibility entries are already in the
     * map.
     */
    protected void fill(Map<String, String> keyValueList, int tabLevel) {
    }

    @Override
    public abstract SetAudio.EType getType();

    @Override
    protected void initializeDefault() {
    }

    //region protocol

    @Override
    public int getProtocol() {
        return 1;
    }

    //endregion
}
