/*
 * Lists billing back ends by an integer code and maps a stored code back to its constant.
 */
package com.zallerex.littlereader.billing;

import com.zallerex.littlereader.entities.helpers.Common;

@Common.EnumInfo(isFlag = false, isInteger = true)
public enum EBillingProcedure
{
    GooglePlay(0);

    public final int value;
    EBillingProcedure(int value) {
        this.value = value;
    }

    /**
     * Searches values() in order. A code with no constant, such as 1, throws
     * IllegalArgumentException instead of returning null.
     */
    public static EBillingProcedure fromInt(int value)
    {
        EBillingProcedure e = null;
        for (EBillingProcedure _e : EBillingProcedure.values())
        {
            if (_e.value == value)
            {
                e = _e;
                break;
            }
        }
        if (e == null)
            throw new IllegalArgumentException("EBillingProcedure - fromInt");
        return e;
    }
}
