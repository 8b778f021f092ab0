/*
 * Holds the integer override type on top of the shared compound-entity fields, reports the entity
 * kind as OVERRIDE, and uses the name as its string form; the copy constructor copies the type
 * after the base copy.
 */
package com.zallerex.littlereader.entities;

import com.zallerex.littlereader.entities.helpers.Common;

public class OverriderBase extends CompoundEntityBase {
    /* members */
    private int _overriderTypeBase; // EOverrideType in Base

    /* constructors */
    protected OverriderBase(final int id) {
        super(id);
    }

    public OverriderBase(final int id,
                         final int idParent,
                         final int idOwner,
                         final int idStatus,
                         final int idOverrideType,
                         final int sortOrder,
                         final String name,
                         final String comment,
                         final String error,
                         final String link,
                         final String message,
                         final int flags,
                         final String parameters) {
        super(id, idParent, idOwner, idStatus, sortOrder, name, comment, error, link, message, flags, parameters);
        _overriderTypeBase = idOverrideType;
    }

    protected OverriderBase(final OverriderBase overrider) {
        super(overrider);
        initialize(overrider);
    }

    /* IEntity */
    @Override
    public Common.EType getBaseType() {
        return Common.EType.OVERRIDE;
    }

    /* getters/setters */
    public int getOverriderTypeBase() {
        return _overriderTypeBase;
    }

    protected void setOverriderTypeBase(final int overrideTypeBase) {
        _overriderTypeBase = overrideTypeBase;
    }

    @Override
    protected void initializeDefault() {
        super.initializeDefault();
        // Resets the type to 0, the first ordinal, along with the base defaults.
        _overriderTypeBase = 0;
    }

    private void initialize(final OverriderBase overrider) {
        _overriderTypeBase = overrider._overriderTypeBase;
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public int getProtocol() {
        // Parameter format version; OverriderPreset passes it to ParametersParser.generateString
        // when writing its flag map.
        return 1;
    }
}
