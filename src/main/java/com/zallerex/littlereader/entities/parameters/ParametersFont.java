package com.zallerex.littlereader.entities.parameters;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.helpers.ParametersParser;
import com.zallerex.littlereader.entities.interfaces.IParametersFont;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Stores all information about a specific font
 */
public class ParametersFont extends ParametersBase implements IParametersFont, Comparable, Cloneable {
    private static final String KeyDelimiter = "#";
    private static final String PairDelimiter = "!";

    private static final String TName = "Name";
    private static final String TFontName = "FontName";
    private static final String TSize = "Size";
    private static final String TFontStyle = "Type";

    private static final ParametersParser _parser = new ParametersParser(KeyDelimiter, PairDelimiter);
    public static final ParametersFont Default;
    public static final ParametersFont DefaultSubtitles;

    static {
        // The notifier is kept null so the shared defaults are created without anyone to notify.
        INotifier notifier = null;
        Default = create(notifier, "Arial", 8f, 0);
        DefaultSubtitles = create(notifier, "Arial", 8f, 0);
    }

    private String _name;
    private String _fontName;
    private float _sizeF = 8f;
    private int _style;


    private ParametersFont() {
    }

    private ParametersFont(String name, String fontName, float size, int style) {
        _name = name;
        _fontName = fontName;
        _sizeF = size;
        _style = style;
    }

    public static ParametersFont create(INotifier notifier, String name, float size, int style) {
        return create(notifier, name, "", size, style);
    }

    public static ParametersFont create(INotifier notifier, String name, String fontName, float size, int style) {
        ParametersFont p = create(notifier);

        p._name = name;
        p._fontName = fontName;
        p._sizeF = size;
        p._style = style;

        return p;
    }

    public static ParametersFont create(INotifier notifier, String parameters) {
        return build(new ParametersFont(), notifier, parameters);
    }

    public static ParametersFont create(INotifier notifier) {
        return create(notifier, "");
    }


    @Override
    public ParametersFont clone() {
        try {
            // The copy is shallow; strings are shared, which is harmless because they are
            // immutable.
            return (ParametersFont) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Get the name of the font
     *
     * @return Name of the font
     */
    public String getName() {
        return _name;
    }

    /**
     * Set the name of the font
     *
     * @param value Font name
     */
    public void setName(String value) {
        _name = value;
    }

    /**
     * Get the display font name of the font
     *
     * @return Font Name
     */
    public String getFontName() {
        return _fontName;
    }

    /**
     * Set the display font name of the font
     *
     * @param value Font Name
     */
    public void setFontName(String value) {
        _fontName = value;
    }

    /**
     * Get the exact FontSize in Float format
     *
     * @return Size of the font as decimal
     */
    public float getSizeF() {
        return _sizeF;
    }

    /**
     * Set the exact FontSize in Float format
     *
     * @param value Size of the font as decimal
     */
    public void setSizeF(float value) {
        _sizeF = value;
    }

    /**
     * Get the Size of the font truncated to an integer
     *
     * @return Size of the font
     */
    public int getSize() {
        // Truncates, so 8.9 gives 8.
        return (int) _sizeF;
    }

    /**
     * Get the Style of the font
     *
     * @return Style of the font
     */
    public int getStyle() {
        return _style;
    }

    /**
     * Set the Style of the font
     *
     * @param style Style of the font
     */
    public void setStyle(int style) {
        _style = style;
    }

    /**
     * Gets the Parser
     *
     * @return Parser
     */
    @Override
    protected ParametersParser getParser() {
        return _parser;
    }

    @Override
    protected void initialize(String parameters) {
        // definitions
        int version = getParser().getParametersVersion(parameters);
        setVersion(version);

        // Parameters from a newer protocol are skipped, and the fields keep their current values.
        if (version > getProtocol()) {
            return;
        }

        Map values = getParser().parseParameters(parameters);

        if (version == 1) {
            _name = ParametersParser.unescapeText(readValue(values, TName, Default.getName(), String.class));
            _fontName = ParametersParser.unescapeText(readValue(values, TFontName, Default._fontName, String.class));
            // A missing size key falls back to the default size of 8.
            _sizeF = readValue(values, TSize, Default.getSizeF(), Float.class);
            _style = readValue(values, TFontStyle, Default.getStyle(), Integer.class);
        }
    }

    @Override
    protected void initializeDefault() {
        // Defaults are copied without notifying listeners, as this runs during construction.
        copy(Default, false);
    }


    /**
     * Returns the parameters from the object as String (not URI-Escaped)
     *
     * @param version       Version of the parser
     * @param compatibility Compatibility setting in order to get the right version independent of the real parser version.
     * @return Parameters-Text
     */
    @Override
    public String getParameters(int version, Common.ECompatibility compatibility) {
        // parameters
        HashMap<String, String> values = new HashMap<String, String>();
        provideCompatibility(values, version, compatibility);

        setValue(values, TName, ParametersParser.escapeText(getName()), Default.getName());
        setValue(values, TFontName, ParametersParser.escapeText(_fontName), Default._fontName);
        setValue(values, TSize, getSizeF(), Default.getSizeF());
        // The default for the style key is taken from Default.getSize(), so the style is compared
        // against the default size, 8, not the default style.
        setValue(values, TFontStyle, getStyle(), Default.getSize());

        return ParametersParser.generateString(getProtocol(), values, version);
    }

    @Override
    public int compareTo(Object obj) {
        // Null and objects of other types always compare as greater.
        if (obj == null) return 1;
        if (!(obj instanceof ParametersFont)) return 1;
        return compareTo((ParametersFont) obj);
    }

    /**
     * Returns only 0 or 1, never a negative value, so this gives equality rather than an ordering;
     * the size is compared after truncation to an integer and the display font name is ignored.
     */
    public int compareTo(ParametersFont f) {
        if (f == null) return 1;
        return ((this.getSize() == f.getSize())
                 && Objects.equals(_name, f.getName()) && (_style == f.getStyle()))
                ? 0
                : 1;
    }

    void copy(IParametersFont f) {
        copy(f, true);
    }

    void copy(IParametersFont f, boolean notifyListeners) {
        if (f == null) {
            return;
        }

        _sizeF = f.getSizeF();
        _name = f.getName();
        // The cast means the argument must be a ParametersFont; any other IParametersFont throws
        // ClassCastException.
        _fontName = ((ParametersFont) f)._fontName;
        _style = f.getStyle();

        if (notifyListeners) {
            notifyListeners();
        }
    }

    @Override
    public void copyFrom(IParametersFont value) {
        copy(value);
    }

    @Override
    public int getProtocol() {
        return 1;
    }
}
