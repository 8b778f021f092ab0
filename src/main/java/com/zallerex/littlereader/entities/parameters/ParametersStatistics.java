/*
 * Keeps one item's usage record (a use count, a usage state, the last-play time and an optional
 * block of custom statistics) and turns it to and from a key:value|key:value string through a
 * shared parser. initialize reads a version-1 string, initializeDefault resets to zero uses, NEVER
 * and the current time, and getParameters writes the fields back, nesting the custom block one
 * offset deeper. Times are stored rounded down to whole seconds by formatting and re-parsing them
 * in UTC. The custom block stays a raw string until getCustom builds an object for it from the
 * custom key; after that, the object's own output is what gets saved.
 */
package com.zallerex.littlereader.entities.parameters;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.helpers.ParametersParser;
import com.zallerex.littlereader.entities.interfaces.ICustomStatistics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.SimpleTimeZone;

public class ParametersStatistics extends ParametersBase
{
    private static final String DateFormat = "yyyy-MM-dd HH:mm:ss";

    private static final String TCountOfUses = "Count";
    private static final String TUsingState = "State";
    private static final String TPlayDate = "Date";
    private static final String ParamCustomStatistics = "Custom";

    private static final String KeyDelimeter = ":";
    private static final String PairDelimeter = "|";

    private static final ParametersParser _parser = new ParametersParser(KeyDelimeter, PairDelimeter);

    protected ParametersStatistics() {}

    public static ParametersStatistics create(INotifier notifier)
    {
        return create(notifier, "");
    }

    public static ParametersStatistics create(INotifier notifier, String parameters)
    {
        return build(new ParametersStatistics(), notifier, parameters);
    }

    // fields
    private int _countOfUses;
    public int getCountOfUses()
    {
        return _countOfUses;
    }

    public void setCountOfUses(int value)
    {
        _countOfUses = value;
    }

    private Common.EUsingState _usingState;
    public Common.EUsingState getUsingState()
    {
        return _usingState;
    }

    public void setUsingState(Common.EUsingState value)
    {
        _usingState = value;
    }

    /**
     * A positive count overrides the stored state: with 3 uses and state NEVER the result is
     * COMPLETE, while with 0 uses the stored state is returned as is.
     */
    public Common.EUsingState getUsingResult()
    {
        return _countOfUses > 0 ? Common.EUsingState.COMPLETE : getUsingState();
    }

    private Date _datePlay;
    public Date getDate()
    {
        // Formatting and parsing in the same local zone gives back the same instant to the second,
        // so callers get a new Date rather than the stored object; if parsing fails the stored
        // time is reset to now and a clone of it is returned.
        SimpleDateFormat formatLocal = getFormatLocal();

        try
        {
            return formatLocal.parse(formatLocal.format(_datePlay));
        }
        catch (ParseException pe)
        {
            recoverDate();
            return (Date) _datePlay.clone();
        }
    }

    public void setDate(Date value)
    {
        // The UTC round trip drops milliseconds, so 10:15:30.750 is stored as 10:15:30.000, the
        // same precision getParameters writes and initialize reads back.
        SimpleDateFormat formatUTC = getFormatUTC();
        try
        {
            _datePlay = formatUTC.parse(formatUTC.format(value));
        }
        catch (ParseException pe)
        {
            recoverDate();
        }
    }

    /**
     * Stays -1 until setCustomKey is called; getCustom passes it to BuilderStatistics to choose
     * which custom statistics object to build.
     */
    private int _customKey = -1;
    protected int getCustomKey()
    {
        return _customKey;
    }

    // ParametersBase implementation
    @Override
    protected ParametersParser getParser()
    {
        return _parser;
    }

    @Override
    public int getProtocol()
    {
        return 1;
    }

    // actions
    public void incrementCountOfUses()
    {
        incrementCountOfUses(true);
    }

    public void incrementCountOfUses(boolean isDateUpdate)
    {
        ++_countOfUses;

        if (isDateUpdate) updateDate();
    }

    /**
     * Sets the last-play time to the current time, truncated to seconds by recoverDate.
     */
    public void updateDate()
    {
        recoverDate();
    }

