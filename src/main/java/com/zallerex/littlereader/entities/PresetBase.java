/*
 * Holds a preset's integer type and image string on top of the shared compound-entity fields,
 * reports the entity kind as PRESET, and uses the name as its string form. The copy constructor
 * takes both fields from the source after the base copy.
 */
package com.zallerex.littlereader.entities;

import com.zallerex.littlereader.entities.helpers.Common;

public class PresetBase extends CompoundEntityBase {
    /**
     * Integer preset type; Preset exposes it as the statistics custom type and copies it in
     * copyFrom only when asked to.
     */
    private int _presetTypeBase;
    private String _image;

    protected PresetBase(final int id) {
        super(id);
    }

    public PresetBase(final int id,
                      final int idParent,
                      final int idOwner,
                      final int idStatus,
                      final int idPresetType,
                      final int sortOrder,
                      final String name,
                      final String comment,
                      final String error,
                      final String link,
                      final String message,
                      final int flags,
                      final String image,
                      final String parameters) {
        super(id, idParent, idOwner, idStatus, sortOrder, name, comment, error, link, message, flags, parameters);
        _presetTypeBase = idPresetType;
        _image = image;
    }

    public PresetBase(final PresetBase preset) {
        super(preset);
        initialize(preset);
    }

    /* IEntity */
    @Override
    public Common.EType getBaseType() {
        return Common.EType.PRESET;
    }

    /* getters setters */
    public int getPresetTypeBase() {
        return _presetTypeBase;
    }

    protected void setPresetTypeBase(final int presetTypeBase) {
        _presetTypeBase = presetTypeBase;
    }

    public String getImage() {
        return _image;
    }

    public void setImage(String value) {
        _image = value;
    }

    @Override
    protected void initializeDefault() {
        super.initializeDefault();
        // Defaults are type 0 and an empty image rather than null.
        _presetTypeBase = 0;
        _image = "";
    }

    private void initialize(final PresetBase preset) {
        _presetTypeBase = preset._presetTypeBase;
        _image = preset._image;
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public int getProtocol() {
        // Highest parameter version Preset will parse; a string with a larger version is kept as
        // stored instead of being parsed.
        return 1;
    }
}
