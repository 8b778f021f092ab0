/*
 * Builds playback game parameters for a Common.EGame type. Only CHOICE is handled, and any other
 * type yields null.
 */
package com.zallerex.littlereader.entities.parameters;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.interfaces.IParametersPlaybackGame;

public class GameFactory {

    public static IParametersPlaybackGame create(INotifier parent, Common.EGame type) {
        // The short form passes an empty parameter string.
        return create(parent, "", type);
    }

    public static IParametersPlaybackGame create(INotifier parent, String parameters, Common.EGame type) {
        ParametersGameChoice result = null;
        switch (type) {
            case CHOICE:
                result = ParametersGameChoice.create(parent, parameters);
                break;
        }
        return result;
    }
}
