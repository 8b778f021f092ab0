/*
 * Abstract link whose parameter string is parsed lazily into an enum-keyed MembersArray. The first
 * getP, getPAs or setP builds the array through initializeParameters, which reads the string's
 * protocol version and passes the parsed map to initializeByProtocolFirst for subclasses to fill
 * in members. It then clears the raw string. getParametersString rebuilds text from the members
 * once they exist, and setting a new string resets the array so the next access parses again.
 */
package com.zallerex.littlereader.entities;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.helpers.ParametersParser;
import com.zallerex.littlereader.entities.parameters.INotifier;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public abstract class LinkPreset extends LinkBase implements INotifier {
    public static final int ProtocolVersion = 1;

    /**
     * The array calls initializeParameters on first access, so the string is parsed only when a
     * member is needed.
     */
    private final MembersArray<EParameters> _members = new MembersArray<>(EParameters.class, new MembersArray.IActionInit<EParameters>() {
        @Override
        public void execute(MembersArray<EParameters> array) {
            initializeParameters(array);
        }
    });
    /**
     * True when the stored string's version is newer than getProtocol; such a string is kept and
     * returned unchanged.
     */
    private boolean _unparsed;

    public LinkPreset(LinkBase baseItem) {
        super(baseItem);
    }

    protected LinkPreset(Common.EGlobalType globalType) {
        super(globalType.flag);
    }

    @Override
    public void notifyListeners(Object sender, INotifier.NotifierArgs args) {

    }

    public void copyFrom(LinkPreset copy) {
        super.copyFrom(copy);
    }

    @Override
    protected void initializeDefault() {
        super.initializeDefault();
    }

    protected <T> T getP(EParameters key) {
        return _members.getCast(key);
    }

    protected <T> T getPAs(Class<T> type, EParameters key) {
        return _members.getAs(type, key);
    }

    protected void setP(EParameters key, Object value) {
        _members.put(key, value);
    }

    private void initializeParameters(MembersArray<EParameters> array) {
        int parametersProtocol = ParametersParser.Default.getParametersVersion(getStringParameters());
        // A negative version or a blank string falls back to getProtocol, so an empty preset still
        // goes through initializeByProtocolFirst and subclasses build default members.
        if (parametersProtocol < 0 || !StringUtils.isNotBlank(getStringParameters()))
            parametersProtocol = getProtocol();
        // Example: with getProtocol at 1, a string marked version 2 sets this flag and no members
        // are built, while version 1 is parsed through the switch.
        _unparsed = parametersProtocol > getProtocol();

        if (parametersProtocol <= getProtocol()) {
            switch (parametersProtocol) {
                case ProtocolVersion:
                    Map<String, String> result = ParametersParser.Default.parseParameters(getStringParameters());
                    initializeByProtocolFirst(result, array);
                    break;
                // A version at or below getProtocol that is not ProtocolVersion, such as 0, is
                // rejected.
                default:
                    throw new IllegalArgumentException("parameters version");
            }
        }
        // Once the members are built, the raw string is cleared; from then on the members are the
        // only copy of the data. A string too new to parse is kept.
        if (!_unparsed)
            removeParameters();
    }

    protected void initializeByProtocolFirst(Map<String, String> parameters, MembersArray<EParameters> array) {

    }

    protected Map<String, String> getParameters(int margin, Common.ECompatibility compatibility) {
        // Subclasses add their keys to this map after calling super; provideCompatibility lets
        // them add extra keys for the given compatibility mode.
        Map<String, String> result = new HashMap<>();
        provideCompatibility(result, margin, compatibility);
        return result;
    }

    @Override
    public final String getParametersString(Common.ECompatibility compatibility) {
        // Serialization starts at margin 1 when no margin is given.
        return this.getParametersString(1, compatibility);
    }

    public final String getParametersString(int margin, Common.ECompatibility compatibility) {
        // Before the members are loaded, or while the string is too new to parse, the raw string is
        // returned unchanged, so nothing is parsed or rebuilt unless it has to be.
        if (!_members.isCreated() || _unparsed)
            return getStringParameters();
        // Otherwise the text is generated from the members under the current protocol, so a change
        // made through setP shows up in the output.
        return ParametersParser.generateString(getProtocol(), getParameters(margin, compatibility), margin);
    }

    @Override
    protected void replaceParameters() {
        // Dropping the members makes the next access parse the newly stored string.
        _members.reset();
    }

    protected void provideCompatibility(Map<String, String> dictionary, int margin, Common.ECompatibility compatibility) {
    }

    protected enum EParameters {
        /**
         * Params is the only member key; its ordinal is its slot in the array.
         */
        Params
    }
}
