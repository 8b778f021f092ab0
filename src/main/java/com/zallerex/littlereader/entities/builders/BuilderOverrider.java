/*
 * Maps override records and type codes to their classes: PRESET gives an OverriderPreset and
 * PRESET_PROFILE a PresetProfile, which the assignments show is a subclass of OverriderPreset.
 * Both overloads decode the int with EOverrideType.fromInt and return null for any other type, so
 * callers must check the result.
 */
package com.zallerex.littlereader.entities.builders;

import com.zallerex.littlereader.entities.OverriderBase;
import com.zallerex.littlereader.entities.OverriderPreset;
import com.zallerex.littlereader.entities.PresetProfile;
import com.zallerex.littlereader.entities.helpers.Common;

public class BuilderOverrider extends BuilderEntity<OverriderBase, OverriderPreset>
{
    @Override
    public OverriderPreset getUnit(OverriderBase item)
    {
        OverriderPreset result;
        // The record carries its kind as a raw int, which is decoded here before the dispatch.
        Common.EOverrideType type = Common.EOverrideType.fromInt(item.getOverriderTypeBase());

        switch (type)
        {
            case PRESET:
                result = new OverriderPreset(item);
                break;
            case PRESET_PROFILE:
                result = new PresetProfile(item);
                break;
            default:
                result = null;
                break;
        }

        return result;
    }

    @Override
    public OverriderPreset getUnit(int presetType)
    {
        OverriderPreset result;
        Common.EOverrideType type = Common.EOverrideType.fromInt(presetType);

        switch (type)
        {
            case PRESET:
                // The decoded type is handed to the base factory, unlike PresetProfile.create(),
                // which takes none.
                result = OverriderPreset.create(type);
                break;
            case PRESET_PROFILE:
                result = PresetProfile.create();
                break;
            default:
                result = null;
                break;
        }

        return result;
    }
}
