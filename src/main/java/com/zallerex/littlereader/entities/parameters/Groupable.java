/*
 * Holds a setting that is either a specific value or a reference to a group, and reads and writes
 * it as one parameter string. When the type is SPECIFIC, the value itself is serialized. Any other
 * type is a group, written as "Grp" followed by the group id, type and custom type as key-value
 * pairs. initialize reverses this: text with a "Grp" prefix is parsed into group fields, and
 * anything else is parsed as the value, with the value class choosing how.
 */
package com.zallerex.littlereader.entities.parameters;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.helpers.ParametersParser;

import java.util.HashMap;
import java.util.Map;

public class Groupable<T> extends ParametersBase implements Cloneable {

    //region constants

    private static final String KeyDelimiter = "$";
    private static final String PairDelimiter = "^";
    /**
     * This prefix tells a group string apart from a plain value string.
     */
    private static final String TGroupIdentificator = "Grp";

    private static final String TGroupId = "Id";
    private static final String TType = "Type";
    private static final String TTypeCustom = "CustType";

    private static final ParametersParser _parser = new ParametersParser(KeyDelimiter, PairDelimiter);

    //endregion

    //region fields

    private Common.EGroupableType _groupableType;
    private int _customGroupableType;
    private int _groupId;
    private T _value;
    /**
     * Decides how a non-group string is parsed. Only the parameter-string create sets it, and only
     * Integer and ParametersFont are handled.
     */
    private Class<T> _valueClass;

    //endregion

    //region c-tor & builder

    private Groupable() {}

    public static <V> Groupable<V> create(INotifier parent, Common.EGroupableType groupableType, int customGroupableType, int groupId, V value) {
        // The group fields are assigned after build, so they replace whatever build set from the
        // empty parameter string.
        Groupable instance = build(new Groupable<V>(), parent, "");
        instance._groupableType = groupableType;
        instance._customGroupableType = customGroupableType;
        instance._groupId = groupId;
        instance._value = value;
        return instance;
    }

    public static <V> Groupable<V> create(INotifier parent, V value) {
        Groupable instance = build(new Groupable<V>(), parent);
        instance._groupableType = Common.EGroupableType.SPECIFIC;
        instance._value = value;
        return instance;
    }

    public static <V> Groupable<V> create(INotifier parent, String parameters, Class<V> valueClass) {
        Groupable instance = new Groupable<V>();
        instance._groupableType = Common.EGroupableType.SPECIFIC;
        // The value class is assigned before build is called, so it is already in place for
        // initialize, which needs it to parse a non-group string.
        instance._valueClass = valueClass;
        return build(instance, parent, parameters);
    }

    //endregion

    //region public properties

    public T getValue() {
        return _value;
    }

    public void setValue(T value) {
        // Setting a value makes this a SPECIFIC holder. A ParametersBase value is also given this
        // object's notifier.
        _groupableType = Common.EGroupableType.SPECIFIC;
        _value = value;
        if (_value instanceof ParametersBase) ((ParametersBase)_value).setNotifier(getNotifier());
    }

    public boolean isGroup() {
        // Every type other than SPECIFIC counts as a group, including CUSTOM and RANDOM.
        return _groupableType != Common.EGroupableType.SPECIFIC;
    }

    public Common.EGroupableType getGroupableType() {
        return _groupableType;
    }

    public void setGroupableType(Common.EGroupableType groupableType) {
        _groupableType = groupableType;
    }

    public int getCustomGroupableType() {
        // The custom type reads as 0 unless the type is CUSTOM, even when a number is stored.
        return _groupableType != Common.EGroupableType.CUSTOM ? 0 : _customGroupableType;
    }

    public void setCustomGroupableType(int customGroupableType) {
        if (_customGroupableType == customGroupableType) return;
        // A non-zero custom type switches the type to CUSTOM, while zero leaves the type alone.
        // For example, setting 3 on a RANDOM holder gives CUSTOM with 3, and setting 0 afterwards
        // keeps CUSTOM with 0.
        if (_groupableType != Common.EGroupableType.CUSTOM && customGroupableType != 0) _groupableType = Common.EGroupableType.CUSTOM;
        _customGroupableType = customGroupableType;
    }

