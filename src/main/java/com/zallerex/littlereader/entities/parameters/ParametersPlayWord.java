/*
 * Describes how a word is displayed and converts it to and from a delimited parameter string. The
 * settings are letter case, font with its group id, font size, display-mode flags, double spacing,
 * split-audio use, and one single and two split colors. Nested font and color settings are written
 * as their own parameter strings one indent deeper, and the two split colors are added through
 * provideCompatibility. A static Default, built from clones of the shared font and color defaults,
 * gives the fallback for every scalar field. copy replaces the font and colors with new objects
 * tied to this instance's notifier, whereas copyFrom updates the existing font and color objects
 * in place.
 */
package com.zallerex.littlereader.entities.parameters;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.helpers.ParametersParser;
import com.zallerex.littlereader.entities.interfaces.IParametersColor;
import com.zallerex.littlereader.entities.interfaces.IParametersWord;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class ParametersPlayWord extends ParametersBase implements IParametersWord
{

    private static final String KeyDelimiter = ":";
    private static final String PairDelimiter = "|";

    public static final String TWord = "Word";
    private static final String TFontGroupId = "FntGrpId";
    private static final String TLetterCase = "Case";
    private static final String TColor = "Color";
    private static final String TColorSplit1 = "Split1";
    private static final String TColorSplit2 = "Split2";
    private static final String TFontSize = "FontSize";
    private static final String TDisplayMode = "Mode";
    private static final String TUseSplitAudio = "SAud";
    private static final String TDoubleSpace = "DSpace";

    private static final String TFont = "Font";

    private static final ParametersParser _parser = new ParametersParser(KeyDelimiter, PairDelimiter);

    public static final ParametersPlayWord Default;

    /**
     * Default holds clones rather than the shared default color and font objects. It uses original
     * case, font size -1, SPLIT display, double spacing on, split audio off and font group id 0.
     */
    static
    {
        ParametersColor colorSingle = ParametersColor.DefaultWord.clone();
        ParametersFont font = ParametersFont.Default.clone();
        ParametersColor colorSplit1 = ParametersColor.DefaultSplit1.clone();
        ParametersColor colorSplit2 = ParametersColor.DefaultSplit2.clone();

        Default = new ParametersPlayWord(Common.ELetterCase.ORIGINAL, Groupable.create(null, font), -1, EnumSet.of(Common.EDisplayMode.SPLIT), true, colorSingle, colorSplit1, colorSplit2, false, 0);
    }

    private Common.ELetterCase _letterCase;
    private Groupable<ParametersFont> _font;

    private int _fontGroupId;
    /**
     * Starts at -1, the same size Default uses.
     */
    private int _fontSize = -1;
    /**
     * Display modes are held as the int produced by EDisplayMode.toInt, and getDisplayMode turns
     * them back into an EnumSet.
     */
    private int _displayMode;
    private boolean _isDoubleSpace;
    private boolean _isUseSplitAudio;

    private ParametersColor _colorSingle;
    private ParametersColor _colorSplit1;
    private ParametersColor _colorSplit2;

    public ParametersPlayWord()
    {

    }

    /**
     * Private and used only by the static block to build Default; the display-mode set is
     * converted to its int form on entry.
     */
    private ParametersPlayWord(Common.ELetterCase letterCase,
                               Groupable<ParametersFont> font,
                               int fontSize,

                               EnumSet<Common.EDisplayMode> displayMode,
                               boolean isDoubleSpace,
                               ParametersColor colorSingle,
                               ParametersColor colorSplit1,
                               ParametersColor colorSplit2,
                               boolean isUseSplitAudio,
                               int fontGroupId)
    {
        _isUseSplitAudio = isUseSplitAudio;

        _letterCase = letterCase;
        _font = font;
        _fontSize = fontSize;
        _displayMode = Common.EDisplayMode.toInt(displayMode);
        _isDoubleSpace = isDoubleSpace;

        _colorSingle = colorSingle;
        _colorSplit1 = colorSplit1;
        _colorSplit2 = colorSplit2;
        _fontGroupId = fontGroupId;
    }

    public static ParametersPlayWord create(INotifier notifiers, String parameters)
    {
        return build(new ParametersPlayWord(), notifiers, parameters);
    }

    public static ParametersPlayWord create(INotifier notifiers)
    {
        return create(notifiers, "");
    }

    public Common.ELetterCase getLetterCase()
    {
        return _letterCase;
    }
    public void setLetterCase(Common.ELetterCase value)
    {
        _letterCase = value;
    }

    public Groupable<ParametersFont> getFont()
    {
        return _font;
    }
    public int getFontGroupId()
    {
        return _fontGroupId;
    }

    public void setFontGroupId(int value)
    {
        _fontGroupId = value;
    }

    public int getFontSize()
    {
        return _fontSize;
    }
    public void setFontSize(int value)
    {
        _fontSize = value;
    }

    public IParametersColor getColorSingle()
    {
        return _colorSingle;
    }
    public IParametersColor getColorSplit1()
    {
        return _colorSplit1;
    }
    public IParametersColor getColorSplit2()
    {
        return _colorSplit2;
    }

    public EnumSet<Common.EDisplayMode> getDisplayMode()
    {
        return Common.EDisplayMode.fromInt(_displayMode);
    }

    public void setDisplayMode(EnumSet<Common.EDisplayMode> value)
    {
        _displayMode = Common.EDisplayMode.toInt(value);
    }

    public boolean isUseSplitAudio() { return _isUseSplitAudio; }
    public void setIsUseSplitAudio(boolean value)
    {
        _isUseSplitAudio = value;
    }


    public boolean isDoubleSpace()
    {
        return _isDoubleSpace;
    }

    public void setIsDoubleSpace(boolean value)
    {
        _isDoubleSpace = value;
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
        // Font and color strings are nested one level deeper than this object's own pairs.
        int parametersIndent = indent + 1;

        HashMap<String, String> pairs = new HashMap<String, String>();

        provideCompatibility(pairs, indent, compatibility);

        setValue(pairs, TFontGroupId, _fontGroupId, Default.getFontGroupId());
        setValue(pairs, TLetterCase, _letterCase, Default.getLetterCase());

        setValue(pairs, TDisplayMode, _displayMode, Default.getDisplayMode());
        setValue(pairs, TDoubleSpace, _isDoubleSpace, Default.isDoubleSpace());

        setValue(pairs, TFontSize, _fontSize, Default.getFontSize());

        setValue(pairs, TUseSplitAudio, _isUseSplitAudio, Default.isUseSplitAudio());

        // Font and single color are always written with no default to compare against, whereas the
        // split colors were already added by provideCompatibility above.
        pairs.put(TFont, _font.getParameters(parametersIndent, compatibility));

        pairs.put(TColor, _colorSingle.getParameters(parametersIndent, compatibility));

        return ParametersParser.generateString(getProtocol(), pairs, indent);
    }

    /**
     * Writes the two split colors into the pairs; getParameters reaches this method through its
     * provideCompatibility call.
     */
    protected void provideCompatibility(Map<String, String> pairs, int indent, Common.ECompatibility compatibility)
    {
        int parametersIndent = indent + 1;
        ParametersColor splitColor;

        // for full compatibility, non-custom split colors are written as explicit red / blue
        if (compatibility == Common.ECompatibility.FULL && _colorSplit1.getColorType() != Common.EColorType.CUSTOM)
        {
            // A temporary copy carries the replacement color, so _colorSplit1 itself is not
            // modified.
            splitColor = ParametersColor.create(null, "");
            splitColor.copy(_colorSplit1);
            splitColor.setColor(0xFFFF0000);
        }
        else
        {
            // Custom colors are written unchanged, and so is any color when compatibility is not
            // FULL.
            splitColor = _colorSplit1;
        }

        pairs.put(TColorSplit1, splitColor.getParameters(parametersIndent, compatibility));

        if (compatibility == Common.ECompatibility.FULL && _colorSplit2.getColorType() != Common.EColorType.CUSTOM)
        {
            splitColor = ParametersColor.create(null, "");
            splitColor.copy(_colorSplit2);
            // The same temporary-copy approach keeps _colorSplit2 unmodified.
            splitColor.setColor(0xFF0000FF);
        }
        else
        {
            splitColor = _colorSplit2;
        }

        pairs.put(TColorSplit2, splitColor.getParameters(parametersIndent, compatibility));
    }

    protected void initialize(String parameters)
    {
        int version = getParser().getParametersVersion(parameters);
        setVersion(version);

        // A newer version is recorded, but nothing is read, leaving every field unchanged.
        if(getProtocol() < version) return;

        Map<String, String> pairs = getParser().parseParameters(parameters);

        if(version == 1)
        {
            _letterCase = readValue(pairs, TLetterCase, Default.getLetterCase(), Common.ELetterCase.class);

            // Display mode is read as the raw int, with Default's int field as the fallback rather
            // than its EnumSet.
            _displayMode = readValue(pairs, TDisplayMode, Default._displayMode, Integer.class);

            _isDoubleSpace = readValue(pairs, TDoubleSpace, Default.isDoubleSpace(), Boolean.class);
            _isUseSplitAudio = readValue(pairs, TUseSplitAudio, Default.isUseSplitAudio(), Boolean.class);

            _fontSize = readValue(pairs, TFontSize, Default.getFontSize(), Integer.class);

            // The font is replaced only when a Font entry exists; otherwise the current font is
            // kept and used below for the group id.
            if (pairs.containsKey(TFont)) _font = Groupable.create(getNotifier(), pairs.get(TFont), ParametersFont.class);

            if(pairs.containsKey(TFontGroupId))
            {
                _fontGroupId = readValue(pairs, TFontGroupId, Default.getFontGroupId(), Integer.class);
            }
            else
            {
                // Without a FntGrpId entry, the id is derived: a SPECIFIC font gets Default's id
                // 0, and any other font supplies its own group id, so a font in group 3 yields 3.
                if(_font.getGroupableType() == Common.EGroupableType.SPECIFIC) setFontGroupId(Default.getFontGroupId());
                else setFontGroupId(_font.getGroupId());
            }

            // Each color is replaced only when its entry exists, and the new color is created with
            // this instance's notifier.
            if(pairs.containsKey(TColor)) _colorSingle = ParametersColor.create(getNotifier(), pairs.get(TColor));
            if(pairs.containsKey(TColorSplit1)) _colorSplit1 = ParametersColor.create(getNotifier(), pairs.get(TColorSplit1));
            if(pairs.containsKey(TColorSplit2)) _colorSplit2 = ParametersColor.create(getNotifier(), pairs.get(TColorSplit2));
        }
    }

    public int getDisplayModeFlags()
    {
        return _displayMode;
    }

    protected void initializeDefault()
    {
        // Filled from Default without notifying listeners.
        copy(Default, false);
    }

    void copy(IParametersWord word)
    {
        // This overload notifies listeners; initializeDefault calls the two-argument form with
        // false instead.
        copy(word, true);
    }


    void copy(IParametersWord parameters, boolean isNotifyListeners)
    {
        if (parameters == null) return;

        _letterCase = parameters.getLetterCase();

        // With a null source font value, the current font is kept. Otherwise the font is cloned
        // and given this instance's notifier before being wrapped in a new Groupable with the
        // source's groupable type and group id.
        if(parameters.getFont().getValue() != null)
        {
            ParametersFont font = parameters.getFont().getValue().clone();
            font.setNotifier(getNotifier());
            _font = Groupable.create(getNotifier(), parameters.getFont().getGroupableType(), parameters.getFont().getCustomGroupableType(), parameters.getFont().getGroupId(), font);
        }

        _fontGroupId = parameters.getFontGroupId();
        _fontSize = parameters.getFontSize();
        _displayMode = parameters.getDisplayModeFlags();
        _isDoubleSpace = parameters.isDoubleSpace();
        _isUseSplitAudio = parameters.isUseSplitAudio();
        // New color objects are created from each source color's value and type, so the source's
        // color instances are not reused.
        _colorSingle = ParametersColor.create(getNotifier(), parameters.getColorSingle().getColor(), parameters.getColorSingle().getColorType());
        _colorSplit1 = ParametersColor.create(getNotifier(), parameters.getColorSplit1().getColor(), parameters.getColorSplit1().getColorType());
        _colorSplit2 = ParametersColor.create(getNotifier(), parameters.getColorSplit2().getColor(), parameters.getColorSplit2().getColorType());

        if(isNotifyListeners == true) notifyListeners();
    }

    public void copyFrom(IParametersWord parameters)
    {
        if(parameters == null) return;

        // Unlike copy, this writes into the existing color and font objects instead of replacing
        // them, and it makes no notifyListeners call of its own.
        setLetterCase(parameters.getLetterCase());

        _displayMode = parameters.getDisplayModeFlags();
        setIsUseSplitAudio(parameters.isUseSplitAudio());
        setIsDoubleSpace(parameters.isDoubleSpace());

        setFontGroupId(parameters.getFontGroupId());
        setFontSize(parameters.getFontSize());
        getColorSplit1().copyFrom(parameters.getColorSplit1());
        getColorSplit2().copyFrom(parameters.getColorSplit2());
        getColorSingle().copyFrom(parameters.getColorSingle());
        getFont().copy(parameters.getFont());
    }

    public boolean isEquals(IParametersWord parameters)
    {
        // parameters must not be null. The font-group-id field and the font's own settings are not
        // part of this comparison.
        boolean result = getLetterCase() == parameters.getLetterCase()
                && _displayMode == parameters.getDisplayModeFlags()
                && isUseSplitAudio() == parameters.isUseSplitAudio()
                && isDoubleSpace() == parameters.isDoubleSpace()
                && getFontSize() == parameters.getFontSize()
                && getColorSplit1().isEquals(parameters.getColorSplit1())
                && getColorSplit2().isEquals(parameters.getColorSplit2())
                && getColorSingle().isEquals(parameters.getColorSingle());

        if(result == false) return false;

        // When the other font value is null the fonts count as equal; otherwise the groupable type
        // and group id must both match.
        if(parameters.getFont().getValue() == null) return true;

        if(parameters.getFont().getGroupableType() != getFont().getGroupableType() || parameters.getFont().getGroupId() != getFont().getGroupId()) return false;

        return true;
    }
}
