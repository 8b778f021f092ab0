package com.zallerex.littlereader.entities.parameters;

import android.graphics.Color;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.helpers.ParametersParser;
import com.zallerex.littlereader.entities.interfaces.IParametersColor;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Class for parameters color for edit word parameters
 */
public final class ParametersColor extends ParametersBase implements IParametersColor, Comparable, Cloneable {
    //region Static stuff
    private static final String KeyDelimiter = "#", PairDelimiter = "!", TColor = "Color", TColorType = "Type";
    private static final String TIsNotCorrectEntityException = "Object is not a ParametersColor";
    private static final ParametersParser _parser = new ParametersParser(KeyDelimiter, PairDelimiter);
    /**
     * Default parameters for background
     */
    public static final ParametersColor DefaultBack = new ParametersColor(0xFFFFFFFF, Common.EColorType.CUSTOM);
    /**
     * Default black parameters
     */
    public static final ParametersColor DefaultBlack = new ParametersColor(0xFF000000, Common.EColorType.CUSTOM);
    /**
     * Default parameters for word
     */
    public static final ParametersColor DefaultWord = new ParametersColor(0xFFFF0000, Common.EColorType.RANDOM_ONCE);
    /**
     * Default parameters split 1
     */
    public static final ParametersColor DefaultSplit1 = new ParametersColor(0xFFFF0000, Common.EColorType.RANDOM_ONCE);
    /**
     * Default parameters split 2
     */
    public static final ParametersColor DefaultSplit2 = new ParametersColor(0xFF0000FF, Common.EColorType.RANDOM_ONCE);

    //endregion

    //region Methods

    //region Actions
    /**
     * Get inner parser
     *
     * @return Parser
     */
    @Override
    protected ParametersParser getParser() {
        return _parser;
    }
    //endregion

    /**
     * Color value
     */
    private int _color;
    //Color type
    private Common.EColorType _colorType;
    //endregion

    //region Constructors

    /**
     * Constructs from color and color type
     *
     * @param color     Color value
     * @param colorType Color type
     */
    private ParametersColor(int color, Common.EColorType colorType) {
        _color = color;
        _colorType = colorType;
    }

    //endregion

    //region Public Methods
    private ParametersColor(){

    }
    /**
     * Flag of need set mixed colors
     *
     * @return True, if color type is random, else otherwise
     */
    public boolean isRandomSet() {
        return Common.EColorType.RANDOM.equals(getColorType());
    }

    /**
     * Flag of need play mixed colors
     *
     * @return True, if colors are playback mixed, else otherwise
     */
    public boolean isRandomPlayback() {
        return Common.EColorType.RANDOM_ONCE.equals(getColorType());
    }

    /**
     * Flag determines should this color be mixed or not
     *
     * @return True, if colors are mixed
     */
    public boolean isMixed() {
        return Common.EColorType.MIXED.equals(_colorType);
    }

    /**
     * Color value
     *
     * @return Color value
     */
    public int getColor() {
        return _color;
    }

    /**
     * Sets Color value
     *
     * @param color Color value
     */
    public void setColor(int color) {
        _color = color;
    }

    public Common.EColorType getColorType() {
        return _colorType;
    }

    public void setColorType(Common.EColorType colorType) {
        _colorType = colorType;
    }

    //endregion

    //region ParametersBase override

    @Override
    protected void initialize(final String parameters) {
        int version = getParser().getParametersVersion(parameters);
        setVersion(version);
        if (version > getProtocol()) return;
        Map<String, String> pairs = getParser().parseParameters(parameters);
        switch (version) {
            case 1:
                if (pairs.containsKey(TColor)) {
                    // Stored colors may be a signed int, such as -16777216, or an unsigned value,
                    // such as 4278190080; both forms name the same ARGB bits.
                    long val = Long.parseLong(pairs.get(TColor));
                    if (val > 0) {
                        //Positive values are unsigned ARGB
                        ByteBuffer b = ByteBuffer.allocate(4);
                        // Keeps the low 32 bits; ByteBuffer is big-endian by default, so byte 0 is
                        // alpha.
                        putUnsignedInt(b,val);

                        byte[] result = b.array();
                        _color = Color.argb(result[0] & 0xFF, result[1] & 0xFF, result[2] & 0xFF, result[3] & 0xFF);
                    } else {
                        // Zero and negative values are already the signed int form of the color.
                        _color = (int) val;
                    }
                }
                _colorType = readValue(pairs, TColorType, Common.EColorType.CUSTOM, Common.EColorType.class);
                break;
        }
    }

    private static void putUnsignedInt(ByteBuffer b, long v) {
        b.putInt((int)(v & 0xffffffffL));
    }

    @Override
    protected void initializeDefault() {
        copy(DefaultBack, false);
    }

    /**
     * Parameters in string with data
     *
     * @return Parameters string
     */
    @Override
    public String getParameters(int nestedAmount, Common.ECompatibility compatibilityOld) {
        Map<String, String> pairs = new HashMap<String, String>();
        provideCompatibility(pairs, nestedAmount, compatibilityOld);
        //Adding
        pairs.put(TColor, String.valueOf(_color));
        setValue(pairs, TColorType, getColorType(), DefaultBack.getColorType());
        //Return
        return ParametersParser.generateString(getProtocol(), pairs, nestedAmount);
    }

    //endregion

    //region Interface Implementations

    /**
     * Interface implementation of Compare
     *
     * @param obj Second entity
     * @return Compare result
     */
    @Override
    public int compareTo(Object obj) {
        if (obj == null)
            return 1;
        if (obj instanceof ParametersColor) {
            ParametersColor elem = (ParametersColor) obj;
            return CompareTo(elem);
        }
        throw new IllegalArgumentException(TIsNotCorrectEntityException);
    }

    /**
     * Compares with another color
     *
     * @param second second input parameter
     * @return Compare result
     */
    public int CompareTo(ParametersColor second) {
        if (second == null)
            return 1;
        // Only equality is meaningful: unequal colors always return 1, so this does not define an
        // ordering for sorting.
        return _color == second.getColor() && _colorType == second.getColorType() ? 0 : 1;
    }

    /**
     * Clones this color
     *
     * @return New item with same properties
     */
    @Override
    public ParametersColor clone() {
        try {
            return create(getNotifier(),
                    getColor(),
                    getColorType());
        } catch (Exception ex) {
            // Returns null instead of propagating any exception.
            return null;
        }
    }

    /**
     * Copy from other entity
     * @param objectColor other entity
     */
    @Override
    public void copyFrom(IParametersColor objectColor) {
        copy(objectColor);
    }


    @Override
    public boolean isEquals(IParametersColor objectColor) {
        return
                objectColor.getColor() == getColor()
                        && objectColor.getColorType() == getColorType();

    }

    public void copy(IParametersColor objectColor) {
        copy(objectColor, true);
    }

    public void copy(IParametersColor objectColor, boolean notifyUi) {
        if (objectColor == null)
            return;
        _color = objectColor.getColor();
        _colorType = objectColor.getColorType();

        //Notify ui about changes
        if (notifyUi)
            notifyListeners();
    }
    //endregion

    //region Methods
    public static ParametersColor create(INotifier notifier, int colorValue, Common.EColorType colorType) {
        // Starts from the DefaultBack values, then overwrites both fields without notifying.
        ParametersColor result = create(notifier, "");
        result._color = colorValue;
        result._colorType = colorType;

        return result;
    }

    public static ParametersColor create(INotifier notifier, String color) {
        return build(new ParametersColor(), notifier, color);
    }
    //endregion

    @Override
    public int getProtocol() {
        return 1;
    }
}
