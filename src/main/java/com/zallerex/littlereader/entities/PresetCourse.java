/*
 * Defines the course kind of LRPreset. It reports COURSE as its type and clones itself as a new
 * instance filled by copyFrom. Its two factories run build on a new instance and then record the
 * COURSE ordinal as the base preset type.
 */
package com.zallerex.littlereader.entities;

import com.zallerex.littlereader.entities.helpers.Common;

public class PresetCourse extends LRPreset {
    protected PresetCourse() {
        super();
    }

    protected PresetCourse(String parameters) {
        // Runs the base constructor first, then applies the parameter string to the new instance.
        this();

        initializeStringParameters(parameters);
    }

    public PresetCourse(PresetBase presetBase) {
        super(presetBase);
    }

    @Override
    public Common.EPresetType getPresetType() {
        return Common.EPresetType.COURSE;
    }

    @Override
    protected Preset clonePreset() {
        PresetCourse presetCourse = new PresetCourse();

        presetCourse.copyFrom(this);

        return presetCourse;
    }

    public static PresetCourse create() {
        PresetCourse presetCourse = build(new PresetCourse());
        // The COURSE ordinal is what gets stored, so its position in EPresetType matters.
        presetCourse.setPresetTypeBase(Common.EPresetType.COURSE.ordinal());

        return presetCourse;
    }

    public static PresetCourse create(String parameters) {
        PresetCourse presetCourse = build(new PresetCourse(parameters));
        presetCourse.setPresetTypeBase(Common.EPresetType.COURSE.ordinal());

        return presetCourse;
    }
}
