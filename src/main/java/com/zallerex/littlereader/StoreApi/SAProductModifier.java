/*
 * Describes how a product's title and description are changed for display: replacement or extra
 * text, plus a placement mode for each. The placement is one of the EStoreProductModifier
 * constants, which carry fixed int codes so they can be rebuilt from numbers. All fields are set
 * and read through plain accessors with no checks, and they stay null until set.
 */
package com.zallerex.littlereader.StoreApi;

import com.zallerex.littlereader.entities.helpers.Common;

public class SAProductModifier {

    public String getModifierTitle() {
        return _modifierTitle;
    }

    public void setModifierTitle(String _modifierTitle) {
        this._modifierTitle = _modifierTitle;
    }

    public String getModifierDescription() {
        return _modifierDescription;
    }

    public void setModifierDescription(String _modifierDescription) {
        this._modifierDescription = _modifierDescription;
    }

    public EStoreProductModifier getModifierTileType() {
        return _modifierTileType;
    }

    public void setModifierTileType(EStoreProductModifier _modifierTileType) {
        this._modifierTileType = _modifierTileType;
    }

    public EStoreProductModifier getModifierDescriptionType() {
        return _modifierDescriptionType;
    }

    public void setModifierDescriptionType(EStoreProductModifier _modifierDescriptionType) {
        this._modifierDescriptionType = _modifierDescriptionType;
    }

    /**
     * Constants map one-to-one to the codes 0 through 4, marked through Common.EnumInfo as integer
     * values that are not flags.
     */
    @Common.EnumInfo(isInteger = true, isFlag = false)
    public enum EStoreProductModifier{
        NONE(0), BEFORE(1), AFTER(2), INSTEAD(3), BEFOREAFTER(4);

        public final int value;
        private EStoreProductModifier(int i){value = i;}
        /**
         * Scans values() in order, so 3 returns INSTEAD; a code with no constant, such as 5 or -1,
         * throws IllegalArgumentException rather than returning null.
         */
        public static EStoreProductModifier fromInt(int i){
            EStoreProductModifier value = null;
            for (EStoreProductModifier enItem : values()){
                if(enItem.value == i) {
                    value = enItem;
                    break;
                }
            }
            if(value == null)
                throw new IllegalArgumentException("EStoreProductModifier - fromInt");
            return  value;
        }
    }

    private String _modifierTitle;
    private String _modifierDescription;
    /**
     * The tile and description placements are independent; one may be INSTEAD while the other is
     * NONE.
     */
    EStoreProductModifier _modifierTileType;
    EStoreProductModifier _modifierDescriptionType;


}
