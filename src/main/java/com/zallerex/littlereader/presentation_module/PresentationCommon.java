/*
 * Holds three fixed key strings that name the kinds of play item: reader playback, intermediate
 * frame and game playback. Static getters read them from a single instance that is created on
 * first use.
 */
package com.zallerex.littlereader.presentation_module;

public class PresentationCommon {

    private static PresentationCommon _instance;

    private final String _presentationCommonKeyTypeLR;
    private final String _presentationCommonKeyTypeInterFrame;
    private final String _presentationCommonKeyTypeGame;

    /**
     * Creation on first use is not synchronized; every instance holds the same three strings.
     */
    private static PresentationCommon getInstance(){
        if (_instance == null){
            _instance = new PresentationCommon();
        }
        return _instance;
    }

    private PresentationCommon(){
        _presentationCommonKeyTypeLR = "lrplayback";
        _presentationCommonKeyTypeInterFrame = "intermediate";
        _presentationCommonKeyTypeGame ="gameplayback";
    }

    public static String getKeyTypeLR() {
        return getInstance()._presentationCommonKeyTypeLR;
    }

    public static String getKeyTypeInterFrame() {
        return getInstance()._presentationCommonKeyTypeInterFrame;
    }

    public static String getKeyTypeGame() {
        return getInstance()._presentationCommonKeyTypeGame;
    }
}
