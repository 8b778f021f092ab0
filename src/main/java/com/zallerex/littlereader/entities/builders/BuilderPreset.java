/*
 * Turns stored preset records into the subclass for their type (CATEGORY, COURSE, PLAYLIST or
 * GAME), and creates blank presets of a given type. Type codes are read as ordinals of
 * EPresetType, so the enum order must match the stored numbers. A code outside the enum throws
 * ArrayIndexOutOfBoundsException, and a type with no case gives null.
 */
package com.zallerex.littlereader.entities.builders;

import com.zallerex.littlereader.entities.Preset;
import com.zallerex.littlereader.entities.PresetBase;
import com.zallerex.littlereader.entities.PresetCategory;
import com.zallerex.littlereader.entities.PresetCourse;
import com.zallerex.littlereader.entities.PresetGame;
import com.zallerex.littlereader.entities.PresetPlaylist;
import com.zallerex.littlereader.entities.helpers.Common;

public class BuilderPreset extends BuilderEntity<PresetBase, Preset>
{
    private final static String GeneratePresetException = "Preset Builder can't generate preset with more fresh protocol version (%d) then current (%d)";

    @Override
    public Preset getUnit(PresetBase item)
    {
        // A null record yields null instead of failing on the version check.
        if (item == null) return null;
        // Records newer than protocol version 1 throw UnsupportedOperationException before the
        // type is read.
        if (item.getVersion() > 1)
            throw new UnsupportedOperationException(String.format(GeneratePresetException, 1, item.getVersion()));

        Preset result = null;
        Common.EPresetType type = Common.EPresetType.values()[item.getPresetTypeBase()];

        switch (type)
        {
            case CATEGORY:
                result = new PresetCategory(item);
                break;
            case COURSE:
                result = new PresetCourse(item);
                break;
            case PLAYLIST:
                result = new PresetPlaylist(item);
                break;
            case GAME:
                result = new PresetGame(item);
                break;
            default:
                break;
        }

        return result;
    }

    @Override
    public Preset getUnit(int presetType)
    {
        Preset result;
        Common.EPresetType type = Common.EPresetType.values()[presetType];

        switch (type)
        {
            case CATEGORY:
                result = PresetCategory.create();
                break;
            case COURSE:
                result = PresetCourse.create();
                break;
            case PLAYLIST:
                result = PresetPlaylist.create();
                break;
            case GAME:
                result = PresetGame.create();
                ((PresetGame)result).prepare();
                break;
            default:
                result = null;
                break;
        }

        return result;
    }
}
