/*
 * Keeps an ordered list of play modes and converts it to and from a delimited parameter string in
 * which each mode's flag is stored under its list index. initialize rebuilds the list from
 * consecutive index keys. initializeDefault, reset and the copy methods replace its contents with
 * those of another instance, by default the two-mode Default. clone gives the copy its own list,
 * so changing one instance's modes does not change the other's.
 */
package com.zallerex.littlereader.entities.parameters;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.helpers.ParametersParser;
import com.zallerex.littlereader.entities.interfaces.IParametersPlayMode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParametersPlayMode extends ParametersBase implements IParametersPlayMode
{
    public static final String TPlayMode = "Mode";

    private static final String KeyDelimiter = "#";
    private static final String PairDelimiter = "!";

    private static final ParametersParser _parser = new ParametersParser(KeyDelimiter, PairDelimiter);

    /**
     * Default lists WORD then MEDIA, so a default instance writes key "0" with WORD's flag and key
     * "1" with MEDIA's flag.
     */
    public static final ParametersPlayMode Default = new ParametersPlayMode(Common.EPlayMode.WORD, Common.EPlayMode.MEDIA);

    private PlayModesList _playModes;


    public ParametersPlayMode()
    {

    }

    /**
     * Package-private varargs constructor used to build Default; the public no-arg constructor
     * leaves the list null until initialize or initializeDefault assigns one.
     */
    ParametersPlayMode(Common.EPlayMode ...modes)
    {
        _playModes = new PlayModesList(modes);
    }

    public static ParametersPlayMode create(INotifier notifiers, String parameters)
    {
        return build(new ParametersPlayMode(), notifiers, parameters);
    }

    public static ParametersPlayMode create(INotifier notifiers)
    {
        return create(notifiers, "");
    }

    public int getSubModesCount()
    {
        return _playModes.size();
    }

    public PlayModesList getSubModes()
    {
        return _playModes;
    }

    protected ParametersParser getParser()
    {
        return _parser;
    }

    public int getProtocol()
    {
        return 1;
    }

    public String getParameters(int indent, Common.ECompatibility compatibility)
    {
        HashMap<String, String> pairs = new HashMap<String, String>();

        provideCompatibility(pairs, indent, compatibility);

        for (int i = 0; i < getSubModesCount(); i++)
        {
            // Keys are the list indices, which initialize reads back in the same order until it
            // reaches the first missing index.
            pairs.put(String.valueOf(i), String.valueOf(_playModes.get(i).flag));
        }

        return ParametersParser.generateString(getProtocol(), pairs, indent);
    }

    protected void initialize(String parameters)
    {
        int version = getParser().getParametersVersion(parameters);
        setVersion(version);

        if(getProtocol() < version) return;

        Map<String, String> pairs = getParser().parseParameters(parameters);

        if(version == 1)
        {
            int i = 0;

            _playModes = new PlayModesList();

            // sub modes are stored under consecutive index keys "0", "1", ...
            while (pairs.containsKey(String.valueOf(i)))
            {
                // A non-numeric value makes parseInt throw NumberFormatException. A number that
                // getAt maps to null is skipped, but the index still advances, so later entries
                // are still read.
                Common.EPlayMode mode = Common.EPlayMode.getAt(Integer.parseInt(pairs.get(String.valueOf(i))));

                if(mode != null) _playModes.add(mode);
                i++;
            }
        }
    }

    protected void initializeDefault()
    {
        // A fresh list is needed first, because copy clears and refills the existing one.
        _playModes = new PlayModesList();
        copy(Default); // do not notify
    }

    void copy(IParametersPlayMode parameters)
    {
        copy(parameters, false);
    }

    void copy(IParametersPlayMode parameters, boolean isNotifyListeners)
    {
        if (parameters == null) return;

        // Clearing first means the result holds exactly the source's modes, in the source's order.
        _playModes.clear();

        for(Common.EPlayMode mode : parameters.getSubModes())
        {
            _playModes.add(mode);
        }

        if(isNotifyListeners) notifyListeners();
    }

    public void reset()
    {
        // Restores WORD and MEDIA without notifying listeners.
        copy(Default);
    }

    public void setMode(Common.EPlayMode mode)
    {
        _playModes.clear();
        _playModes.add(mode);
    }

    public void setModes(List<Common.EPlayMode> modes)
    {
        // Null or empty input leaves the current modes in place instead of clearing them.
        if(modes == null || modes.size() == 0) return;

        _playModes.clear();

        for (Common.EPlayMode mode : modes)
        {
            _playModes.add(mode);
        }
    }

    public Common.EPlayMode getMode(int index)
    {
        // Out-of-range indices, including negative ones, give NONE instead of throwing.
        return index >= 0 && index < getSubModesCount() ? _playModes.get(index) : Common.EPlayMode.NONE;
    }

    public String getModeString()
    {
        return _playModes.toString();
    }

    public boolean equals(PlayModesList compare)
    {
        // This overload takes a PlayModesList and is separate from Object.equals.
        return compare != null && _playModes.equals(compare);
    }

    public boolean contains(Common.EPlayMode value)
    {
        return _playModes.contains(value);
    }

    public IParametersPlayMode clone()
    {
        try
        {
            // The clone gets its own PlayModesList holding the same modes as the original.
            ParametersPlayMode clone = (ParametersPlayMode)super.clone();
            // A shallow clone would share _playModes with the original, so a new list is built and
            // filled. With a null list, the clone keeps null.
            if (_playModes != null)
            {
                clone._playModes = new PlayModesList();
                clone.copy(this);
            }
            return clone;
        }
        catch(CloneNotSupportedException ex)
        {
            // Callers get null rather than an exception when cloning is unsupported.
            return null;
        }

    }

    public void copyFrom(IParametersPlayMode parameters)
    {
        if(parameters == null) return;
        // Goes through copy without notification, so no listeners are told of the change.
        copy(parameters);
    }

}
