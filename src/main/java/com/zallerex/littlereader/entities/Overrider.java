/*
 * Abstract entity whose parameter string is parsed on demand into six enum-keyed members. The
 * first getP or setP runs initializeParameters, which records the string's version and passes the
 * parsed map to initializeByProtocolFirst for subclasses. It clears the raw string when the
 * version could be read. getParametersString regenerates text from the members once they exist and
 * the version is supported, and otherwise returns the stored string. copyFrom takes a source's
 * fields and its current serialized parameters, and replaceParameters resets the members so the
 * text is parsed again on next access.
 */
package com.zallerex.littlereader.entities;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.helpers.ParametersParser;
import com.zallerex.littlereader.entities.parameters.INotifier;
import com.zallerex.littlereader.entities.proxy.IProxyEntity;

import java.util.HashMap;
import java.util.Map;

public abstract class Overrider extends OverriderBase implements IEntity, INotifier, IProxyEntity {
    private final MembersArray<EParameters> _members = new MembersArray<>(EParameters.class, new MembersArray.IActionInit<EParameters>() {
        @Override
        public void execute(MembersArray<EParameters> array) {
            initializeParameters(array);
        }
    });
    /**
     * Held for callers through isWriteMode and setWriteMode.
     */
    private boolean _isWriteMode;

    protected Overrider(int globalType) {
        super(globalType);
    }

    public Overrider(OverriderBase baseItem) {
        super(baseItem);
    }

    public boolean isWriteMode() {
        return _isWriteMode;
    }

    public void setWriteMode(boolean writeMode) {
        _isWriteMode = writeMode;
    }

    protected abstract Overrider cloneOverrider();

    @Override
    public int getCustomType() {
        // The override type kept in the base serves as the custom type.
        return getOverriderTypeBase();
    }

    @Override
    protected void initializeDefault() {
        super.initializeDefault();
    }

    protected Map<String, String> getParameters(int margin, Common.ECompatibility compatibility) {
        Map<String, String> result = new HashMap<>();
        provideCompatibility(result, margin, compatibility);
        return result;
    }

    @Override
    public final String getParametersString(Common.ECompatibility compatibility) {
        return getParametersString(1, compatibility);
    }

    public final String getParametersString(int margin, Common.ECompatibility compatibility) {
        // Once loaded, the members are the source of truth; until then, or while the string is too
        // new to parse, the raw string is returned unchanged.
        if (isMembersCreated() && getParametersVersion() <= getProtocol())
            return ParametersParser.Default.generateParameters(getProtocol(), getParameters(margin, compatibility));
        else
            return getStringParameters();
    }

    private void initializeParameters(MembersArray<EParameters> array) {
        int parametersProtocol = ParametersParser.Default.getParametersVersion(getStringParameters());
        // The version is saved so getParametersString can later tell whether the members may be
        // serialized or the raw string must be returned.
        setParametersVersion(parametersProtocol);

        // A negative version is not replaced with the current protocol here, so it reaches the
        // switch and throws; only version 1 is parsed.
        if (parametersProtocol <= getProtocol()) {
            switch (parametersProtocol) {
                case 1:
                    Map<String, String> result = ParametersParser.Default.parseParameters(getStringParameters());
                    initializeByProtocolFirst(result, array);
                    break;
                default:
                    throw new IllegalArgumentException("parameters version");
            }
        }
        // The raw string is cleared once the members are built, and kept when it was too new to
        // parse.
        if (parametersProtocol <= getProtocol())
            removeParameters();
    }


    protected void initializeByProtocolFirst(Map<String, String> parameters, MembersArray<EParameters> array) {

    }

    protected void provideCompatibility(Map<String, String> dictionary, int margin, Common.ECompatibility compatibility) {

    }

    public void copyFrom(OverriderBase source) {
        setParentId(source.getParentId());
        setSortKey(source.getSortKey());
        setOverriderTypeBase(source.getOverriderTypeBase());
        setStateFlag(source.getStateValue());
        setName(source.getName());
        setStatistics(source.getStatistics());
        setDateLastModifiedString(source.getDateLastModifiedString());
        setVersion(source.getVersion());
        // The parameters travel as the source's current serialized text rather than as its member
        // objects.
        initializeStringParameters(source.getParametersString());
    }

    @Override
    public Overrider clone() {
        // The subclass decides the concrete type of the copy.
        return cloneOverrider();
    }

    protected Boolean isMembersCreated() {
        return _members.isCreated();
    }

    protected <T> T getP(EParameters key) {
        return _members.getCast(key);
    }

    protected <T> void setP(EParameters key, T value) {
        _members.put(key, value);
    }

    @Override
    protected void replaceParameters() {
        _members.reset();
    }

    protected enum EParameters {
        /**
         * Member keys; each ordinal is a slot in the array.
         */
        Flags, Category, Course, Playlist, Common, Guid
    }
}
