/*
 * Abstract reader-flagged preset that holds six parameter objects (play type, autoforward,
 * pointer, subtitles, word and playback) as members, each exposed through a typed getter. Loading
 * reads each object from its own key in the parsed map, or builds a default when the key is
 * absent. Saving writes every object back under the same key as its own nested string. Two key
 * names differ from the member names: Play is stored under "PT" and Playback under "Play".
 * Subclasses supply the preset type.
 */
package com.zallerex.littlereader.entities;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.interfaces.IParametersAutoforward;
import com.zallerex.littlereader.entities.interfaces.IParametersPlay;
import com.zallerex.littlereader.entities.interfaces.IParametersPlayback;
import com.zallerex.littlereader.entities.interfaces.IParametersPointer;
import com.zallerex.littlereader.entities.interfaces.IParametersSubtitles;
import com.zallerex.littlereader.entities.interfaces.IParametersWord;
import com.zallerex.littlereader.entities.interfaces.IPreset;
import com.zallerex.littlereader.entities.parameters.ParametersAutoforward;
import com.zallerex.littlereader.entities.parameters.ParametersPlay;
import com.zallerex.littlereader.entities.parameters.ParametersPlayWord;
import com.zallerex.littlereader.entities.parameters.ParametersPlayback;
import com.zallerex.littlereader.entities.parameters.ParametersPointer;
import com.zallerex.littlereader.entities.parameters.ParametersSubtitles;

import java.util.Map;

public abstract class LRPreset extends Preset implements IEntity, IPreset {
    public static final String KeyType = "LRPlayback";
    public static final int ProtocolVersion = 1;

    protected LRPreset() {
        super(Common.EGlobalType.READER.flag);
    }

    protected LRPreset(PresetBase presetBase) {
        super(presetBase);
    }

    @Override
    public abstract Common.EPresetType getPresetType();

    public IParametersPlay getPPlay() {
        // Returns the member loaded from the PT key, whose play type is never MIRROR right after
        // loading.
        return getP(EParameters.Play);
    }

    @Override
    public IParametersPlayback getPPlayBack() {
        return getP(EParameters.Playback);
    }

    @Override
    public IParametersWord getPWord() {
        return getP(EParameters.Word);
    }

    @Override
    public IParametersPointer getPPointer() {
        return getP(EParameters.Pointer);
    }

    @Override
    public IParametersSubtitles getPSubtitles() {
        return getP(EParameters.Subtitles);
    }

    @Override
    public IParametersAutoforward getPAutoforward() {
        return getP(EParameters.Autoforward);
    }

    @Override
    protected void initializeByProtocolFirst(Map<String, String> parameters, MembersArray<EParameters> array) {
        super.initializeByProtocolFirst(parameters, array);

        // Each block below follows one pattern: a key present in the map is parsed from its nested
        // string, otherwise a default object is created, so all six members are set after loading.
        ParametersAutoforward autoforward;
        if (parameters.containsKey("AF"))
            autoforward = ParametersAutoforward.create(this, parameters.get("AF"));
        else
            autoforward = ParametersAutoforward.create(this);
        array.put(EParameters.Autoforward, autoforward);

        ParametersPointer pointer;
        if (parameters.containsKey("Pointer"))
            pointer = ParametersPointer.create(this, parameters.get("Pointer"));
        else
            pointer = ParametersPointer.create(this);
        array.put(EParameters.Pointer, pointer);

        ParametersSubtitles subtitles;
        if (parameters.containsKey("Subtitles"))
            subtitles = ParametersSubtitles.create(this, parameters.get("Subtitles"));
        else
            subtitles = ParametersSubtitles.create(this);
        array.put(EParameters.Subtitles, subtitles);

        ParametersPlayWord word;
        if (parameters.containsKey("Word"))
            word = ParametersPlayWord.create(this, parameters.get("Word"));
        else
            word = ParametersPlayWord.create(this);
        array.put(EParameters.Word, word);

        ParametersPlayback playback;
        if (parameters.containsKey("Play"))
            playback = ParametersPlayback.create(this, parameters.get("Play"));
        else
            playback = ParametersPlayback.create(this, "");
        array.put(EParameters.Playback, playback);

        ParametersPlay playItem;
        if (parameters.containsKey("PT"))
            playItem = ParametersPlay.create(this, parameters.get("PT"));
        else
            playItem = ParametersPlay.create(this);
        // A loaded MIRROR play type is turned into NONE; for example, a saved PT holding MIRROR
        // reads back as NONE and is then saved as NONE.
        if (playItem.getPlayType() == Common.EPlayType.MIRROR)
            playItem.setPlayType(Common.EPlayType.NONE);
        array.put(EParameters.Play, playItem);
    }

    @Override
    protected Map<String, String> getParameters(int margin, Common.ECompatibility compatibility) {
        Map<String, String> result = super.getParameters(margin, compatibility);
        // Nested member strings are written one margin level deeper than this preset's own keys.
        margin++;
        // Key names must match those read in initializeByProtocolFirst, PT for Play and Play for
        // Playback; swapping them would load each object from the other's text.
        result.put("PT", getBase(EParameters.Play).getParameters(margin, compatibility));
        result.put("AF", getBase(EParameters.Autoforward).getParameters(margin, compatibility));
        result.put("Pointer", getBase(EParameters.Pointer).getParameters(margin, compatibility));
        result.put("Subtitles", getBase(EParameters.Subtitles).getParameters(margin, compatibility));
        result.put("Word", getBase(EParameters.Word).getParameters(margin, compatibility));
        result.put("Play", getBase(EParameters.Playback).getParameters(margin, compatibility));
        return result;
    }
}
