/*
 * Maps system records and type codes to their specialised classes: version, content version,
 * license and child profile. Any other type falls back to a plain SystemItem instead of null.
 */
package com.zallerex.littlereader.entities.builders;

import com.zallerex.littlereader.entities.ChildProfile;
import com.zallerex.littlereader.entities.SystemItem;
import com.zallerex.littlereader.entities.SystemItemBase;
import com.zallerex.littlereader.entities.SystemItemContentVersion;
import com.zallerex.littlereader.entities.SystemItemLicense;
import com.zallerex.littlereader.entities.SystemItemVersion;
import com.zallerex.littlereader.entities.helpers.Common;

public class BuilderSystemItem extends BuilderEntity<SystemItemBase, SystemItem> {
    @Override
    public SystemItem getUnit(SystemItemBase systemItemBase) {
        // A null record gives null. No protocol version check is made here, unlike the preset and
        // set builders.
        if (systemItemBase == null) return null;
        switch (systemItemBase.getSystemType()) {
            case VERSION:
                return new SystemItemVersion(systemItemBase);
            case CONTENT_VERSION:
                return new SystemItemContentVersion(systemItemBase);
            case LICENSE:
                return new SystemItemLicense(systemItemBase);
            case CHILD_PROFILE:
                return new ChildProfile(systemItemBase);
            default:
                return new SystemItem(systemItemBase);
        }
    }

    @Override
    public SystemItem getUnit(int systemType) {
        // The code is read as an ordinal of ESystemItemType, so an out-of-range code throws
        // ArrayIndexOutOfBoundsException.
        Common.ESystemItemType type = Common.ESystemItemType.values()[systemType];
        switch (type) {
            case VERSION:
                return SystemItemVersion.create();
            case CONTENT_VERSION:
                return SystemItemContentVersion.create();
            case LICENSE:
                return SystemItemLicense.create();
            case CHILD_PROFILE:
                return ChildProfile.create();
            default:
                // For types without a subclass, the decoded type is passed to the generic factory.
                return SystemItem.create(type);
        }
    }
}
