/*
 * Profile overrider preset. It always reports itself as overriding, whatever sender checkOverride
 * is given, and during default initialization it sets its overrider type to PRESET_PROFILE.
 */
package com.zallerex.littlereader.entities;

import com.zallerex.littlereader.entities.helpers.Common;

public class PresetProfile extends OverriderPreset {

    protected PresetProfile() {
        super();
    }

    public PresetProfile(OverriderBase overriderBase) {
        super(overriderBase);
    }

    @Override
    protected Overrider cloneOverrider() {
        // Cloning goes through create, so the copy passes through build before copyFrom overwrites
        // its state.
        PresetProfile presetProfile = create();

        presetProfile.copyFrom(this);

        return presetProfile;
    }

    @Override
    protected boolean isOverride() {
        return true;
    }

    @Override
    protected boolean checkOverride(String sender) {
        return isOverride();
    }

    @Override
    protected void initializeDefault() {
        super.initializeDefault();

        setOverriderTypeBase(Common.EOverrideType.PRESET_PROFILE.ordinal());
    }

    public static PresetProfile create() {
        return build(new PresetProfile());
    }
}
