/*
 * Abstract preset whose extra settings live in one stored parameter string, which is parsed lazily
 * into a typed members array keyed by EParameters. The members array calls initializeParameters,
 * which reads the version, parses version 1 through initializeByProtocolFirst and drops the raw
 * string. getParametersString turns the members back into a string, or returns the raw string
 * untouched when it was never parsed or is newer than the protocol. Statistics are parsed
 * separately and cached until setStatistics replaces them. Subclasses must supply clonePreset and
 * may add keys by overriding initializeByProtocolFirst and getParameters.
 */
package com.zallerex.littlereader.entities;

import com.zallerex.littlereader.entities.helpers.ChildProfileHelper;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.helpers.ParametersParser;
import com.zallerex.littlereader.entities.interfaces.IStatisticsSupport;
import com.zallerex.littlereader.entities.interfaces.IStatusSupport;
import com.zallerex.littlereader.entities.parameters.INotifier;
import com.zallerex.littlereader.entities.parameters.ParametersBase;
import com.zallerex.littlereader.entities.parameters.ParametersStatistics;
import com.zallerex.littlereader.entities.parameters.ParametersStatisticsEx;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public abstract class Preset extends PresetBase implements INotifier, IEntity, IStatisticsSupport, IStatusSupport{

    /* constants */
    private static final String TAllowOverride = "Over";
    /**
     * These short keys, together with the one above, name the values in the stored parameter
     * string; renaming any of them makes older strings fall back to defaults on read.
     */
    private static final String TForumName = "FN";
    private static final String TGuid = "Guid";
    private final MembersArray<EParameters> _members;
    /**
     * Cached statistics object built from the statistics string on first use; null means it has
     * not been built yet or was invalidated.
     */
    private ParametersStatistics _pStatistics;

    protected Preset(final int idPresetType) {
        super(idPresetType);
        _members = new MembersArray<>(EParameters.class,
                new MembersArray.IActionInit<EParameters>() {
                    @Override
                    public void execute(final MembersArray<EParameters> members) {
                        // Runs when the members are first needed. It parses the stored string,
                        // then discards it through removeParameters when it could be parsed.
                        initializeParameters(members);
                    }
                });
    }

    protected Preset(final PresetBase preset) {
        super(preset);
        // Uses the same lazy initialization as the other constructor, so copied presets also parse
        // their own stored string when their members are first needed.
        _members = new MembersArray<>(EParameters.class,
                new MembersArray.IActionInit<EParameters>() {
                    @Override
                    public void execute(final MembersArray<EParameters> members) {
                        initializeParameters(members);
                    }
                });
    }

    /**
     * IStatisticsSupport
     */
    @Override
    public int getCustomType() {
        // The statistics custom type is the integer preset type from PresetBase.
        return getPresetTypeBase();
    }

    @Override
    public ParametersStatistics getPStatistics() {
        return getStat();
    }

    public String getGuid() {
        return getP(EParameters.Guid);
    }

    /**
     * Writes the Guid member, the same value that getGuid returns.
     */
    public void setGuide(String value) {
        setP(EParameters.Guid, value);
    }

    public String getAuthorName() {
        return getP(EParameters.ForumName);
    }

    public void setAuthorName(String value) {
        setP(EParameters.ForumName, value);
    }

    public Boolean isAllowOverride() {
        return getP(EParameters.AllowOverride);
    }

    public void setAllowOverride(boolean val) {
        setP(EParameters.AllowOverride, val);
    }

    /**
     * additional functionality
     */
    private ParametersStatistics getStat() {
        // Built once per statistics string: the implementation depends on
        // ChildProfileHelper.hasProfile at the moment of first access, and that choice is kept
        // until setStatistics clears the cache.
        if (_pStatistics == null) {
            final String pStr = getStatistics();
            _pStatistics = ChildProfileHelper.hasProfile() ?
                    ParametersStatisticsEx.create(this, pStr) : ParametersStatistics.create(this, pStr);
        }
        return _pStatistics;
    }


    @Override
    public void setStatistics(String value) {
        super.setStatistics(value);
        // Drops the cache so the next getStat parses the new string instead of returning stale
        // statistics.
        _pStatistics = null;
    }

    @Override
    public String statisticToString() {
        // Statistics are always written at version 1 with no compatibility adjustments.
        return getStat().getParameters(1, Common.ECompatibility.NONE);
    }

    /**
     * members methods
     */
    protected Boolean isMembersCreated() {
        return _members.isCreated();
    }

    protected <T> T getP(EParameters key) {
        return (T)_members.getCast(key);
    }

    protected ParametersBase getBase(EParameters key) {
        return _members.getCast(key);
    }

    protected void setP(EParameters key, Object value) {
        _members.put(key, value);
    }

    @Override
    protected void replaceParameters() { _members.reset(); }

    private void initializeParameters(final MembersArray<EParameters> members) {
        // The version is read from the raw string and recorded before any parsing, so
        // getParametersString can later tell whether the members hold the current values.
        int version = ParametersParser.Default.getParametersVersion(getStringParameters());
        setParametersVersion(version);
        // With protocol 1, a stored version of 1 is parsed, version 2 or higher skips parsing, and
        // version 0 or lower reaches the default branch and throws.
        if (version <= getProtocol()) {
            switch (version) {
                case 1:
                    initializeByProtocolFirst(ParametersParser.Default.parseParameters(getStringParameters()), members);
                    break;
                default:
                    throw new IllegalArgumentException("parameters version");
            }
        }
        // Keeps the stored string when the version was too new to parse.
        if (version <= getProtocol())
            removeParameters();
    }

    /**
     * Each key falls back to a default when absent: AllowOverride becomes true, and ForumName and
     * Guid become empty, so every member this class reads is set after parsing. Boolean.valueOf
     * treats anything other than a case-insensitive "true" as false.
     */
    protected void initializeByProtocolFirst(Map<String, String> parameters, MembersArray<EParameters> members) {
        if (parameters.containsKey(TAllowOverride))
            members.put(EParameters.AllowOverride,
                    Boolean.valueOf(parameters.get(TAllowOverride)));
        else
            members.put(EParameters.AllowOverride, true);

        if (parameters.containsKey(TForumName))
            members.put(EParameters.ForumName, parameters.get(TForumName));
        else
            members.put(EParameters.ForumName, "");

        if (parameters.containsKey(TGuid))
            members.put(EParameters.Guid, parameters.get(TGuid));
        else
            members.put(EParameters.Guid, "");
    }

    /**
     * Values are written through toString, so AllowOverride round-trips as "true" or "false".
     */
    protected Map<String, String> getParameters(int version, Common.ECompatibility compatibility) {
        Map<String, String> data = new HashMap<>();
        provideCompatibility(data, version, compatibility);
        data.put(TForumName, getP(EParameters.ForumName).toString());
        data.put(TAllowOverride, getP(EParameters.AllowOverride).toString());
        data.put(TGuid, getP(EParameters.Guid).toString());
        return data;
    }

    /**
     * Hook for adding compatibility entries; it runs before the base keys are written, so those
     * keys replace any entry it puts under the same name.
     */
    protected void provideCompatibility(Map<String, String> data, int version, Common.ECompatibility compatibility) {}

    @Override
    public final String getParametersString(Common.ECompatibility compatibility) {
        // Defaults to version 1.
        return getParametersString(1, compatibility);
    }

    public final String getParametersString(int version, Common.ECompatibility compatibility) {
        // Example: a string stored at version 2 is never parsed under protocol 1, so it is
        // returned unchanged and the newer data survives a save; members that were never created
        // also return the raw string.
        if (isMembersCreated() && getParametersVersion() <= getProtocol())
            return ParametersParser.generateString(getProtocol(), getParameters(version, compatibility), version);
        else
            return getStringParameters();
    }

    @Override
    protected void initializeDefault() {
        super.initializeDefault();
    }

    /**
     * IEntity
     */
    public void copyFrom(final PresetBase preset) {
        copyFrom(preset, true);
    }

    public void copyFrom(final PresetBase preset, boolean copyType) {
        // When copyType is false, this preset keeps its own type while still taking the image and
        // base fields.
        if (copyType)
            setPresetTypeBase(preset.getPresetTypeBase());
        setImage(preset.getImage());
        super.copyFrom(preset);
    }

    @Override
    public Preset clone() {
        return clonePreset();
    }

    public <T extends Preset> T clone(final EnumSet<Common.EState> flagsToSet) {
        final Preset clone = clonePreset();
        // The clone gets the requested state flags; the cast to T is unchecked, so the caller must
        // ask for the clone's actual class.
        clone.setState(flagsToSet);
        return (T) clone;
    }

    protected abstract Preset clonePreset();

    /**
     * INotifier
     */
    @Override
    public void notifyListeners(final Object sender, final INotifier.NotifierArgs args) {

    }

    /**
     * parameters
     */
    protected enum EParameters {
        /**
         * Keys into the members array; this class itself fills and writes only AllowOverride,
         * ForumName and Guid.
         */
        AllowOverride,
        Recovery,
        ForumName,
        Guid,
        Playback,
        Word,
        Pointer,
        Subtitles,
        Autoforward,
        Play,
        GameType,
        Game
    }
}
