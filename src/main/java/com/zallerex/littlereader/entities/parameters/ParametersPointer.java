/*
 * Holds the pointer settings (on/off, type, size, colour, extra click for audio, auto start, show
 * for media, movement and auto delay) and turns them to and from a stored parameter string. An
 * instance comes from create, which hands a new object to the inherited build together with a
 * notifier and a string. initialize reads that string, and initializeDefault takes its values from
 * the shared Default. getParameters writes the settings back, with the colour as a nested string
 * one tab level deeper. Copy, copy and copyFrom take values from another IParametersPointer, and
 * isEquals compares all nine settings.
 */
package com.zallerex.littlereader.entities.parameters;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.helpers.ParametersParser;
import com.zallerex.littlereader.entities.interfaces.IParametersPointer;

import java.util.HashMap;
import java.util.Map;

public class ParametersPointer extends ParametersBase implements IParametersPointer {
    /**
     * Passed to the shared parser below as its key and pair delimiters.
     */
    private static final String PairDelimiter = "|";
    private static final String KeyDelimiter = ":";

    /**
     * Key names used in the stored string; renaming one means strings written under the old name
     * no longer match it.
     */
    public static final String TPointer = "Pointer";
    private static final String TPointerState = "State";
    private static final String TPointerType = "Type";
    private static final String TPointerSize = "Size";
    private static final String TPointerColor = "Clr";
    private static final String TExtraClick = "ExtClk";
    private static final String TAutoStart = "AtSt";
    private static final String TPointerMovement = "Movement";
    private static final String TAutoDelay = "Delay";
    private static final String TShowForPicture = "ForPic";
    /**
     * Static, so every instance reads and writes through the same parser built from the two
     * delimiters above.
     */
    private static final ParametersParser _parser = new ParametersParser(KeyDelimiter, PairDelimiter);

    private boolean _isAllowed;
    private Common.EPointerType _type;
    private Common.EPointerSize _size;
    /**
     * Nested colour settings, serialised as their own parameter string under the Clr key.
     */
    private ParametersColor _parametersColor;
    private boolean _isExtraClickForAudio;
    private boolean _isAutoStart;
    private boolean _isShowForMedia;
    /**
     * Starts as AUTO for objects made by the public constructor; the other fields start at Java
     * defaults (false, null, 0) until something assigns them.
     */
    private Common.EPointerMovement _movement = Common.EPointerMovement.AUTO;
    private int _autoDelay;

    // Do not change default pointer parameters!
    public static final ParametersPointer Default = new ParametersPointer(true, Common.EPointerType.DEFAULT, Common.EPointerSize.SIZE_8, true, true, false, Common.EPointerMovement.AUTO, 0);

    /**
     * create uses this constructor and then passes the object to build.
     */
    public ParametersPointer() {
    }

    /**
     * Used only to make Default: it sets each field directly and gives the colour
     * ParametersColor.DefaultBlack instead of parsing a string.
     */
    private ParametersPointer(
            boolean isAllowed, Common.EPointerType type, Common.EPointerSize size, boolean isExtraClickForAudio, boolean isAutoStart, boolean isShowForMedia, Common.EPointerMovement movement, int autoDelay) {
        _isAllowed = isAllowed;
        _type = type;
        _size = size;
        _parametersColor = ParametersColor.DefaultBlack;
        _isExtraClickForAudio = isExtraClickForAudio;
        _isAutoStart = isAutoStart;
        _isShowForMedia = isShowForMedia;
        _movement = movement;
        _autoDelay = autoDelay;
    }

    /**
     * Builds a pointer from a stored string through the inherited build.
     */
    public static ParametersPointer create(INotifier notifier, String parameters) {
        return build(new ParametersPointer(), notifier, parameters);
    }

    public static ParametersPointer create(INotifier notifier) {
        // An empty string stands for a pointer with no stored settings.
        return create(notifier, "");
    }

    @Override
    public Common.EPointerType getType() {
        return _type;
    }

    @Override
    public void setType(Common.EPointerType value) {
        _type = value;
    }

    @Override
    public boolean isAllowed() {
        return _isAllowed;
    }

    @Override
    public void setAllowed(boolean value) {
        _isAllowed = value;
    }

    @Override
    public Common.EPointerSize getSize() {
        return _size;
    }

    @Override
    public void setSize(Common.EPointerSize value) {
        _size = value;
    }

    @Override
    public boolean isExtraClickForAudio() {
        return _isExtraClickForAudio;
    }

    @Override
    public void setExtraClickForAudio(boolean value) {
        _isExtraClickForAudio = value;
    }

    @Override
    public boolean isAutoStart() {
        return _isAutoStart;
    }

    @Override
    public void setAutoStart(boolean value) {
        _isAutoStart = value;
    }

    @Override
    public boolean isShowForMedia() {
        return _isShowForMedia;
    }

    @Override
    public void setShowForMedia(boolean value) {
        _isShowForMedia = value;
    }

    @Override
    public Common.EPointerMovement getMovement() {
        return _movement;
    }

    @Override
    public void setMovement(Common.EPointerMovement value) {
        _movement = value;
    }

    @Override
    public int getAutoDelay() {
        return _autoDelay;
    }

    @Override
    public void setAutoDelay(int value) {
        _autoDelay = value;
    }

    @Override
    public ParametersColor getColorEntry() {
        return _parametersColor;
    }