    public int getGroupId() {
        return _groupId;
    }

    public void setGroupId(int groupId) {
        _groupId = groupId;
    }

    //endregion

    //region ParametersBase implementation

    @Override
    public int getProtocol() {
        // Version 1 is written into group strings, and initialize parses only strings of this
        // version or lower.
        return 1;
    }

    @Override
    protected ParametersParser getParser() { return _parser; }

    @Override
    public String getParameters(int currentProtocol, Common.ECompatibility compatibilty) {
        String result = "";
        if (isGroup()) {
            Map<String, String> pairs = new HashMap<>();
            // A group string carries only the id and the two type fields; the value is not
            // written.
            setValue(pairs, TGroupId, getGroupId());
            setValue(pairs, TType, getGroupableType());
            setValue(pairs, TTypeCustom, getCustomGroupableType());
            result = TGroupIdentificator + ParametersParser.generateString(getProtocol(), pairs, currentProtocol);
        }
        else if (_value != null) {
            if (_value.getClass().isPrimitive()) {
                result = String.valueOf(_value);
            }
            else if (_value instanceof ParametersBase) {
                // A nested parameters value is written one protocol level deeper than this object.
                result = ((ParametersBase)_value).getParameters(currentProtocol + 1, compatibilty);
            }
            else {
                result = _value.toString();
            }
        }
        return result;
    }

    @Override
    protected void initialize(String parameters) {
        boolean needCheckDefault = false;
        if (parameters.startsWith(TGroupIdentificator)) {
            String groupParameters = parameters.substring(TGroupIdentificator.length());
            // The version is read from the text after the prefix and recorded with setVersion,
            // even when it is too new to parse.
            int protocol = getParser().getParametersVersion(groupParameters);
            setVersion(protocol);
            try {
                // A version above 1 skips parsing and leaves the fields as they were. A version
                // below 1 parses the pairs but reads nothing from them.
                if (protocol <= getProtocol()) {
                    Map<String, String> pairs = getParser().parseParameters(groupParameters);
                    if (protocol == 1) {
                        // Missing keys fall back to RANDOM, a custom type of 0 and a group id of
                        // -1.
                        _groupableType = readValue(pairs, TType, Common.EGroupableType.RANDOM, Common.EGroupableType.class);
                        _customGroupableType = readValue(pairs, TTypeCustom, 0, Integer.class);
                        _groupId = readValue(pairs, TGroupId, -1, Integer.class);
                    }
                }
            }
            catch (Exception e) { needCheckDefault = true; }
        }
        else needCheckDefault = true;
        // This branch runs only after a parse failure or for text without the prefix. The whole
        // string is parsed as the value, not just the part after the prefix.
        if (needCheckDefault) {
            // An Integer value class needs numeric text. A font value is built with this object's
            // notifier. For any other class the value stays unchanged.
            if (_valueClass == Integer.class) { _value = (T)new Integer(parameters); }
            else if (_valueClass == ParametersFont.class) { _value = (T)ParametersFont.create(getNotifier(), parameters); }
        }
    }

    @Override
    protected void initializeDefault() {
        // The defaults are a CUSTOM type with custom type 0, group id -1 and no value.
        _groupableType = Common.EGroupableType.CUSTOM;
        _customGroupableType = 0;
        _groupId = -1;
        _value = null;
    }

    //endregion

    //region public methods

    void copy(Groupable<T> groupable) {
        copy(groupable, true);
    }

    void copy(Groupable<T> groupable, boolean notifyListeners) {
        // A null source is ignored. Otherwise the value reference is shared rather than copied,
        // and this object's _valueClass is kept.
        if (groupable == null) return;
        _groupableType = groupable._groupableType;
        _customGroupableType = groupable._customGroupableType;
        _groupId = groupable._groupId;
        _value = groupable._value;
        if (notifyListeners) notifyListeners();
    }

    @Override
    protected Groupable<T> clone() {
        try {
            // The clone is shallow and shares _value with the original; any exception gives null.
            return (Groupable<T>)super.clone();
        }
        catch (Exception e){}
        return null;
    }

    //endregion
 }
