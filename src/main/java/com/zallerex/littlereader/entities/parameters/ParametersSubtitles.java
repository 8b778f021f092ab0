/*
 * Holds subtitle settings (whether the current and the next subtitle are allowed, plus a nested
 * font) and converts them to and from a key:value|key:value string. Default is the shared
 * fallback: initializeDefault copies it, and initialize and getParameters use its flags as default
 * values. copy replaces the font with a new ParametersFont, while copyFrom writes into the
 * existing font.
 */
package com.zallerex.littlereader.entities.parameters;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.helpers.ParametersParser;
import com.zallerex.littlereader.entities.interfaces.IParametersFont;
import com.zallerex.littlereader.entities.interfaces.IParametersSubtitles;

import java.util.HashMap;
import java.util.Map;

public class ParametersSubtitles extends ParametersBase implements IParametersSubtitles
{
    public static final String TSubtitles = "Subtitles";

    private static final String TSubtitlesCurrent = "CtIsUsed";
    private static final String TSubtitlesNext = "NtIsUsed";
    private static final String TSubtitlesFont = "Font";

    private static final String KeyDelimiter = ":";
    private static final String PairDelimiter = "|";

    private static final ParametersParser _parser = new ParametersParser(KeyDelimiter, PairDelimiter);

    /**
     * Built with a clone of the default subtitle font, so it holds its own font object rather than
     * ParametersFont.DefaultSubtitles itself.
     */
    public static final ParametersSubtitles Default = new ParametersSubtitles(false, false, ParametersFont.DefaultSubtitles.clone());

    public ParametersSubtitles()
    {
    }

    private ParametersSubtitles(boolean isAllowCurrent, boolean isAllowNext, ParametersFont font)
    {
        _isAllowCurrent = isAllowCurrent;
        _isAllowNext = isAllowNext;
        _font = font;
    }

    public static ParametersSubtitles create(INotifier notifier)
    {
        return create(notifier, "");
    }

    public static ParametersSubtitles create(INotifier notifier, String parameters)
    {
        return build(new ParametersSubtitles(), notifier, parameters);
    }

    private boolean _isAllowCurrent;
    public boolean isAllowCurrent()
    {
        return _isAllowCurrent;
    }

    public void setAllowCurrent(boolean value)
    {
        _isAllowCurrent = value;
    }

    private boolean _isAllowNext;
    public boolean isAllowNext()
    {
        return _isAllowNext;
    }

    public void setAllowNext(boolean value)
    {
        _isAllowNext = value;
    }

    private ParametersFont _font;

    public ParametersFont getFont()
    {
        return _font;
    }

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

    @Override
    protected void initialize(String parameters)
    {
        int version = getParser().getParametersVersion(parameters);

        // A string from a newer protocol is left unread.
        if (getProtocol() < version) return;

        Map<String, String> result = getParser().parseParameters(parameters);

        switch (version)
        {
            case 1:
                _isAllowCurrent = readValue(result, TSubtitlesCurrent, Default.isAllowCurrent(), Boolean.class);
                _isAllowNext = readValue(result, TSubtitlesNext, Default.isAllowNext(), Boolean.class);

                // Without a Font entry the current font is kept, so a string that carries only the
                // flags doesn't discard it.
                if (result.containsKey(TSubtitlesFont))
                    _font = ParametersFont.create(getNotifier(), result.get(TSubtitlesFont));

                break;

            default:
                break;
        }
    }

    @Override
    protected void initializeDefault()
    {
        // Copies without notification; copy builds a new font from Default's name, size and style,
        // so this instance never shares Default's font.
        copy(Default, false);
    }

    @Override
    public String getParameters(int offset, Common.ECompatibility compatibility)
    {
        Map<String, String> result = new HashMap<String, String>();
        provideCompatibility(result, offset, compatibility);

        setValue(result, TSubtitlesCurrent, _isAllowCurrent, Default.isAllowCurrent());
        setValue(result, TSubtitlesNext, _isAllowNext, Default.isAllowNext());

        // The font is always written, nested one offset deeper, so _font must be set before
        // serializing.
        result.put(TSubtitlesFont, _font.getParameters(offset + 1, compatibility));

        return ParametersParser.generateString(getProtocol(), result, offset);
    }

    public void copy(IParametersSubtitles source)
    {
        copy(source, true);
    }

    public void copy(IParametersSubtitles source, boolean isNotify)
    {
        if(source == null) return;

        _isAllowCurrent = source.isAllowCurrent();

        _isAllowNext = source.isAllowNext();

        IParametersFont font = source.getFont();
        // A new font is created from the source's name, size and style instead of holding on to
        // the source's font object.
        _font = ParametersFont.create(getNotifier(), font.getName(), font.getSize(), font.getStyle());

        if(isNotify)
            notifyListeners();
    }

    public void copyFrom(IParametersSubtitles source)
    {
        if (source == null) return;

        setAllowCurrent(source.isAllowCurrent());

        setAllowNext(source.isAllowNext());

        // Unlike copy, this keeps the existing font object and writes the source's values into it.
        getFont().copyFrom(source.getFont());
    }

    public boolean isEquals(IParametersSubtitles source)
    {
        // Font names are compared with equals and count as equal when both are null; source must
        // not be null.
        return this.isAllowCurrent() == source.isAllowCurrent() &&
                this.isAllowNext() == source.isAllowNext() &&
                (this.getFont().getName() == null
                        ? source.getFont().getName() == null
                        : this.getFont().getName().equals(source.getFont().getName())) &&
                this.getFont().getSize() == source.getFont().getSize() &&
                this.getFont().getStyle() == source.getFont().getStyle();
    }
}
