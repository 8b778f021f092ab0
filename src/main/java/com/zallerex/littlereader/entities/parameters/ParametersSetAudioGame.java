/*
 * Audio-set parameters of the GAME kind, carrying one audio type stored under the key Type. parse
 * reads it for version 1 with CORRECT_ANSWER as the fallback, and fill writes it back.
 * initializeDefault also starts it at CORRECT_ANSWER.
 */
package com.zallerex.littlereader.entities.parameters;

import com.zallerex.littlereader.entities.SetAudio;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.interfaces.IParametersSetAudioGame;

import java.util.Map;

public class ParametersSetAudioGame extends ParametersSetAudio implements IParametersSetAudioGame {
    private static final String ParamType = "Type";

    private Common.EAudioType _type;

    /**
     * Builds from a stored string; the overload without a string passes an empty one.
     */
    public static ParametersSetAudioGame create(INotifier notifier, String parameters) {
        return build(new ParametersSetAudioGame(), notifier, parameters);
    }

    public static ParametersSetAudioGame create(INotifier notifier) {
        return create(notifier, "");
    }

    @Override
    public Common.EAudioType getAudioType() {
        return _type;
    }

    @Override
    public void setAudioType(Common.EAudioType value) {
        _type = value;
    }

    @Override
    public SetAudio.EType getType() {
        return SetAudio.EType.GAME;
    }

    @Override
    protected void parse(Map<String, String> keyValueList, int version) {
        super.parse(keyValueList, version);

        // Only version 1 is read; for any other version _type keeps its current value.
        if (version == 1) {
            //region v1
            _type = readValue(keyValueList, ParamType, Common.EAudioType.CORRECT_ANSWER, Common.EAudioType.class);
            //endregion
        }
    }

    @Override
    protected void fill(Map<String, String> keyValueList, int tabLevel) {
        super.fill(keyValueList, tabLevel);
        // Written with the setValue overload that takes no default value.
        setValue(keyValueList, ParamType, _type);
    }

    @Override
    protected void initializeDefault() {
        super.initializeDefault();
        _type = Common.EAudioType.CORRECT_ANSWER;
    }
}
