/*
 * Holds per-word display settings (font group id, slide mode, how video sound is overridden,
 * whether picture audio plays instead and at random, position, description and right-to-left) and
 * converts them to and from a key:value|key:value string. Default supplies the fallback for each
 * key missing in initialize and the default value passed to setValue in getParameters.
 * initializeDefault and copy set the same eight fields. Priority is kept only in memory: it is not
 * written, read or copied.
 */
package com.zallerex.littlereader.entities.parameters;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.helpers.ParametersParser;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class ParametersWord extends ParametersBase
{
    public static final String TWord = "Word";

    private static final String TFontGroupId = "FntGrpID";
    private static final String TSlideMode = "Mode";
    private static final String TOverrideVideo = "Over";
    private static final String TAllowPicAudio = "PicA";
    private static final String TAudioRandom = "RandA";
    private static final String TPosition = "Position";
    private static final String TDescription = "Descr";
    private static final String TRightToLeft = "RTL";

    private static final String KeyDelimiter = ":";
    private static final String PairDelimiter = "|";

    private static final ParametersParser _parser = new ParametersParser(KeyDelimiter, PairDelimiter);

    /**
     * Default settings: MIXED slide mode, override by audio, picture audio not used instead,
     * random audio, ANY position, empty description, left-to-right and font group 0.
     */
    public static final ParametersWord Default = new ParametersWord(EnumSet.of(Common.ESlideMode.MIXED), Common.EOverrideVideo.BY_AUDIO, false, true);

    public ParametersWord()
    {
    }

    private ParametersWord(EnumSet<Common.ESlideMode> slideMode, Common.EOverrideVideo overrideVideo, boolean isInstead, boolean isRandom)
    {
        _slideMode = Common.ESlideMode.toInt(slideMode);

        _overrideVideoSound = overrideVideo;

        _isAudioInstead = isInstead;

        _isAudioRandom = isRandom;

        _position = Common.EPosition.ANY;
        _description = "";
        _rightToLeft = false;
        _fontGroupId = 0;
    }

    public static ParametersWord create(INotifier notifier)
    {
        return create(notifier, "");
    }

    public static ParametersWord create(INotifier notifier, String parameters)
    {
        return build(new ParametersWord(), notifier, parameters);
    }

    private int _fontGroupId;

    public int getFontGroupId()
    {
        return _fontGroupId;
    }

    public void setFontGroupId(int value)
    {
        _fontGroupId = value;
    }

    private int _slideMode;
    /**
     * The mode is kept as the int ESlideMode.toInt returns and is rebuilt with fromInt on every
     * call, so changing a returned set leaves this object unchanged until setSlideMode is called.
     */
    public EnumSet<Common.ESlideMode> getSlideMode()
    {
        return Common.ESlideMode.fromInt(_slideMode);
    }

    public void setSlideMode(EnumSet<Common.ESlideMode> slideMode)
    {
        _slideMode = Common.ESlideMode.toInt(slideMode);
    }

    private Common.EOverrideVideo _overrideVideoSound;

    public Common.EOverrideVideo getOverrideVideoSound()
    {
        return _overrideVideoSound;
    }

    public void setOverrideVideoSound(Common.EOverrideVideo value)
    {
        _overrideVideoSound = value;
    }

    private boolean _isAudioInstead;

    public boolean isAudioInstead()
    {
        return _isAudioInstead;
    }

    public void setAudioInstead(boolean value)
    {
        _isAudioInstead = value;
    }

    private boolean _isAudioRandom;

    public boolean isAudioRandom()
    {
        return _isAudioRandom;
    }

    public void setAudioRandom(boolean value)
    {
        _isAudioRandom = value;
    }

    private Common.EPosition _position;

    public Common.EPosition getPosition()
    {
        return _position;
    }

    public void setPosition(Common.EPosition value)
    {
        _position = value;
    }

    private String _description;

    public String getDescription()
    {
        return _description;
    }

    public void setDescription(String value)
    {
        _description = value;
    }

    /**
     * Outside the saved string, Default and copy, so an object built from parameters always starts
     * at NORMAL.
     */
    private Common.EPriority _priority = Common.EPriority.NORMAL;

    public Common.EPriority getPriority()
    {
        return _priority;
    }

    public void setPriority(Common.EPriority value)
    {
        _priority = value;
    }

    private boolean _rightToLeft;

    public boolean isRightToLeft()
    {
        return _rightToLeft;
    }

    public void setRightToLeft(boolean value)
    {
        _rightToLeft = value;
    }

    @Override
    protected ParametersParser getParser()
    {
        return _parser;
    }

    public int getProtocol()
    {
        return 1;
    }

    @Override
    public String getParameters(int offset, Common.ECompatibility compatibility)
    {
        Map<String, String> result = new HashMap<String, String>();

        provideCompatibility(result, offset, compatibility);

        setValue(result, TFontGroupId, _fontGroupId, Default.getFontGroupId());

        // The raw int is compared with Default's int, because both hold the toInt form.
        setValue(result, TSlideMode, _slideMode, Default._slideMode);


        setValue(result, TOverrideVideo, _overrideVideoSound, Default.getOverrideVideoSound());
        setValue(result, TAllowPicAudio, _isAudioInstead, Default.isAudioInstead());
        setValue(result, TAudioRandom, _isAudioRandom, Default.isAudioRandom());
        setValue(result, TPosition, _position, Default.getPosition().value);
        // The description is escaped with escapeText before it is stored and unescaped with
        // unescapeText in initialize, so the two calls must stay paired.
        setValue(result, TDescription, ParametersParser.escapeText(_description), Default.getDescription());
        setValue(result, TRightToLeft, _rightToLeft, Default.isRightToLeft());

        return ParametersParser.generateString(getProtocol(), result, offset);
    }

    @Override
    protected void initialize(String parameters)
    {
        int version = getParser().getParametersVersion(parameters);
        setVersion(version);

        // A string from a newer protocol leaves every field untouched; only the version is
        // recorded.
        if (getProtocol() < version) return;

        Map<String, String> result = getParser().parseParameters(parameters);

        switch (version)
        {
            case 1:
                _fontGroupId = readValue(result, TFontGroupId, Default.getFontGroupId(), Integer.class);

                // Read back as the same int that toInt produced, with Default's MIXED value as the
                // fallback.
                _slideMode = readValue(result, TSlideMode, Default._slideMode, Integer.class);
                _overrideVideoSound = readValue(result, TOverrideVideo, Default.getOverrideVideoSound(), Common.EOverrideVideo.class);
                _isAudioRandom = readValue(result, TAudioRandom, Default.isAudioRandom(), Boolean.class);
                _isAudioInstead = readValue(result, TAllowPicAudio, Default.isAudioInstead(), Boolean.class);
                _position = readValue(result, TPosition, Default.getPosition(), Common.EPosition.class);
                // A missing description falls back to Default's empty string before unescaping.
                _description = ParametersParser.unescapeText(readValue(result, TDescription, Default.getDescription(), String.class));
                _rightToLeft = readValue(result, TRightToLeft, Default.isRightToLeft(), Boolean.class);

                break;

            default:
                break;
        }
    }

    @Override
    protected void initializeDefault()
    {
        // Copies Default without notification, giving a fresh object Default's eight settings.
        copy(Default, false);
    }

    /**
     * Package-private; the one-argument form notifies listeners after copying.
     */
    void copy(ParametersWord source)
    {
        copy(source, true);
    }

    void copy(ParametersWord source, boolean isNotify)
    {
        if (source == null) return;

        this._fontGroupId = source.getFontGroupId();

        // The int form is copied directly, without a round trip through EnumSet.
        this._slideMode = source._slideMode;
        this._overrideVideoSound = source.getOverrideVideoSound();
        this._isAudioInstead = source.isAudioInstead();
        this._isAudioRandom = source.isAudioRandom();
        this._position = source.getPosition();
        this._description = source.getDescription();
        this._rightToLeft = source.isRightToLeft();

        if (isNotify) notifyListeners();
    }
}
