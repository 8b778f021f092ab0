/*
 * Defines the category kind of LRPreset. It reports CATEGORY as its type and clones itself as a
 * fresh instance filled by copyFrom. Both factories pass a new instance through build and then
 * store the CATEGORY ordinal as the base preset type.
 */
package com.zallerex.littlereader.entities;

import com.zallerex.littlereader.entities.helpers.Common;

public class PresetCategory extends LRPreset {
    protected PresetCategory() {
        super();
    }

    protected PresetCategory(String parameters) {
        // Chains to the no-argument constructor so the base setup is done before the string
        // parameters are applied.
        this();

        initializeStringParameters(parameters);
    }

    public PresetCategory(PresetBase presetBase) {
        super(presetBase);
    }

    @Override
    public Common.EPresetType getPresetType() {
        return Common.EPresetType.CATEGORY;
    }

    @Override
    protected Preset clonePreset() {
        // The clone starts from the protected empty constructor and gets all of its state from
        // copyFrom.
        PresetCategory presetCategory = new PresetCategory();

        presetCategory.copyFrom(this);

        return presetCategory;
    }

    public static PresetCategory create() {
        PresetCategory presetCategory = build(new PresetCategory());
        // The type is stored as an enum ordinal, so reordering the EPresetType constants would
        // change the value written here.
        presetCategory.setPresetTypeBase(Common.EPresetType.CATEGORY.ordinal());

        return presetCategory;
    }

    public static PresetCategory create(String parameters) {
        PresetCategory presetCategory = build(new PresetCategory(parameters));
        presetCategory.setPresetTypeBase(Common.EPresetType.CATEGORY.ordinal());

        return presetCategory;
    }
}
