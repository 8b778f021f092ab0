/*
 * Adds the text styling and audio settings of a word-style frame to the shared frame base: letter
 * case, display mode, pointer settings, font, subtitles, double spacing, split colors and an
 * optional sound file. Subclasses supply getFrameType, FrameViewBase reads these values to style
 * text, and the sound file also joins the list of interactive media.
 */
package com.zallerex.littlereader.presentation_module.playback_lr;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.presentation_module.common.EFrameType;
import com.zallerex.littlereader.presentation_module.common.FrameBase;
import com.zallerex.littlereader.presentation_module.common.PointerSettings;

import java.util.ArrayList;
import java.util.EnumSet;

public abstract class FrameLR extends FrameBase {

    public Common.ELetterCase getLetterCase() {
        return _letterCase;
    }

    public void setLetterCase(Common.ELetterCase letterCase) {
        this._letterCase = letterCase;
    }

    private Common.ELetterCase _letterCase;


    /**
     * Display mode is kept as one int and converted through Common.EDisplayMode on every get and
     * set, so only what toInt encodes survives a round trip.
     */
    public EnumSet<Common.EDisplayMode> getDisplayMode() {
        return Common.EDisplayMode.fromInt(_displayMode);

    }

    public void setDisplayMode(EnumSet<Common.EDisplayMode> mode) {
        this._displayMode = Common.EDisplayMode.toInt(mode);
    }

    private int _displayMode;

    private PointerSettings _pointerSettings;

    public  PointerSettings get_pointerSettings(){
        return  _pointerSettings;
    }
    public void setPointerSettings(PointerSettings value){
        _pointerSettings = value;
    }




    private String _fontName;

    public String getFontName() {
        return _fontName;
    }

    public void setFontName(String _fontName) {
        this._fontName = _fontName;
    }
    /**
     * The raw size is run through FontHelper.prepareFontSize before it reaches the text view.
     */
    public  float get_fontSize(){
        return _fontSize;
    }
    public void setFontSize(float value){
        _fontSize = value;
    }

    private float _fontSize;

    public String get_subtitle() {
        return _subtitle;
    }

    public void set_subtitle(String _subtitle) {
        this._subtitle = _subtitle;
    }

    public String get_subtitleNext() {
        return _subtitleNext;
    }

    public void set_subtitleNext(String _subtitleNext) {
        this._subtitleNext = _subtitleNext;
    }

    public String get_soundFile() {
        return _soundFile;
    }

    public void setSoundFile(String _soundFile) {
        this._soundFile = _soundFile;
    }


    private String _subtitle;
    private String _subtitleNext;
    private String _soundFile;

    private boolean _allowSubtitle;

    /**
     * The Boolean getters box primitive fields, so they never return null and default to false.
     */
    public Boolean get_allowSubtitle() {
        return _allowSubtitle;
    }

    public void set_allowSubtitle(boolean allowSubtitle) {
        this._allowSubtitle = allowSubtitle;
    }

    private boolean _allowSubtitleNext;

    private int _subtitleFontSize;

    public Boolean get_allowSubtitleNext() {
        return _allowSubtitleNext;
    }

    public void set_allowSubtitleNext(boolean allowSubtitleNext) {
        this._allowSubtitleNext = allowSubtitleNext;
    }

    public abstract EFrameType getFrameType();

    public Integer get_subtitleFontSize() {
        return _subtitleFontSize;
    }

    /**
     * The Integer argument is unboxed into an int field, so passing null throws
     * NullPointerException; the default is 0.
     */
    public void set_subtitleFontSize(Integer _subtitleFontSize) {
        this._subtitleFontSize = _subtitleFontSize;
    }


    private boolean _isUseDoubleSpace;

    public Boolean get_isUseDoubleSpace() {
        return _isUseDoubleSpace;
    }

    /**
     * Passing null here also throws NullPointerException on unboxing.
     */
    public void setUseDoubleSpace(Boolean value) {
        this._isUseDoubleSpace = value;
    }

    /**
     * Appends the sound file to the parent's media list only when it is non-null and non-empty, so
     * frames without audio add nothing.
     */
    @Override
    public ArrayList<String> getInteractiveMedia() {
        ArrayList<String> result = super.getInteractiveMedia();
        if (_soundFile !=null && !_soundFile.isEmpty()){
            result.add(_soundFile);
        }
        return result;
    }

    /**
     * These two colors are passed next to the main fore color into PresentationTextParameters by
     * FrameViewBase.updateUIText.
     */
    public int getForeColorSplit1() {
        return _foreColorSplit1;
    }

    public void setForeColorSplit1(int foreColorSplit1) {
        this._foreColorSplit1 = foreColorSplit1;
    }

    public int getForeColorSplit2() {
        return _foreColorSplit2;
    }

    public void setForeColorSplit2(int foreColorSplit2) {
        this._foreColorSplit2 = foreColorSplit2;
    }

    private int _foreColorSplit1;
    private int _foreColorSplit2;
}