    @Override
    protected void initialize(String parameters)
    {
        int version = getParser().getParametersVersion(parameters);
        setVersion(version);

        // A string written by a newer protocol is left unread and only its version is recorded.
        if (getProtocol() < version) return;

        Map<String, String> result = getParser().parseParameters(parameters);

        switch (version)
        {
            case 1:
                _countOfUses = readValue(result, TCountOfUses, 0, Integer.class);
                _usingState = readValue(result, TUsingState, Common.EUsingState.NEVER, Common.EUsingState.class);

                // When the Date key is missing the stored time is left as it was, and an
                // unparsable value falls back to the current time.
                if (result.containsKey(TPlayDate))
                {
                    SimpleDateFormat formatUTC = getFormatUTC();
                    try
                    {
                        _datePlay = formatUTC.parse(result.get(TPlayDate));
                    }
                    catch (ParseException pe)
                    {
                        recoverDate();
                    }
                }

                // The raw custom string is kept so that getCustom can build the custom object from
                // it later.
                _customParameters = result.containsKey(ParamCustomStatistics) ? result.get(ParamCustomStatistics) : "";
                break;

            default:
                break;
        }
    }

    private String _customParameters;
    @Override
    protected void initializeDefault()
    {
        _countOfUses = 0;
        _usingState = Common.EUsingState.NEVER;
        recoverDate();

        _customParameters = "";
    }

    @Override
    public String getParameters(int offset, Common.ECompatibility compatibility)
    {
        Map<String, String> result = new HashMap<String, String>();

        provideCompatibility(result, offset, compatibility);

        setValue(result, TCountOfUses, _countOfUses, 0);
        setValue(result, TUsingState, _usingState, Common.EUsingState.NEVER);

        // The time is written in UTC, the same zone initialize parses with.
        setValue(result, TPlayDate, getFormatUTC().format(_datePlay), "");

        String parameters = "";
        // Once the custom object exists, its own serialization wins over the raw string read
        // earlier, and an empty result adds no Custom entry.
        if (_custom != null)
            parameters = _custom.getParameters(offset + 1, compatibility);
        else
            parameters = _customParameters;

        if (parameters != null && !parameters.isEmpty())
            setValue(result, ParamCustomStatistics, parameters, "");

        return ParametersParser.generateString(getProtocol(), result, offset);
    }

    public void copy(ParametersStatistics source)
    {
        copy(source, false);
    }

    /**
     * Copies the count, the state and a clone of the time, so the two objects never share a Date;
     * clone needs a non-null source time. The custom key and raw custom string are not copied. The
     * custom object is copied only if the source has already built one, and this object's own
     * custom is then built first through getCustom.
     */
    public void copy(ParametersStatistics source, boolean isNotify)
    {
        if(source == null) return;

        _countOfUses = source._countOfUses;
        _usingState = source._usingState;
        _datePlay = (Date) source._datePlay.clone();

        if(source._custom != null)
            getCustom().copyFrom(source.getCustom());

        if(isNotify)
            notifyListeners();
    }

    // custom stuff
    private ICustomStatistics _custom;
    public <T extends ICustomStatistics> T getCustom()
    {
        if (_custom == null)
        {
            // Built lazily on first access; the cast to T is unchecked, so asking for the wrong
            // type fails with a ClassCastException where the caller uses the result.
            _custom = BuilderStatistics.getStatistics(_customKey, getNotifier(), _customParameters);
        }

        return (T) _custom;
    }

    public void setCustomKey(int key)
    {
        _customKey = key;
    }

    public void resetCustom()
    {
        // Either way the custom object is reset; if it doesn't exist yet, it is first built from
        // the key and raw string, and that new object is reset.
        if (_custom != null)
            _custom.reset();
        else
            getCustom().reset();
    }

    // helpers
    private static SimpleDateFormat getFormatUTC()
    {
        // A new formatter is made per call, so no SimpleDateFormat instance is shared between
        // callers.
        SimpleDateFormat format = new SimpleDateFormat(DateFormat);
        format.setTimeZone(new SimpleTimeZone(SimpleTimeZone.UTC_TIME, "UTC"));
        return format;
    }

    private static SimpleDateFormat getFormatLocal()
    {
        SimpleDateFormat format = new SimpleDateFormat(DateFormat);
        // Uses the default time zone as reported by Calendar.
        format.setTimeZone(Calendar.getInstance().getTimeZone());
        return format;
    }

    private boolean recoverDate()
    {
        SimpleDateFormat formatUTC = getFormatUTC();
        // Formatting now and parsing it back truncates the current time to whole seconds; if
        // parsing fails, the untruncated time is used and false is returned.
        String date = formatUTC.format(new Date());

        boolean result = false;
        try
        {
            _datePlay = formatUTC.parse(date);
            result = true;
        }
        catch (ParseException pe)
        {
            _datePlay = new Date();
        }

        return result;
    }
}
