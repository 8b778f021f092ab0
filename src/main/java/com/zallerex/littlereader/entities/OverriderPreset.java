/*
 * An override layer over a source preset. It keeps its own playback, word, pointer, subtitles and
 * autoforward parameter objects, a map of per-attribute override flags, and four storages: common,
 * category, course and playlist. getStorage and checkOverride decide, for each annotated attribute
 * alias, whether a value comes from the attached source or from a local storage, using the flag
 * key built for the current preset type. The set of aliases is gathered once at class load by
 * scanning IPreset's methods for OverrideAttribute annotations. Flags and storages are parsed from
 * the stored parameter string and written back to it alongside the inherited fields.
 */
package com.zallerex.littlereader.entities;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.helpers.ParametersParser;
import com.zallerex.littlereader.entities.interfaces.IOverrideStorage;
import com.zallerex.littlereader.entities.interfaces.IParametersAutoforward;
import com.zallerex.littlereader.entities.interfaces.IParametersPlayback;
import com.zallerex.littlereader.entities.interfaces.IParametersPointer;
import com.zallerex.littlereader.entities.interfaces.IParametersSubtitles;
import com.zallerex.littlereader.entities.interfaces.IParametersWord;
import com.zallerex.littlereader.entities.interfaces.IPreset;
import com.zallerex.littlereader.entities.interfaces.OverrideAttribute;
import com.zallerex.littlereader.entities.parameters.Convert;
import com.zallerex.littlereader.entities.parameters.INotifier;
import com.zallerex.littlereader.entities.parameters.OverrideParametersAutoforward;
import com.zallerex.littlereader.entities.parameters.OverrideParametersPlayback;
import com.zallerex.littlereader.entities.parameters.OverrideParametersPointer;
import com.zallerex.littlereader.entities.parameters.OverrideParametersSubtitles;
import com.zallerex.littlereader.entities.parameters.OverrideParametersWord;
import com.zallerex.littlereader.entities.parameters.ParametersStatistics;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class OverriderPreset extends Overrider implements IPreset {
    /**
     * Keys for the nested flag, guid and storage strings in the stored parameter map; renaming one
     * makes older stored strings lose that value on read.
     */
    private static final String StrFlags = "Flags";
    private static final String StrGuid = "Guid";

    private static final String StrCategory = "Cat";
    private static final String StrCourse = "Crs";
    private static final String StrPlaylist = "Pl";
    private static final String StrCommon = "Common";

    /**** hide ****/
    final private static Class<OverrideAttribute> OverrideAttribute =
            OverrideAttribute.class;

    /**
     * Maps each alias to a holder for every override attribute found; it is filled by the static
     * block before any instance exists and is shared by all instances. The OverrideAttribute class
     * constant above must stay declared before the static block, because static initializers run
     * in textual order and collectOverrideAttributes compares against it.
     */
    static private Map<String, OverrideHolder> _annotations;

    // init
    static {
        getPropertiesInfo();
    }

    /**
     * Each parameter group is bound to this overrider when it is constructed; reset replaces all
     * five with fresh ones.
     */
    private OverrideParametersPlayback _parametersPlayback = new OverrideParametersPlayback(this);
    private OverrideParametersAutoforward _parametersAutoforward = new OverrideParametersAutoforward(this);
    private OverrideParametersPointer _parametersPointer = new OverrideParametersPointer(this);
    private OverrideParametersSubtitles _parametersSubtitles = new OverrideParametersSubtitles(this);
    private OverrideParametersWord _parametersWord = new OverrideParametersWord(this);

    private boolean _isPresetProfileMode = true; // for change mode
    /**
     * Preset type used to pick flag keys and storages when no source is attached; once a source is
     * set, getCurrentType reports the source's type instead.
     */
    private Common.EPresetType _currentType;
    /**
     * Source preset being overridden; while it is null, checkOverride always allows and getStorage
     * never falls back to a source.
     */
    private IPreset _presetSource;

    protected OverriderPreset() {
        // Passes the reader global-type flag to the superclass constructor; create sets the
        // override type afterwards.
        super(Common.EGlobalType.READER.flag);
        _guid = "";
    }

    public OverriderPreset(OverriderBase overriderBase) {
        super(overriderBase);
        _guid = "";
        // Stores the PRESET ordinal as the override type, replacing whatever the copied base held.
        setOverriderTypeBase(Common.EOverrideType.PRESET.ordinal());
    }

    /* getters/setters */
    public String getGuid() {
        return getP(EParameters.Guid);
    }

    public void setGuid(String guid) {
        setP(EParameters.Guid, guid);
    }

    public boolean isPresetProfileMode() {
        return _isPresetProfileMode;
    }

    public void setPresetProfileMode(boolean presetProfileMode) {
        _isPresetProfileMode = presetProfileMode;
    }

    /* IPreset */
    @Override
    public Boolean isAllowOverride() {
        // With no source, isOverride returns true, so a standalone overrider reports that
        // overriding is allowed.
        if (_presetSource != null)
            return  _presetSource.isAllowOverride();
        return isOverride();
    }

    @Override
    public void setAllowOverride(boolean val) {
        // Without a source the value is dropped, because there is no local allow flag to store it
        // in.
        if (_presetSource != null) {
            _presetSource.setAllowOverride(val);
        }
    }

    @Override
    public Common.EPresetType getPresetType() {
        if (_presetSource != null)
            return _presetSource.getPresetType();
        // Standalone overriders report OVERRIDE as their type.
        return Common.EPresetType.OVERRIDE;
    }

    @Override
    public IParametersPlayback getPPlayBack() {
        return _parametersPlayback;
    }

    @Override
    public IParametersWord getPWord() {
        return _parametersWord;
    }

    @Override
    public IParametersPointer getPPointer() {
        return _parametersPointer;
    }

    @Override
    public IParametersSubtitles getPSubtitles() {
        return _parametersSubtitles;
    }

    @Override
    public IParametersAutoforward getPAutoforward() {
        return _parametersAutoforward;
    }

    @Override
    public ParametersStatistics getPStatistics() {
        // Statistics belong to the source, so a standalone overrider has none and returns null.
        return _presetSource != null ? _presetSource.getPStatistics() : null;
    }

    /* Preset IEntity */
    @Override
    public String getName() {
        // While a source is attached, its name is shown instead of this overrider's own name.
        if (_presetSource != null)
            return _presetSource.getName();
        else
            return super.getName();
    }

    public  boolean hasSource() {
        return _presetSource != null;
    }

    public PresetCategory getStorageCategory() {
        // These casts assume initializeByProtocolFirst or reset stored an object of the matching
        // class under each key; the Common storage is also a PresetCategory.
        return (PresetCategory) getP(EParameters.Category);
    }

    public PresetCourse getStorageCourse() {
        return (PresetCourse) getP(EParameters.Course);
    }

    public PresetPlaylist getStoragePlaylist() {
        return (PresetPlaylist) getP(EParameters.Playlist);
    }

    public  PresetCategory getStorageCommon() {
        return (PresetCategory)getP(EParameters.Common);
    }

    private Map<String, Common.EOverrideFlag> getFlags() {
        // Unchecked cast of the stored flag map, whose keys are built by getFlagKey.
        return (Map<String, Common.EOverrideFlag>) getP(EParameters.Flags);
    }

    public Common.EPresetType getCurrentType() {
        return _presetSource != null ? _presetSource.getPresetType() : _currentType;
    }

    public void setCurrentType(Common.EPresetType value) {
        _currentType = value;
    }

    public Common.EOverrideType getOverriderType() {
        // Converts the stored ordinal back into an EOverrideType.
        return Common.EOverrideType.fromInt(getOverriderTypeBase());
    }

    static Map<String, OverrideHolder> getAnnotations() {
        return _annotations;
    }

    /**
     * Called once from the static block; starting from IPreset, it collects the aliases
     * recursively into a fresh map.
     */
    private static void getPropertiesInfo() {
        Class<?> inst = IPreset.class;
        _annotations = new HashMap<>();
        collectOverrideAttributes(inst);
    }

    @Override
    protected void initializeDefault() {
        super.initializeDefault();
    }

    /**
     * Rebuilds the given map so that every known alias carries the given flag: a separate
     * attribute gets three keys, one each for category, course and playlist, and any other
     * attribute gets one key under its alias. Example: with alias A separate and alias B not, the
     * map ends as A-cat, A-cs, A-pl and B, four entries. Instance state is not touched.
     */
    public void setDefaultFlags(Common.EOverrideFlag flag, Map<String, Common.EOverrideFlag> flags) {
        flags.clear();
        for (Map.Entry<String, OverrideHolder> entry : getAnnotations().entrySet()) {
            if (entry.getValue().getAttribute().isSeparate()) {
                flags.put(getFlagKey(entry.getValue().getAttribute(), Common.EPresetType.CATEGORY), flag);
                flags.put(getFlagKey(entry.getValue().getAttribute(), Common.EPresetType.COURSE), flag);
                flags.put(getFlagKey(entry.getValue().getAttribute(), Common.EPresetType.PLAYLIST), flag);
            } else
                flags.put(entry.getKey(), flag);
        }
    }

    public void setDefaultFlags() {
        // Resets this overrider's own flag map in place, setting every key to FALSE.
        setDefaultFlags(getFlags());
    }

    private void setDefaultFlags(Map<String, Common.EOverrideFlag> flags) {
        setDefaultFlags(Common.EOverrideFlag.FALSE, flags);
    }

    /**
     * A separate attribute gets a per-type suffix, so alias A with COURSE gives "A-cs"; a separate
     * attribute with any other type gives an empty key, and a non-separate attribute uses the bare
     * alias whatever the type.
     */
    protected static String getFlagKey(OverrideAttribute attribute, Common.EPresetType type) {
        String ret = "";
        if (attribute.isSeparate()) {
            switch (type) {
                case CATEGORY:
                    ret = String.format("%s-%s", attribute.alias(), "cat");
                    break;
                case COURSE:
                    ret = String.format("%s-%s", attribute.alias(), "cs");
                    break;
                case PLAYLIST:
                    ret = String.format("%s-%s", attribute.alias(), "pl");
                    break;
            }
        } else {
            ret = attribute.alias();
        }
        return ret;
    }

    /**
     * alias must be a key from the collected annotations, otherwise the lookup below throws a
     * NullPointerException.
     */
    public <T extends IOverrideStorage> T getStorage(Class<T> classT, String alias) {
        // When overriding is not enabled for this alias and a source exists, the source itself
        // serves as the storage, so the caller reads the source's value.
        if (!checkOverride(alias) && _presetSource != null)
            return (T) _presetSource;
        if (_annotations.get(alias).getAttribute().isSeparate()) {
            // A separate attribute uses the storage for the current type; other types such as
            // OVERRIDE fall out of the switch to the common storage, as non-separate attributes
            // do.
            switch (getCurrentType()) {
                case CATEGORY:
                    return (T) getStorageCategory();
                case COURSE:
                    return (T) getStorageCourse();
                case PLAYLIST:
                    return (T) getStoragePlaylist();
            }
        }
        return (T) getStorageCommon();
    }

    @Override
    protected void initializeByProtocolFirst(Map<String, String> parameters, MembersArray<EParameters> members) {
        super.initializeByProtocolFirst(parameters, members);

        Map<String, Common.EOverrideFlag> flagsMap;
        // Stored flags replace the defaults entirely: an alias absent from the stored string gets
        // no key, so getFlag reads it as false and setFlag ignores it.
        if (parameters.containsKey(StrFlags)) {
            // parse stored flags
            Map<String, String> flagsStr = ParametersParser.Default.parseParameters(parameters.get(StrFlags));
            flagsMap = new HashMap<>(Common.getHashMapCapacity(flagsStr.size()));
            for (Map.Entry<String, String> entry : flagsStr.entrySet()) {
                // Each value is converted back to an EOverrideFlag, since the writer stores
                // ordinals.
                flagsMap.put(entry.getKey(), Convert.parse(entry.getValue(), Common.EOverrideFlag.class));
            }
        } else {
            flagsMap = new HashMap<>();
            // When no flags are stored, every known key starts as FALSE.
            setDefaultFlags(flagsMap);
        }
        members.put(EParameters.Flags, flagsMap);

        String val = parameters.get(StrGuid);
        // Missing entries fall back to an empty Guid and new empty storages, so the getters never
        // see null for these keys.
        members.put(EParameters.Guid, val == null ? "" : val);

        val = parameters.get(StrCategory);
        members.put(EParameters.Category, val == null ? new PresetCategory() : new PresetCategory(val));

        val = parameters.get(StrCourse);
        members.put(EParameters.Course, val == null ? new PresetCourse() : new PresetCourse(val));

        val = parameters.get(StrPlaylist);
        members.put(EParameters.Playlist, val == null ? new PresetPlaylist() : new PresetPlaylist(val));

        val = parameters.get(StrCommon);
        members.put(EParameters.Common, val == null ? new PresetCategory() : new PresetCategory(val));
    }

    @Override
    protected Map<String, String> getParameters(int version, Common.ECompatibility compatibility) {
        Map<String, String> data = super.getParameters(version, compatibility);
        // Nested strings are written at the incremented version: a call with version 1 passes 2 to
        // the flag map and to each storage.
        version++;
        data.put(StrFlags, ParametersParser.generateString(getProtocol(), getFlags(),
                new ParametersParser.ActionConvert<Common.EOverrideFlag>() {
                    @Override
                    public String execute(Common.EOverrideFlag value) {
                        // Flags are stored as ordinals, so the order of the EOverrideFlag
                        // constants is part of the stored format.
                        return String.valueOf(value.ordinal());
                    }
                }, version));
        data.put(StrCommon, getStorageCommon().getParametersString(version, compatibility));
        data.put(StrCategory, getStorageCategory().getParametersString(version, compatibility));
        data.put(StrCourse, getStorageCourse().getParametersString(version, compatibility));
        data.put(StrPlaylist, getStoragePlaylist().getParametersString(version, compatibility));
        data.put(StrGuid, _guid);
        return data;
    }

    /**
     * Returns true, meaning the local value is used, when no source is attached or in write mode.
     * Otherwise it returns false if the source disallows overriding, and else true only when this
     * alias's flag under the current type is TRUE. Example: with a COURSE source that allows
     * overriding and a separate alias A, the result is whether flags["A-cs"] is TRUE, and a
     * missing key gives false.
     */
    protected boolean checkOverride(String alias) {
        if (_presetSource != null && !isWriteMode()) {
            if (!isOverride())
                return false;
            String key = getFlagKey(_annotations.get(alias).getAttribute(), getCurrentType());
            return getFlags().get(key) == Common.EOverrideFlag.TRUE;
        } else
            return true;
    }

    protected boolean isOverride() {
        return _presetSource == null || _presetSource.isAllowOverride();
    }

    public void setPresetSource(IPreset source) {
        // source must be non-null, because its preset type is read at once and becomes the current
        // type, which stays in place after a later clearSource.
        clearSource();
        _presetSource = source;
        setCurrentType(source.getPresetType());
    }

    public IPreset getPresetSource() {
        return _presetSource;
    }

    public void clearSource() {
        // The current type is left as it was, so a detached overrider keeps using the last
        // source's type.
        _presetSource = null;
    }

    public void setFlag(String name, Common.EOverrideFlag value) {
        // Uses the current preset type to choose which key of a separate attribute is changed.
        setFlag(name, value, getCurrentType());
    }

    public void setFlag(String name, Common.EOverrideFlag value, Common.EPresetType type) {
        String key = getFlagKey(getAnnotations().get(name).getAttribute(), type);
        Map<String, Common.EOverrideFlag> flags = getFlags();
        // Only keys already in the map are updated; an unknown key is ignored rather than added,
        // so the flags must be initialized first.
        if (flags.containsKey(key))
            flags.put(key, value);
    }

    public boolean getFlag(String name) {
        return getFlag(name, getCurrentType());
    }

    public boolean getFlag(String name, Common.EPresetType type) {
        boolean ret = false;
        String key = getFlagKey(getAnnotations().get(name).getAttribute(), type);
        Map<String, Common.EOverrideFlag> flags = getFlags();
        // A key absent from the map reads as false.
        if (flags.containsKey(key))
            ret = flags.get(key) == Common.EOverrideFlag.TRUE;
        return ret;
    }

    @Override
    public String getAuthorName() {
        // The author comes only from the source, so calling this without one throws.
        if (_presetSource == null)
            throw new NullPointerException("Don't have instance of source preset in OverriderPreset");
        return _presetSource.getAuthorName();
    }

    /**
     * Copies the parameter groups and flags only; storages, guid and source are left as they are,
     * and a null argument is ignored.
     */
    public void copyFrom(final OverriderPreset preset) {
        if (preset == null)
            return;
        getPPlayBack().copyFrom(preset.getPPlayBack());
        getPWord().copyFrom(preset.getPWord());
        getPPointer().copyFrom(preset.getPPointer());
        getPSubtitles().copyFrom(preset.getPSubtitles());
        getPAutoforward().copyFrom(preset.getPAutoforward());
        copyFlags(preset);
    }

    private void copyFlags(final OverriderPreset preset) {
        // Uses a new map so that the two overriders do not share one flag map.
        setP(EParameters.Flags, new HashMap<>(preset.getFlags()));
    }

    /**
     * Returns to a fresh state with all flags FALSE, empty storages and new parameter groups; the
     * source and guid are left untouched.
     */
    public void reset() {
        setDefaultFlags();
        setP(EParameters.Category, new PresetCategory());
        setP(EParameters.Common, new PresetCategory());
        setP(EParameters.Course, new PresetCourse());
        setP(EParameters.Playlist, new PresetPlaylist());
        _parametersPlayback = new OverrideParametersPlayback(this);
        _parametersAutoforward = new OverrideParametersAutoforward(this);
        _parametersPointer = new OverrideParametersPointer(this);
        _parametersSubtitles = new OverrideParametersSubtitles(this);
        _parametersWord = new OverrideParametersWord(this);
    }

    private static void collectOverrideAttributes(Class<?> classType) {
        // getDeclaredMethods returns only the methods the type itself declares, not inherited
        // ones, in no fixed order.
        final Method[] methods = classType.getDeclaredMethods();
        for (int j = 0, clen = methods.length; j < clen; ++j)
            for (Annotation annotation : methods[j].getAnnotations())
                if (annotation.annotationType() == OverrideAttribute) {
                    final OverrideAttribute attribute = (OverrideAttribute) annotation;
                    // A compound attribute with a sub class is not registered itself; the sub
                    // class's annotated methods are scanned instead. An alias seen twice keeps the
                    // first holder found.
                    if (attribute.isCompound() && !attribute.subClass().equals(Void.class))
                        collectOverrideAttributes(attribute.subClass());
                    else if (!_annotations.containsKey(attribute.alias())) {
                        _annotations.put(attribute.alias(), new OverrideHolder(attribute));
                    }
                }
    }

    /**
     * clone parameters only
     */
    @Override
    protected Overrider cloneOverrider() {
        // Starts from a new overrider of the same override type and copies parameters and flags
        // into it; storages, guid and source are not carried over.
        OverriderPreset preset = create(getOverriderType());
        preset.copyFrom(this);
        return preset;
    }

    public static OverriderPreset create(Common.EOverrideType overriderType) {
        // build is applied to a bare instance before the override type ordinal is set.
        OverriderPreset preset = build(new OverriderPreset());
        preset.setOverriderTypeBase(overriderType.ordinal());
        return preset;
    }

    @Override
    public void notifyListeners(Object sender, INotifier.NotifierArgs args) {
    }
}
