/*
 * A link with no target that reports the NONE type and adds no fields to the key and sub-id of
 * ParametersLink. clone builds a fresh instance with a null notifier and copies the key and sub-id
 * into it.
 */
package com.zallerex.littlereader.entities.parameters;

import com.zallerex.littlereader.entities.interfaces.IParametersLink;

public class ParametersLinkNone extends ParametersLink {
    @Override
    public IParametersLink.EParamType getParamType() {
        return IParametersLink.EParamType.NONE;
    }

    @Override
    public Object clone() {
        Object res = create(null);
        ((ParametersLinkNone)res).copyFrom(this);
        return res;
    }

    public static ParametersLinkNone create(INotifier notifier, String params) {
        return build(new ParametersLinkNone(), notifier, params);
    }

    public static ParametersLinkNone create(INotifier notifier) {
        return create(notifier, "");
    }
}
