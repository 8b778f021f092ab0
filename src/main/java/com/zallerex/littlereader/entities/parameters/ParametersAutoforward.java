package com.zallerex.littlereader.entities.parameters;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.helpers.ParametersParser;
import com.zallerex.littlereader.entities.interfaces.IParametersAutoforward;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters for Autoforward
 */
public class ParametersAutoforward extends ParametersBase implements IParametersAutoforward {
    //Constants
    private static final String PairDelimiter = "!", KeyDelimiter = "#";
    //Entity
    private static final ParametersParser _parser = new ParametersParser(KeyDelimiter, PairDelimiter);
    //Properties
    private boolean _isAllowed;
    private int _speed, _slideMinTime;

    /**
     * Creates new object
     *
     * @param isAllowed    Is allowed
     * @param speed        Speed
     * @param slideMinTime Slide min time
     */
    public ParametersAutoforward(boolean isAllowed, int speed, int slideMinTime) {
        _isAllowed = isAllowed;
        _speed = speed;
        _slideMinTime = slideMinTime;
    }

    public ParametersAutoforward() {
    }

    /**
     * Is autoforward allowed
     *
     * @return True, if Autoforward allowed, else otherwise
     */
    public boolean isAllowed() {
        return _isAllowed;
    }

    /**
     * Sets Is autoforward allowed
     *
     * @param value True, if Autoforward allowed, else otherwise
     */
    public void setAllowed(boolean value) {
        _isAllowed = value;
    }

    /**
     * Internal speed
     *
     * @return Speed
     */
    public int getSpeed() {
        return _speed;
    }

    /**
     * Sets Internal speed
     *
     * @param value Speed
     */
    public void setSpeed(int value) {
        _speed = value;
    }

    /**
     * Gets real speed
     *
     * @return Speed
     */
    public int getRealSpeed() {
        // Maps the stored speed linearly onto milliseconds of DefaultDuration: speed 1 gives 0,
        // speed 6 gives (1.2 - 0.2) * 1000 = 1000, and speed 0 gives -200.
        return (int) (((float) getSpeed() * 0.2f - 0.2f) * (float) DefaultDuration);
    }

    /**
     * Gets slide min time
     *
     * @return Parameter value
     */
    public int getSlideMinTime() {
        return _slideMinTime;
    }

    /**
     * Sets slide min time
     *
     * @param value Parameter value
     */
    public void setSlideMinTime(int value) {
        _slideMinTime = value;
    }

    /**
     * Get inner parser
     *
     * @return Parser
     */
    @Override
    protected ParametersParser getParser() {
        return _parser;
    }

    @Override
    protected void initialize(String parameters) {
        int version = getParser().getParametersVersion(parameters);
        setVersion(version);
        // Strings written by a newer protocol than this class knows are left unread, so the fields
        // keep their constructor values.
        if (getProtocol() >= version) {
            Map<String, String> pairs = getParser().parseParameters(parameters);
            switch (version) {
                case 1:
                    // Keys missing from the string fall back to the shared Default instance,
                    // matching how getParameters omits values equal to the defaults.
                    _isAllowed = readValue(pairs, TAutoforwardIsUsed, Default.isAllowed(), Boolean.class);
                    _speed = readValue(pairs, TAutoforwardSpeed, Default.getSpeed(), Integer.class);
                    _slideMinTime = readValue(pairs, TAutoforwardMinTime, Default.getSlideMinTime(), Integer.class);
                    break;
            }
        }
    }

    @Override
    protected void initializeDefault() {
        // Copies without notifying, because during build the notifier is not yet attached.
        copy(Default, false);
    }

    @Override
    public String getParameters(int nestedAmount, Common.ECompatibility compatibility) {
        Map<String, String> pairs = new HashMap<String, String>();
        // The compatibility pairs go in first, so the values set below replace any entry with the
        // same key.
        provideCompatibility(pairs, nestedAmount, compatibility);
        //Get
        setValue(pairs, TAutoforwardIsUsed, _isAllowed, Default.isAllowed());
        setValue(pairs, TAutoforwardSpeed, _speed, Default.getSpeed());
        setValue(pairs, TAutoforwardMinTime, _slideMinTime, Default.getSlideMinTime());
        //Return
        return ParametersParser.generateString(getProtocol(), pairs, nestedAmount);
    }

    /**
     * Copies another ParametersAutoforward to this one
     *
     * @param other Another ParametersAutoforward
     */
    void copy(IParametersAutoforward other) {
        copy(other, true);
    }

    /**
     * Copies another ParametersAutoforward to this one
     *
     * @param other  Another ParametersAutoforward
     * @param notify Notify listeners
     */
    void copy(IParametersAutoforward other, boolean notify) {
        // A null source leaves every field unchanged and sends no notification.
        if (other == null)
            return;
        //Initialize
        _isAllowed = other.isAllowed();
        _speed = other.getSpeed();
        _slideMinTime = other.getSlideMinTime();
        //Notify listeners
        if (notify)
            notifyListeners();
    }

    /**
     * Copy from other entity
     * @param other Other entity
     */
    @Override
    public void copyFrom(IParametersAutoforward other) {
        // The setters used here do not notify listeners, unlike copy(other).
        setAllowed(other.isAllowed());
        setSpeed(other.getSpeed());
        setSlideMinTime(other.getSlideMinTime());
    }

    /**
     * Checks, are parameters equals
     *
     * @param other Other object
     * @return <c>True</c>, if they are, else otherwise
     */
    public boolean isEquals(IParametersAutoforward other) {
        // Throws NullPointerException when other is null.
        return isAllowed() == other.isAllowed() && getSpeed() == other.getSpeed()
                && getSlideMinTime() == other.getSlideMinTime();
    }

    @Override
    public int getProtocol() {
        return 1;
    }

    /**
     * Creates new ParametersAutoforward with parameters, string
     *
     * @param notifier   Notifier
     * @param parameters String with parameters
     * @return Created ParametersAutoforward
     */
    public static ParametersAutoforward create(INotifier notifier, String parameters) {
        return build(new ParametersAutoforward(), notifier, parameters);
    }

    /**
     * Creates new ParametersAutoforward without parameters
     *
     * @param notifier Notifier
     * @return Created ParametersAutoforward
     */
    public static ParametersAutoforward create(INotifier notifier) {
        return create(notifier, "");
    }

    //Constants
    private static final int DefaultSpeed = 0;
    private static final int DefaultDuration = 1000;
    private static final int SpeedRate = 1000;
    //Keys
    public static final String TAutoforward = "AF";
    private static final String TAutoforwardIsUsed = "IsUsed";
    private static final String TAutoforwardSpeed = "Speed";
    private static final String TAutoforwardMinTime = "MinTime";

    /**
     * Default ParametersAutoforward
     */
    public static final ParametersAutoforward Default = new ParametersAutoforward(true, DefaultSpeed, DefaultDuration);
}
