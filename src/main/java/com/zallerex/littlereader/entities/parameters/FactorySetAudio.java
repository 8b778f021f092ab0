/*
 * Builds the audio-set parameters object that matches a SetAudio type: GAME yields a game audio
 * set, and every other type yields the none variant.
 */
package com.zallerex.littlereader.entities.parameters;

import com.zallerex.littlereader.entities.SetAudio;
import com.zallerex.littlereader.entities.interfaces.IParametersSetAudio;

public class FactorySetAudio {
    public static IParametersSetAudio create(INotifier parent, SetAudio.EType type) {
        // Without a parameter string, an empty one is passed on.
        return create(parent, "", type);
    }

    public static IParametersSetAudio create(INotifier parent, String parameters, SetAudio.EType type) {
        ParametersSetAudio result = null;
        switch (type) {
            case GAME:
                result = ParametersSetAudioGame.create(parent, parameters);
                break;
            default:
                result = ParametersSetAudioNone.create(parent, parameters);
                break;
        }
        return result;
    }
}
