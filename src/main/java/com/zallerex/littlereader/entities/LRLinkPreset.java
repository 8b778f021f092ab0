/*
 * A reader-flagged link preset whose single member, Params, is a parameter object chosen by a
 * param type. On load, the Type and Params keys are read from the parsed map and handed to
 * BuilderLinkParameters to build that object. On save, the type is written as its ordinal and the
 * object's own serialized text goes under Params. changeParams swaps in a fresh object of another
 * type while keeping the old key.
 */
package com.zallerex.littlereader.entities;

import com.zallerex.littlereader.entities.builders.BuilderLinkParameters;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.interfaces.IParametersLink;
import com.zallerex.littlereader.entities.parameters.Convert;
import com.zallerex.littlereader.entities.parameters.ParametersBase;

import java.util.Map;

public class LRLinkPreset extends LinkPreset {
    private static final String ParamParams = "Params";
    private static final String ParamType = "Type";

    protected LRLinkPreset() {
        super(Common.EGlobalType.READER);
    }

    public LRLinkPreset(LinkBase linkBase) {
        super(linkBase);
    }

    public IParametersLink getParams() {
        return getPAs(IParametersLink.class, EParameters.Params);
    }

    @Override
    protected void initializeByProtocolFirst(Map<String, String> parameters, MembersArray<EParameters> array) {
        super.initializeByProtocolFirst(parameters, array);

        // Without a Type key the type stays NONE and the params text stays empty, and the builder
        // is still called, so Params is filled in after every load.
        IParametersLink.EParamType paramType = IParametersLink.EParamType.NONE;
        if (parameters.containsKey(ParamType)) {
            paramType = Convert.parse(parameters.get(ParamType), IParametersLink.EParamType.class);
        }
        String params = "";
        if (parameters.containsKey(ParamParams)) {
            params = parameters.get(ParamParams);
        }
        array.put(EParameters.Params, BuilderLinkParameters.getParameters(this, paramType, params));
    }

    @Override
    protected Map<String, String> getParameters(int margin, Common.ECompatibility compatibility) {
        Map<String, String> result = super.getParameters(margin, compatibility);
        margin++;
        IParametersLink parameters = getParams();
        if (result != null) {
            // The type is stored as its ordinal, so the third EParamType constant is written as
            // "2"; reordering the enum changes what stored presets mean.
            result.put(ParamType, String.valueOf(parameters.getParamType().ordinal()));
            // The cast requires the IParametersLink held in Params to also extend ParametersBase.
            result.put(ParamParams, ((ParametersBase) parameters).getParameters(margin, compatibility));
        }
        return result;
    }

    void changeParams(IParametersLink.EParamType paramType) {
        // NONE is ignored and the current Params object is left in place.
        if (paramType == IParametersLink.EParamType.NONE)
            return;
        IParametersLink link = getParams();
        // The old key is carried into the new object; with no current object it becomes the empty
        // string.
        String key = link != null ? link.getKey() : "";
        IParametersLink newLink = BuilderLinkParameters.getParameters(this, paramType);
        newLink.setKey(key);
        setP(EParameters.Params, newLink);
    }

    static public LRLinkPreset create() {
        return build(new LRLinkPreset());
    }

}
