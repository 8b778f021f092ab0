/*
 * Resolves the colors a playback slide or game screen is drawn with, from either a preset or a
 * game-choice parameter set. Each getter checks the stored parameter's color type. RANDOM (and
 * RANDOM_PART for text) asks the ColorGenerator for a fresh value on every call. RANDOM_ONCE draws
 * one value and reuses it until the next init, and any other type returns the configured color.
 * One of the init overloads must run before any getter, and getBackColorMedia depends on the
 * preset overload because only it assigns the media background.
 */
package com.zallerex.littlereader.presentation_module.playback_lr;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.interfaces.IParametersColor;
import com.zallerex.littlereader.entities.interfaces.IParametersGameChoice;
import com.zallerex.littlereader.entities.interfaces.IParametersPlayback;
import com.zallerex.littlereader.entities.interfaces.IParametersWord;
import com.zallerex.littlereader.entities.interfaces.IPreset;
import com.zallerex.littlereader.help_classes.ColorGenerator;

public class ColorsHolder {

    private final ColorGenerator _generator = new ColorGenerator();
    private IParametersColor _backColor;
    private IParametersColor _backColorMedia;
    private IParametersColor _foreColor;
    private IParametersColor _foreColorSplit1;
    private IParametersColor _foreColorSplit2;

    /**
     * Cached RANDOM_ONCE picks for the single text color and the split pair; null means nothing
     * has been drawn yet.
     */
    private Integer _foreColorValue = null;
    private ColorGenerator.SplitColorPair _colorBuffer = null;

    public void init(IPreset preset) {
        IParametersPlayback pPlayBack = preset.getPPlayBack();
        _backColor = pPlayBack.getBackColor();
        _backColorMedia = pPlayBack.getBackMediaColor();

        IParametersWord pWord = preset.getPWord();
        _foreColor = pWord.getColorSingle();
        _foreColorSplit1 = pWord.getColorSplit1();
        _foreColorSplit2 = pWord.getColorSplit2();

        // Clearing the cached picks makes a new preset draw fresh RANDOM_ONCE colors instead of
        // keeping those of the previous one.
        _foreColorValue = null;
        _colorBuffer = null;
    }

    public void init(IParametersGameChoice gameChoice) {
        _backColor = gameChoice.getBackColor();
        _foreColor = gameChoice.getForeColor();
        _foreColorSplit1 = gameChoice.getColorSplit1();
        _foreColorSplit2 = gameChoice.getColorSplit2();

        _foreColorValue = null;
        _colorBuffer = null;
    }

    public int getBackColor() {
        // Only RANDOM draws from the generator here; RANDOM_ONCE and all other types fall through
        // to the stored color.
        return _backColor.getColorType() == Common.EColorType.RANDOM ? _generator.getLight() : _backColor.getColor();
    }

    public int getBackColorMedia() {
        return _backColorMedia.getColorType() == Common.EColorType.RANDOM ? _generator.getDark() : _backColorMedia.getColor();
    }

    public int getForeColor() {
        long result;
        switch (_foreColor.getColorType()) {
            case RANDOM_ONCE:
                // The first call after init draws and stores the value, and later calls return
                // that same color.
                if (_foreColorValue == null)
                    _foreColorValue = _generator.getDark();
                result = _foreColorValue;
                break;

            case RANDOM:
            case RANDOM_PART:
                result = _generator.getDark();
                break;

            default:
                result = _foreColor.getColor();
                break;
        }

        return (int)result;
    }

    public ColorPair getColorPair() {
        ColorPair result;
        // The case is chosen from the first split color's type alone; the second split parameter
        // only supplies its fixed color in the default branch.
        switch (_foreColorSplit1.getColorType()) {
            case RANDOM_ONCE:
                if (_colorBuffer == null)
                    _colorBuffer = _generator.getColorPair();
                result = new ColorPair(_colorBuffer.getColor1(), _colorBuffer.getColor2());
                break;

            case RANDOM:
            case RANDOM_PART:
                ColorGenerator.SplitColorPair sPair = _generator.getColorPair();
                result = new ColorPair(sPair.getColor1(), sPair.getColor2());
                break;

            default:
                result = new ColorPair(_foreColorSplit1.getColor(), _foreColorSplit2.getColor());
                break;
        }

        return  result;
    }

    public class ColorPair {
        public final int Split1;
        public final int Split2;

        public ColorPair(int split1, int split2) {
            Split1 = split1;
            Split2 = split2;
        }
    }
}
