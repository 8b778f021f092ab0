/*
 * Defines the playlist kind of LRPreset. It reports PLAYLIST as its type and clones itself as a
 * new instance filled by copyFrom. Both factories build a new instance and then record the
 * PLAYLIST ordinal as the base preset type.
 */
package com.zallerex.littlereader.entities;

import com.zallerex.littlereader.entities.helpers.Common;

public class PresetPlaylist extends LRPreset {
    protected PresetPlaylist() {
        super();
    }

    protected PresetPlaylist(String parameters) {
        // Delegates to the empty constructor before applying the parameter string, so base
        // construction comes first.
        this();

        initializeStringParameters(parameters);
    }

    public PresetPlaylist(PresetBase presetBase) {
        super(presetBase);
    }

    @Override
    public Common.EPresetType getPresetType() {
        return Common.EPresetType.PLAYLIST;
    }

    @Override
    protected Preset clonePreset() {
        // The clone starts empty and copyFrom supplies all of its state.
        PresetPlaylist presetPlaylist = new PresetPlaylist();

        presetPlaylist.copyFrom(this);

        return presetPlaylist;
    }

    public static PresetPlaylist create() {
        PresetPlaylist presetPlaylist = build(new PresetPlaylist());
        presetPlaylist.setPresetTypeBase(Common.EPresetType.PLAYLIST.ordinal());

        return presetPlaylist;
    }

    public static PresetPlaylist create(String parameters) {
        PresetPlaylist presetPlaylist = build(new PresetPlaylist(parameters));
        // The stored value is the PLAYLIST ordinal, so it depends on the order of the constants.
        presetPlaylist.setPresetTypeBase(Common.EPresetType.PLAYLIST.ordinal());

        return presetPlaylist;
    }
}
