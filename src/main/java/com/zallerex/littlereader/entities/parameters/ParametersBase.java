package com.zallerex.littlereader.entities.parameters;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.helpers.ParametersParser;

import java.util.Map;

/**
 * Base for parameters entities classes
 */
public abstract class ParametersBase {
    //Properties
    private INotifier _notifier;
    private boolean _isNotify = true;
    private int _version = 1;

    /**
     * Check, if we need to notify ui about changes
     *
     * @return True, if we need to notify, else otherwise
     */
    public boolean isNotify() {
        return _isNotify;
    }

    /**
     * Sets flag notify ui about changes
     *
     * @param value True, if we need to notify, else otherwise
     */
    public void setNotify(boolean value) {
        _isNotify = value;
    }

    /**
     * Version of parameters
     *
     * @return Version
     */
    public int getVersion() {
        return _version;
    }

    /**
     * Sets version of parameters
     *
     * @param value Version
     */
    public void setVersion(int value) {
        _version = value;
    }

    /**
     * Get current parameters protocol
     *
     * @return Protocol
     */
    public abstract int getProtocol();

    /**
     * Get notifier
     */
    public INotifier getNotifier() {
        return _notifier;
    }

    /**
     * Sets notifier
     *
     * @param value Notifier
     */
    public void setNotifier(INotifier value) {
        _notifier = value;
    }

    //Initializations
    /**
     * Protected constructor for inheritors
     */
    protected ParametersBase() {
    }

    /**
     * Shared by all parameter classes; changing it affects every later serialization in the
     * process.
     */
    private static boolean _useDefaultParameters = true;

    /**
     * Check should we skip values equal to default ones
     *
     * @return True, if should skip, else otherwise
     */
    public static boolean useDefaultParameters() {
        return _useDefaultParameters;
    }

    /**
     * Sets flag should we skip values equal to default ones
     *
     * @param value True, if should skip, else otherwise
     */
    public static void setUseDefaultParameters(boolean value) {
        _useDefaultParameters = value;
    }

    /**
     * Deserialize object from string
     *
     * @param parameters Parameters
     */
    protected void initializeThis(String parameters) {
        // A null or empty string goes to initializeDefault, so initialize only ever receives
        // non-empty text.
        if (parameters == null || parameters.isEmpty()) {
            //Implements initialize default
            initializeDefault();
        } else {
            //Implements initialize
            initialize(parameters);
        }
    }

    /**
     * Implementer will initialize parameters
     *
     * @param parameters Parameters
     */
    protected abstract void initialize(String parameters);

    /**
     * Implementer will initialize default parameters
     */
    protected abstract void initializeDefault();

    //Parameters
    /**
     * Provide additional compatibility parameters
     *
     * @param pairs            Key && Value loaded parameters
     * @param nestedAmount     Protocol level
     * @param compatibilityOld To what old protocol should be compatible
     */
    protected void provideCompatibility(Map<String, String> pairs, int nestedAmount, Common.ECompatibility compatibilityOld) {
    }

    /**
     * Get parameters
     *
     * @param nestedAmount     Protocol level
     * @param compatibilityOld To what old protocol should be compatible
     * @return Parameters parsed in string
     */
    public abstract String getParameters(int nestedAmount, Common.ECompatibility compatibilityOld);

    /**
     * Sends change event to all subscribers
     */
    protected void notifyListeners() {
        notifyListeners(INotifier.NotifierArgs.Default);
    }

    /**
     * Sends change event to all subscribers
     *
     * @param args Additional parameters
     */
    protected void notifyListeners(final INotifier.NotifierArgs args) {
        // Silently does nothing when no notifier is attached or notification is switched off.
        if (_notifier == null || !isNotify())
            return;
        _notifier.notifyListeners(this, args);
    }

    /**
     * Gets inner parser
     *
     * @return Parser
     */
    protected abstract ParametersParser getParser();

    /**
     * Builder for ParametersBase descendants
     *
     * @param <T>      Type of parameters object
     * @param object   Input object
     * @param notifier Notifier of changes
     * @return Object with parameters
     */
    protected static <T extends ParametersBase> T build(T object, INotifier notifier) {
        return build(object, notifier, "");
    }

    /**
     * Builder for ParametersBase descendants
     *
     * @param <T>        Type of parameters object
     * @param object     Input object
     * @param notifier   Notifier of changes
     * @param parameters Input parameters
     * @return Object with parameters
     */
    protected static <T extends ParametersBase> T build(T object, INotifier notifier, String parameters) {
        // The notifier is attached only after initialization, so listeners are never notified
        // while the object is being parsed.
        object.initializeThis(parameters);
        object.setNotifier(notifier);
        return object;
    }

    /**
     * Reads one value by key from Key && Value collection
     *
     * @param pairs        Key && Value collection
     * @param key          Key
     * @param defaultValue Default value (if field wasn't filled)
     * @param <T>          Type of value
     * @return Value by key
     */
    protected <T> T readValue(final Map<String, String> pairs, final String key,
                              final T defaultValue, Class<T> type) {
        // A key that is present converts its text, even when that text is empty; only a missing
        // key yields the default.
        if (pairs == null)
            throw new NullPointerException("pairs");
        //Read value
        if (pairs.containsKey(key)) {
            String value = pairs.get(key);
            return Convert.parse(value, type);
        } else
            return defaultValue;
    }

    /**
     * Sets one value by key to Key && Value collection
     *
     * @param pairs Key && Value collection
     * @param key   Key
     * @param value Value
     * @param <T>   Type of value
     */
    protected <T> void setValue(final Map<String, String> pairs, final String key, final T value) {
        setValue(pairs, key, value, null, true);
    }

    /**
     * Sets one value by key to Key && Value collection
     *
     * @param pairs        Key && Value collection
     * @param key          Key
     * @param value        Value
     * @param defaultValue Default value (if field wasn't filled)
     * @param <T>          Type of value
     */
    protected <T> void setValue(final Map<String, String> pairs, final String key, final T value,
                                final T defaultValue) {
        setValue(pairs, key, value, defaultValue, true);
    }

    /**
     * Sets one value by key to Key && Value collection
     *
     * @param pairs        Key && Value collection
     * @param key          Key
     * @param value        Value
     * @param defaultValue Default value
     * @param skipDefault  If true, value equal to default one isn't saved (when default parameters are used)
     * @param <T>          Type of value
     */
    private <T> void setValue(final Map<String, String> pairs, final String key, final T value,
                              final T defaultValue, boolean skipDefault) {
        // value must not be null, because both the equals call and getClass dereference it; a null
        // defaultValue simply never matches.
        if (useDefaultParameters() && skipDefault && value.equals(defaultValue))
            return;
        Class<?> type = value.getClass();
        String text;
        // Enums carrying EnumInfo are written as the int in their public "value" field (isInteger)
        // or "flag" field; otherwise they are written as their ordinal, so reordering constants
        // changes the stored text.
        if (type.isEnum()) {
            //Enums are saved by annotated field value or by ordinal
            Common.EnumInfo info = type.getAnnotation(Common.EnumInfo.class);
            if (info == null) {
                text = Integer.toString(((Enum<?>) value).ordinal());
            } else {
                try {
                    text = String.valueOf((info.isInteger() ? type.getField("value") : type.getField("flag")).getInt(value));
                } catch (Exception e) {
                    // Covers a missing field or a field that is not an int.
                    throw new IllegalArgumentException("Parameters - setValue");
                }
            }
        } else {
            text = value.toString();
        }
        pairs.put(key, text);
    }
}
