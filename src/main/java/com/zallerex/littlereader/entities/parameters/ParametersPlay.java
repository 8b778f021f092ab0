/*
 * Stores playback settings (a play type, a default-preset-game flag and two icon types kept as
 * ints) and converts them to and from a delimited parameter string. The shared Default instance
 * supplies the fallback for every field, both when writing in getParameters and when reading in
 * initialize. initializeDefault and the copy methods take the play type and icons from another
 * instance, while the preset flag is handled separately. copyFrom transfers the play type alone.
 */
package com.zallerex.littlereader.entities.parameters;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.helpers.ParametersParser;
import com.zallerex.littlereader.entities.interfaces.IParametersPlay;

import java.util.HashMap;
import java.util.Map;

public class ParametersPlay extends ParametersBase implements IParametersPlay
{
    public static final String TPlayType = "PT";

    private static final String KeyDelimiter = ":";
    private static final String PairDelimiter = "|";

    private static final String StrPlayType = "PType";
    private static final String StrIsDefaultPresetGame = "DPGame";
    private static final String StrIconType = "IType";
    private static final String StrIconGameType = "IGType";

    private static final ParametersParser _parser = new ParametersParser(KeyDelimiter, PairDelimiter);

    /**
     * Default has play type NONE, the preset flag set and both icon types NONE; it is built
     * through the public constructor rather than create, so no notifier is passed to it.
     */
    public static final ParametersPlay Default = new ParametersPlay(Common.EPlayType.NONE, true, Common.EIconType.NONE, Common.EIconType.NONE);


    private Common.EPlayType _playType;
    private boolean _isDefaultPresetGame;
    private int _iconType;
    private int _iconGameType;

    public ParametersPlay()
    {

    }

    public ParametersPlay(Common.EPlayType playType, boolean isDefaultPresetGame, Common.EIconType iconType, Common.EIconType iconGameType)
    {
        _playType = playType;
        _isDefaultPresetGame = isDefaultPresetGame;
        // Icon types are kept as their enum value ints, so the getters and setters work with plain
        // ints from here on.
        _iconType = iconType.value;

        _iconGameType = iconGameType.value;
    }

    public static ParametersPlay create(INotifier notifiers, String parameters)
    {
        return build(new ParametersPlay(), notifiers, parameters);
    }

    public static ParametersPlay create(INotifier notifiers)
    {
        return create(notifiers, "");
    }

    public int getIconType()
    {
        return _iconType;
    }
    public void setIconType(int value)
    {
        _iconType = value;
    }

    public int getIconGameType()
    {
        return _iconGameType;
    }
    public void setIconGameType(int value)
    {
        _iconGameType = value;
    }

    public boolean isDefaultPresetGame()
    {
        return _isDefaultPresetGame;
    }
    public void setIsDefaultPresetGame(boolean value)
    {
        _isDefaultPresetGame = value;
    }

    public Common.EPlayType getPlayType()
    {
        return _playType;
    }

    public void setPlayType(Common.EPlayType value)
    {
        _playType = value;
    }

    public void copyFrom(IParametersPlay parameters)
    {
        // Only the play type is taken; the icon types and the preset flag keep their current
        // values.
        _playType = parameters.getPlayType();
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

        // Each field is passed with its Default counterpart, the same values initialize falls back
        // to when a key is missing.
        setValue(pairs, StrIconGameType, _iconGameType, Default.getIconGameType());
        setValue(pairs, StrIconType, _iconType, Default.getIconType());

        setValue(pairs, StrPlayType, _playType, Default.getPlayType());
        setValue(pairs, StrIsDefaultPresetGame, _isDefaultPresetGame, Default.isDefaultPresetGame());

        return ParametersParser.generateString(getProtocol(), pairs, indent);
    }

    protected void initialize(String parameters)
    {
        int version = getParser().getParametersVersion(parameters);
        setVersion(version);

        // A version above 1 is recorded, but nothing is read, so every field keeps its current
        // value.
        if(getProtocol() < version) return;

        Map<String, String> pairs = getParser().parseParameters(parameters);

        if(version == 1)
        {
            _playType = readValue(pairs, StrPlayType, Default.getPlayType(), Common.EPlayType.class);
            _isDefaultPresetGame = readValue(pairs, StrIsDefaultPresetGame, Default.isDefaultPresetGame(), Boolean.class);

            _iconType = readValue(pairs, StrIconType, Default.getIconType(), Integer.class);
            _iconGameType = readValue(pairs, StrIconGameType, Default.getIconGameType(), Integer.class);
        }
    }

    protected void initializeDefault()
    {
        // copy does not touch the preset flag, so it is set from Default on the next line.
        copy(Default);
        _isDefaultPresetGame = Default.isDefaultPresetGame();
    }
    void copy(ParametersPlay parameters)
    {
        copy(parameters, false);
    }
    void copy(ParametersPlay parameters, boolean isNotifyListeners)
    {
        // A null source is ignored. Listeners are notified only when asked, and only after all
        // three fields are assigned.
        if (parameters == null) return;

        _playType = parameters.getPlayType();
        _iconType = parameters.getIconType();
        _iconGameType = parameters.getIconGameType();

        if(isNotifyListeners) notifyListeners();
    }
}
