/*
 * Audio-set parameters of the NONE kind: they add no fields or hooks, so only the base's
 * compatibility entries are written, and getType reports NONE.
 */
package com.zallerex.littlereader.entities.parameters;

import com.zallerex.littlereader.entities.SetAudio;

public class ParametersSetAudioNone extends ParametersSetAudio {
    public static ParametersSetAudioNone create(INotifier notifier, String parameters) {
        return build(new ParametersSetAudioNone(), notifier, parameters);
    }

    public static ParametersSetAudioNone create(INotifier notifier) {
        return create(notifier, "");
    }

    @Override
    public SetAudio.EType getType() {
        return SetAudio.EType.NONE;
    }
}
