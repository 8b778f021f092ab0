/*
 * A title link that adds a Common.EPosition to the key and sub-id of ParametersLink, writing it
 * under the Pos key and reading it back from version 1 strings. Copy, clone and default setup each
 * extend the base behaviour with the position, which defaults to NONE.
 */
package com.zallerex.littlereader.entities.parameters;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.interfaces.IParametersLink;

import java.util.Map;

public class ParametersLinkTitle extends ParametersLink {
    private static final String ParamPosition = "Pos";

    private Common.EPosition _position = Common.EPosition.NONE;

    public Common.EPosition getPosition() {
        return _position;
    }

    public void setPosition(Common.EPosition value) {
        _position = value;
    }

    @Override
    public IParametersLink.EParamType getParamType() {
        return IParametersLink.EParamType.LINK_TITLE;
    }

    @Override
    public Object clone() {
        // The copy gets a null notifier; key, sub-id and position come over through copyFrom.
        Object res = create(null);
        ((ParametersLinkTitle)res).copyFrom(this);
        return res;
    }

    @Override
    public void copyFrom(IParametersLink source) {
        // A source of another link type is ignored entirely. A matching type is cast to
        // ParametersLinkTitle, which fails for any other class that reports LINK_TITLE.
        if (getParamType() != source.getParamType())
            return;
        // The key and subId are copied by the base class; _position is taken from the source here.
        super.copyFrom(source);
        _position = ((ParametersLinkTitle)source).getPosition();
    }

    @Override
    protected void fill(Map<String, String> map, int version) {
        super.fill(map, version);
        setValue(map, ParamPosition, getPosition());
    }

    @Override
    protected void parse(Map<String, String> map, int version) {
        // The Key and SubId entries are read back by super.parse.
        super.parse(map, version);
        // Other versions leave the position as it was; NONE is the fallback for a missing Pos
        // entry.
        if (version == 1)
            _position = readValue(map, ParamPosition, Common.EPosition.NONE, Common.EPosition.class);
    }

    @Override
    protected void initializeDefault() {
        super.initializeDefault();
        _position = Common.EPosition.NONE;
    }

    public static ParametersLinkTitle create(INotifier notifier, String params) {
        return build(new ParametersLinkTitle(), notifier, params);
    }

    public static ParametersLinkTitle create(INotifier notifier) {
        return create(notifier, "");
    }
}
