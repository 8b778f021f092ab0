/*
 * A preset that groups the word, subtitle, pointer, playback and auto-forward settings, together
 * with statistics, an author name, an id and an override switch. The five sub-setting getters are
 * marked compound. Their subClass names the interface whose own annotated members hold the leaf
 * aliases.
 */
package com.zallerex.littlereader.entities.interfaces;

import com.zallerex.littlereader.entities.parameters.ParametersStatistics;

public interface IPreset extends ILRPreset, IOverrideStorage {
    /**
     * Returns a boxed Boolean, while the setter takes a primitive boolean.
     */
    public Boolean isAllowOverride();
    public void setAllowOverride(boolean allowOverride);

    public String getAuthorName();
    public int getId();

    @OverrideAttribute(isCompound = true, isSeparate = false, alias = "Word", subClass = IParametersWord.class)
    public IParametersWord getPWord();
    @OverrideAttribute(isCompound = true, isSeparate = false, alias = "Ptr", subClass = IParametersSubtitles.class)
    public IParametersSubtitles getPSubtitles();
    @OverrideAttribute(isCompound = true, isSeparate = false, alias = "Ptr", subClass = IParametersPointer.class)
    public IParametersPointer getPPointer();
    @OverrideAttribute(isCompound = true, isSeparate = false, alias = "Playback", subClass = IParametersPlayback.class)
    public IParametersPlayback getPPlayBack();
    @OverrideAttribute(isCompound = true, isSeparate = false, alias = "Ptr", subClass = IParametersAutoforward.class)
    public IParametersAutoforward getPAutoforward();
    public ParametersStatistics getPStatistics();
}
