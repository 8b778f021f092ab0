/*
 * Abstract base for entries of a group; its custom type is the type of the parent group. A single
 * Item member lives in a MembersArray whose init action reads the version of the stored parameter
 * string. Version-1 maps go to initializeByProtocolFirst and the stored string is then removed,
 * while a newer version leaves the string in place and fills nothing. The parameter string is
 * generated from the map built by getParameters only after the members exist and the version is
 * parseable. Subclasses supply cloneGroupItem, the version-1 filling and any extra map entries
 * through provideCompatibility.
 */
package com.zallerex.littlereader.entities;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.helpers.ParametersParser;
import com.zallerex.littlereader.entities.parameters.INotifier;

import java.util.HashMap;
import java.util.Map;

/**
 * Базовый класс элемента группы
 */
public abstract class GroupItem extends GroupItemBase
        implements IEntity, INotifier {

    private String _itemContent;

    protected enum EParameters {Item,}

    private final MembersArray<EParameters> _members = new MembersArray(
            EParameters.class,
            new MembersArray.IActionInit<EParameters>() {
                public void execute(MembersArray<EParameters> members) {
                    initializeParameters(members);
                }
            });

    // region Properties

    /**
     * @param value присваиваемое значение
     */
    public void setItem(Object value) {
        // Stores the value as the Item member; its type is not checked here.
        this.<Object>setP(EParameters.Item, value);
    }

    protected String getItemContent() {
        if (!isMembersCreated())
            _members.getAs(String.class, EParameters.Item);

        // Only setItemContent assigns _itemContent in this class, so the value stays null until a
        // subclass or caller sets it.
        return _itemContent;
    }

    protected void setItemContent(String itemContent) {
        _itemContent = itemContent;
    }

    protected GroupItem(int id) {
        super(id);
    }

    protected GroupItem(GroupItemBase groupItemBase) {
        super(groupItemBase);
    }

    // endregion Properties

    // region override

    /**
     * A group item's own type is the type of the group that holds it.
     */
    @Override
    public int getCustomType() {
        return getParentTypeBase();
    }

    @Override
    protected void initializeDefault() {
        super.initializeDefault();
    }

    protected Map<String, String> getParameters(
            int tabs, Common.ECompatibility compatibilityMode) {
        Map<String, String> parameters = new HashMap<String, String>();

        // The base map holds only what provideCompatibility adds, which is nothing here;
        // subclasses override that hook or this method to add entries.
        provideCompatibility(parameters, tabs, compatibilityMode);

        return parameters;
    }

    @Override
    public String getParametersString(Common.ECompatibility compatibilityMode) {
        return getParametersString(1, compatibilityMode);
    }

    /**
     * Returns the stored string until the members exist, or while it is too new to parse,
     * preserving unparsed data.
     */
    public String getParametersString(int tabs, Common.ECompatibility compatibilityMode) {
        if (isMembersCreated() && getParametersVersion() <= getProtocol()) {
            Map<String, String> parameters = getParameters(tabs, compatibilityMode);
            // The output is labelled with getProtocol(), which is 1 here, as the parameters
            // version.
            return ParametersParser.Default.generateParameters(getProtocol(), parameters);
        } else
            return getStringParameters();
    }

    // region Parameters

    protected Boolean isMembersCreated() {
        return _members.isCreated();
    }

    public void copyFrom(GroupItem groupItem) {
        // The parent type and parent id are copied before the base copy.
        setParentTypeBase(groupItem.getParentTypeBase());
        setParentId(groupItem.getParentId());
        super.copyFrom(groupItem);
    }

    // region Clone
    @Override
    public GroupItem clone() {
        return cloneGroupItem();
    }

    protected abstract GroupItem cloneGroupItem();
    // endregion Clone

    // region InitializeParametersSupporter

    public <T> T getItem() {
        return getP(EParameters.Item);
    }

    protected <T> T getP(EParameters name) {
        return _members.getCast(name);
    }

    protected void setP(EParameters name, Object value) {
        _members.put(name, value);
    }

    protected void provideCompatibility(
            Map<String, String> parameters, int tabs, Common.ECompatibility compatibilityMode) {
    }

    @Override
    protected void replaceParameters() {
        _members.reset();
    }

    private void initializeParameters(MembersArray<EParameters> members) {
        // Из параметров считываем версию и вызываем нужный метод заполнения
        int parametersVersion = ParametersParser.Default.getParametersVersion(getStringParameters());
        // Stored so that getParametersString can tell whether the string is parseable.
        setParametersVersion(parametersVersion);
        if (parametersVersion <= getProtocol()) {
            switch (parametersVersion) {
                case 1: {
                    Map<String, String> parameters = ParametersParser.Default.parseParameters(getStringParameters());
                    initializeByProtocolFirst(parameters, members);
                }
                break;
                default: {
                    // Thrown for any version at or below 1 other than 1, such as 0.
                    throw new IllegalArgumentException("parameters version");
                }
            }
        }
        // Keeps the stored string when the version was too new to parse.
        if (parametersVersion <= getProtocol())
            removeParameters();
    }

    /**
     * Empty here, so after version-1 parsing the Item member stays unset unless a subclass fills
     * it.
     */
    protected void initializeByProtocolFirst(Map<String, String> parameters, MembersArray<EParameters> members) {
    }
    // endregion InitializeParametersSupporter

    // endregion Parameters

    // endregion override
}