    @Override
    protected ParametersParser getParser() {
        return _parser;
    }

    /**
     * A string is parsed only when its version is one this class knows. For example, with protocol
     * 1 a version-2 string gives 1 < 2, so the version is recorded and the method returns with
     * every field unchanged. Only version 1 has a reader.
     */
    @Override
    protected void initialize(String parameters) {
        int version = getParser().getParametersVersion(parameters);
        setVersion(version);
        if (getProtocol() < version) {
            return;
        }

        Map<String, String> keyValueList = getParser().parseParameters(parameters);

        if (version == 1) {
            // For each key, the matching Default value is passed to readValue as the fallback,
            // along with the target type.
            _isAllowed = readValue(keyValueList, TPointerState, Default.isAllowed(), Boolean.class);
            _type = readValue(keyValueList, TPointerType, Default.getType(), Common.EPointerType.class);
            _size = readValue(keyValueList, TPointerSize, Default.getSize(), Common.EPointerSize.class);
            // The colour object is replaced only when the Clr key is present; otherwise the
            // existing colour is kept.
            if (keyValueList.containsKey(TPointerColor)) {
                _parametersColor = ParametersColor.create(getNotifier(), keyValueList.get(TPointerColor));
            }
            _isExtraClickForAudio = readValue(keyValueList, TExtraClick, Default.isExtraClickForAudio(), Boolean.class);
            _isAutoStart = readValue(keyValueList, TAutoStart, Default.isAutoStart(), Boolean.class);
            _isShowForMedia = readValue(keyValueList, TShowForPicture, Default.isShowForMedia(), Boolean.class);

            // Movement is set to AUTO here rather than read from the map.
            _movement = Common.EPointerMovement.AUTO;
            _autoDelay = readValue(keyValueList, TAutoDelay, Default.getAutoDelay(), Integer.class);
        }
    }

    @Override
    protected void initializeDefault() {
        // Takes Default's values through copy with notify set to false, so building a fresh
        // pointer does not notify listeners.
        copy(Default, false);
    }

    @Override
    public String getParameters(int tabLevel, Common.ECompatibility compatibility) {
        // Compatibility entries go into the map first, then each setting with its Default value
        // passed alongside. The colour is always added, as a nested string at tabLevel + 1.
        Map<String, String> keyValueList = new HashMap<>();
        provideCompatibility(keyValueList, tabLevel, compatibility);

        setValue(keyValueList, TPointerState, isAllowed(), Default.isAllowed());
        setValue(keyValueList, TPointerType, getType(), Default.getType());
        setValue(keyValueList, TPointerSize, getSize(), Default.getSize());
        keyValueList.put(TPointerColor, _parametersColor.getParameters(tabLevel + 1, compatibility));
        setValue(keyValueList, TExtraClick, isExtraClickForAudio(), Default.isExtraClickForAudio());
        setValue(keyValueList, TAutoStart, isAutoStart(), Default.isAutoStart());
        setValue(keyValueList, TShowForPicture, isShowForMedia(), Default.isShowForMedia());

        setValue(keyValueList, TPointerMovement, getMovement(), Default.getMovement());
        setValue(keyValueList, TAutoDelay, getAutoDelay(), Default.getAutoDelay());

        // The map becomes the final string, tagged with this class's protocol number, 1.
        return getParser().generateString(getProtocol(), keyValueList, tabLevel);
    }

    /**
     * Same as copy(context, true): it takes the values and then notifies listeners.
     */
    public void Copy(IParametersPointer context) {
        copy(context, true);
    }

    /**
     * Does nothing for a null context. The colour is rebuilt as a new ParametersColor from the
     * context's colour and colour type, so the two pointers never share a colour object.
     */
    public void copy(IParametersPointer context, boolean notify) {
        if (context == null) {
            return;
        }

        _isAllowed = context.isAllowed();
        _type = context.getType();
        _size = context.getSize();
        _parametersColor = ParametersColor.create(getNotifier(), context.getColorEntry().getColor(), context.getColorEntry().getColorType());
        _isExtraClickForAudio = context.isExtraClickForAudio();
        _isAutoStart = context.isAutoStart();
        _isShowForMedia = context.isShowForMedia();

        if (notify) {
            notifyListeners();
        }
    }

    @Override
    public void copyFrom(IParametersPointer context) {
        if (context == null) {
            return;
        }
        setAllowed(context.isAllowed());
        setType(context.getType());
        setSize(context.getSize());
        getColorEntry().copyFrom(context.getColorEntry());
        setExtraClickForAudio(context.isExtraClickForAudio());
        setAutoStart(context.isAutoStart());
        setShowForMedia(context.isShowForMedia());
        setMovement(context.getMovement());
        setAutoDelay(context.getAutoDelay());
    }

    @Override
    public boolean isEquals(IParametersPointer context) {
        return isAllowed() == context.isAllowed()
                && getType() == context.getType()
                && getSize() == context.getSize()
                && getColorEntry().isEquals(context.getColorEntry())
                && isExtraClickForAudio() == context.isExtraClickForAudio()
                && _isAutoStart == context.isAutoStart()
                && isShowForMedia() == context.isShowForMedia()
                && getMovement() == context.getMovement()
                && getAutoDelay() == context.getAutoDelay();
    }

    @Override
    public int getProtocol() {
        return 1;
    }
}
