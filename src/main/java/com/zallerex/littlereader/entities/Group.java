/*
 * Abstract base for group entities whose custom type is the group-type integer. It holds one
 * member, a ParametersGroup under the Params key, in a MembersArray whose init action parses the
 * stored parameter string by version. Once the members exist, the public parameter string is
 * regenerated from them; before that it is the stored string. Statistics are parsed into a cached
 * object that is rebuilt after setStatistics. Subclasses supply cloneGroup and may add entries
 * through provideCompatibility, while delete, reload and save do nothing here and return false or
 * 0.
 */
package com.zallerex.littlereader.entities;

import com.zallerex.littlereader.entities.helpers.ChildProfileHelper;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.helpers.ParametersParser;
import com.zallerex.littlereader.entities.parameters.INotifier;
import com.zallerex.littlereader.entities.parameters.IParametersGroup;
import com.zallerex.littlereader.entities.parameters.ParametersGroup;
import com.zallerex.littlereader.entities.parameters.ParametersStatistics;
import com.zallerex.littlereader.entities.parameters.ParametersStatisticsEx;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Базовый класс группы
 */
public abstract class Group extends GroupBase
        implements IEntity, INotifier, Cloneable {

    /**
     * Map key whose value is the nested ParametersGroup's own parameter text.
     */
    private static final String Params = "Params";
    protected enum EParameters {Params,}

    private ParametersStatistics _parametersStatistics;

    private final MembersArray<EParameters> _members = new MembersArray(
            EParameters.class,
            new MembersArray.IActionInit<EParameters>() {
                public void execute(MembersArray<EParameters> members) {
                    initializeParameters(members);
                }
            });

    @Override
    public int getCustomType() {
        return getGroupTypeBase();
    }

    protected Group(int id) {
        super(id);
    }

    protected Group(GroupBase groupBase) {
        super(groupBase);
    }

    // region Properties

    public ParametersStatistics getPStatistics() {
        return getStat();
    }

    public IParametersGroup getParameters() {
        return this.<IParametersGroup>getP(EParameters.Params);
    }


    protected <T> T getP(EParameters name) {
        return _members.getCast(name);
    }

    protected void setP(EParameters name, Object value) {
        _members.put(name, value);
    }

    protected Boolean isMembersCreated() {
        return _members.isCreated();
    }

    private ParametersStatistics getStat() {
        if (_parametersStatistics == null) {
            // The profile check and the blank check together pick one of four creations; a null,
            // empty or whitespace statistics string uses the one-argument create with no text.
            if (ChildProfileHelper.hasProfile())
                _parametersStatistics = StringUtils.isNotBlank(getStatistics())
                        ? ParametersStatisticsEx.create(this, getStatistics())
                        : ParametersStatisticsEx.create(this);
            else
                _parametersStatistics = StringUtils.isNotBlank(getStatistics())
                        ? ParametersStatistics.create(this, getStatistics())
                        : ParametersStatistics.create(this);
        }
        return _parametersStatistics;
    }

    public void setStatistics(String statistics) {
        super.setStatistics(statistics);
        // Clearing the cache makes the next getPStatistics parse the new string, and the profile
        // check runs again.
        _parametersStatistics = null;
    }

    // endregion Properties

    // region override

    @Override
    protected void initializeDefault() {
        super.initializeDefault();
    }

    private void initializeParameters(MembersArray<EParameters> members) {
        // Из параметров считываем версию и вызываем нужный метод заполнения
        int parametersVersion = ParametersParser.Default.getParametersVersion(getStringParameters());
        setParametersVersion(parametersVersion);
        // A version above the protocol fills no member. In this method the stored string is kept
        // in every case.
        if (parametersVersion <= getProtocol()) {
            switch (parametersVersion) {
                case 1: {
                    Map<String, String> parameters = ParametersParser.Default.parseParameters(getStringParameters());
                    initializeByProtocolFirst(parameters, members);
                    break;
                }
                default: {
                    // Thrown for any version at or below 1 other than 1.
                    throw new IllegalArgumentException("parameters version");
                }
            }
        }
    }

    protected Map<String, String> getParameters(
            int tabs, Common.ECompatibility compatibilityMode) {
        Map<String, String> parameters = new HashMap<String, String>();
        // The hook runs first and Params is put after it, so a Params entry added by an override
        // is replaced.
        provideCompatibility(parameters, tabs, compatibilityMode);
        parameters.put(Params, getParameters().getParameters(tabs + 1, compatibilityMode));
        return parameters;
    }

    @Override
    public final String getParametersString(Common.ECompatibility compatibilityMode) {
        return GetParametersString(1, compatibilityMode);
    }

    public final String GetParametersString(int tabs, Common.ECompatibility compatibilityMode) {
        // Before the members exist nothing has been parsed or changed, so the stored string is
        // returned as is; afterwards the text is generated from the map and labelled with the
        // current protocol number.
        if (isMembersCreated()) {
            Map<String, String> parameters = getParameters(tabs, compatibilityMode);
            return ParametersParser.Default.generateParameters(getProtocol(), parameters);
        }
        return getStringParameters();
    }

    protected void initializeByProtocolFirst(Map<String, String> parameters, MembersArray<EParameters> members) {
        // A missing Params key gives the ParametersGroup empty text rather than null.
        String strParamentrs = (parameters.containsKey(Params))
                ? parameters.get(Params)
                : StringUtils.EMPTY;
        members.put(EParameters.Params, ParametersGroup.create(this, strParamentrs));
    }

    protected void provideCompatibility(Map<String, String> parameters, int tabs, Common.ECompatibility compatibilityMode) {
    }

    // endregion override

    public void copyFrom(GroupBase groupBase) {
        // The group type is copied before the base copy runs.
        setGroupTypeBase(groupBase.getGroupTypeBase());

        super.copyFrom(groupBase);
    }

    // region Clone

    @Override
    public Group clone() {
        return cloneGroup();
    }

    protected abstract Group cloneGroup();

    // endregion Clone

    // region not implemented

    public boolean delete() {
        return false;
    }

    /** Базовым не реализуется */
    @Override
    public void notifyListeners(Object sender, NotifierArgs args) {}

    public boolean reload() {
        return false;
    }

    /**
     * Returns 0 here; delete and reload likewise return false.
     */
    public int save() {
        return 0;
    }
    // endregion not implemented
}
