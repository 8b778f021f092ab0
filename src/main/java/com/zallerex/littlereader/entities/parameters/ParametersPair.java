/*
 * Holds one key/value string pair and converts it to and from a delimited parameter string.
 * Instances come only from the static create methods, because the constructor is private; the
 * key/value variant first builds an empty instance and then overwrites both fields. getParameters
 * writes the Key and Value entries, and initialize reads them back only when the stored version is
 * 1, leaving the fields untouched for newer versions.
 */
package com.zallerex.littlereader.entities.parameters;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.helpers.ParametersParser;

import java.util.HashMap;
import java.util.Map;

public class ParametersPair extends ParametersBase
{

    public static ParametersPair create(INotifier notifiers, String key, String value)
    {
        // The fields are assigned directly after the empty build, so an empty value is kept here
        // even though setValue would ignore it.
        ParametersPair entity = create(notifiers);
        entity._key = key;
        entity._value = value;
        return entity;
    }

    public static ParametersPair create(INotifier notifiers, String parameters)
    {
        return build(new ParametersPair(), notifiers, parameters);
    }

    public static ParametersPair create(INotifier notifiers)
    {
        return create(notifiers, "");
    }

    private static final String KeyDelimiter = ":";
    private static final String PairDelimiter = "?";

    private static final String ParamKey = "Key";
    private static final String ParamValue = "Value";
    private static final ParametersParser _parser = new ParametersParser(KeyDelimiter, PairDelimiter);

    private ParametersPair()
    {

    }

    private String _key;
    private String _value;

    public String getKey()
    {
        return _key;
    }

    public String getValue()
    {
        return _value;
    }

    public void setValue(String value)
    {
        // Null or empty input is ignored, so the value cannot be cleared through this setter.
        if(value == null || value.isEmpty()) return;
        _value = value;
    }

    public int getProtocol()
    {
        return 1;
    }

    protected ParametersParser getParser()
    {
        return _parser;
    }

    public boolean isEmpty()
    {
        // Emptiness depends only on the key; a pair with key "" counts as empty whatever its
        // value.
        return _key == null || _key.isEmpty();
    }

    protected void initializeDefault()
    {
        _key = "";
        _value = "";
    }
    public String getParameters(int indent, Common.ECompatibility compatibility)
    {
        HashMap<String, String> pairs = new HashMap<String, String>();

        provideCompatibility(pairs, indent, compatibility);

        setValue(pairs, ParamKey, _key, "");
        setValue(pairs, ParamValue, _value, "");

        return ParametersParser.generateString(getProtocol(), pairs, indent);
    }
    protected void initialize(String parameters)
    {
        int version = getParser().getParametersVersion(parameters);
        setVersion(version);

        // A string from a newer protocol still records its version, but the key and value keep the
        // values they had before.
        if(version > getProtocol()) return;

        Map<String, String> pairs = getParser().parseParameters(parameters);

        if(version == 1)
        {
            _key = readValue(pairs, ParamKey, "", String.class);
            _value = readValue(pairs, ParamValue, "", String.class);
        }
    }
}
