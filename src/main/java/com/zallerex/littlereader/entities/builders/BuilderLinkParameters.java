/*
 * Picks the link-parameter implementation for a parameter type: LINK_TITLE gets the title
 * parameters and every other type the empty implementation. The notifier and data string are
 * passed on to the chosen factory.
 */
package com.zallerex.littlereader.entities.builders;

import com.zallerex.littlereader.entities.interfaces.IParametersLink;
import com.zallerex.littlereader.entities.parameters.INotifier;
import com.zallerex.littlereader.entities.parameters.ParametersLinkNone;
import com.zallerex.littlereader.entities.parameters.ParametersLinkTitle;

public class BuilderLinkParameters {
    public static IParametersLink getParameters(INotifier notifier, IParametersLink.EParamType paramType) {
        // Without data, an empty string is passed on as the initial data.
        return getParameters(notifier, paramType, "");
    }

    public static IParametersLink getParameters(INotifier notifier, IParametersLink.EParamType paramType, String data) {
        switch (paramType) {
            case LINK_TITLE:
                return ParametersLinkTitle.create(notifier, data);
            default:
                return ParametersLinkNone.create(notifier, data);
        }
    }
}
