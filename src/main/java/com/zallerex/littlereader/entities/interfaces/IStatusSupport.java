/*
 * An entity identified by a base entity type and an integer id.
 */
package com.zallerex.littlereader.entities.interfaces;

import com.zallerex.littlereader.entities.helpers.Common;

public interface IStatusSupport {
    public Common.EType getBaseType();
    public int getId();
}
