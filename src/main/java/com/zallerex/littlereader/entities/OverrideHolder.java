/*
 * Wrapper that carries one OverrideAttribute, set at construction and only read afterwards.
 */
package com.zallerex.littlereader.entities;

import com.zallerex.littlereader.entities.interfaces.OverrideAttribute;

public class OverrideHolder {
    private final OverrideAttribute _attribute;

    public OverrideHolder(OverrideAttribute attribute) {
        _attribute = attribute;
    }

    public OverrideAttribute getAttribute() {
        return _attribute;
    }
}
