/*
 * Abstract base for link parameters that keeps a key string and a numeric sub-id and converts them
 * to and from a parameter string, using '#' between key and value and '!' between pairs.
 * getParameters and initialize handle the versioning and hand the entries to fill and parse.
 * Subclasses extend fill and parse to add their own fields after calling the base versions, and
 * they supply the link type and clone.
 */
package com.zallerex.littlereader.entities.parameters;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.helpers.ParametersParser;
import com.zallerex.littlereader.entities.interfaces.IParametersLink;

import java.util.HashMap;
import java.util.Map;

public abstract class ParametersLink extends ParametersBase implements IParametersLink {
    private static final String KeyDelimeter = "#";
    private static final String PairDelimeter = "!";
    private static final ParametersParser _parser = new ParametersParser(KeyDelimeter, PairDelimeter);

    protected static final String ParamKey = "Key";
    protected static final String ParamSubId = "SubId";

    private String _key = "";
    /**
     * Starts at 0 from the field initializer, while initializeDefault and parse use -1 as the
     * default sub-id.
     */
    private int _subId;

    @Override
    public String getKey() {
        return _key;
    }

    @Override
    public void setKey(String key) {
        _key = key;
    }

    @Override
    public int getSubId() {
        return _subId;
    }

    @Override
    public void setSubId(int val) {
        _subId = val;
    }

    @Override
    public abstract IParametersLink.EParamType getParamType();

    @Override
    public abstract Object clone();

    @Override
    protected ParametersParser getParser() {
        return _parser;
    }

    @Override
    public String getParameters(int version, Common.ECompatibility compatibility) {
        Map<String, String> map = new HashMap<>();
        provideCompatibility(map, version, compatibility);

        // Subclass entries join the map through the fill override, after the compatibility
        // entries.
        fill(map, version);

        return ParametersParser.generateString(getProtocol(), map, version);
    }

    @Override
    protected void initialize(String params) {
        // The version is stored before the check; a string newer than protocol 1 is not parsed,
        // and the fields keep their current values.
        int version = getParser().getParametersVersion(params);
        setVersion(version);
        if (version > getProtocol())
            return;
        Map<String, String> pair = getParser().parseParameters(params);
        parse(pair, version);
    }

    @Override
    protected void initializeDefault() {
        _key = "";
        _subId = -1;
    }

    @Override
    public int getProtocol() {
        return 1;
    }

    protected void fill(Map<String, String> map, int version) {
        setValue(map, ParamKey, getKey());
        setValue(map, ParamSubId, getSubId());
    }

    /**
     * Only version 1 is read, with an empty key and sub-id -1 as the fallbacks for missing
     * entries.
     */
    protected void parse(Map<String, String> map, int version) {
        if (version == 1) {
            _key = readValue(map, ParamKey, "", String.class);
            _subId = readValue(map, ParamSubId, -1, Integer.class);
        }
    }

    /**
     * Copies without checking the link type and always notifies listeners; subclasses add their
     * own type check before calling this.
     */
    @Override
    public void copyFrom(IParametersLink source) {
        _key = source.getKey();
        _subId = source.getSubId();
        notifyListeners();
    }
}
