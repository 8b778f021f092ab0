/*
 * Non-instantiable holder for two enums that map stored integer codes to play modes and
 * presentation types. Each fromInt scans the values for a matching code and falls back to a
 * default when none matches.
 */
package com.zallerex.littlereader.presentation_module;

public class PresentationInfo {
    public enum EPlayMode{
        DEFAULT         (0),
        MULTISENSORY    (1),
        WORD_FLASH      (2),
        PICTURE_FLASH   (3);

        public final int value;

        EPlayMode(int value){
            this.value = value;
        }

        /**
         * For example, fromInt(3) gives PICTURE_FLASH and fromInt(7) gives DEFAULT.
         */
        public static EPlayMode fromInt(int value){
            return fromInt(value, DEFAULT);
        }

        public static EPlayMode fromInt(int value, EPlayMode defaultValue){
            EPlayMode playMode = null;
            for (EPlayMode item: values()) {
                if (item.value == value) {
                    playMode = item;
                    break;
                }
            }

            if(playMode == null){
                playMode = defaultValue;
            }

            return playMode;
        }
    }

    public enum EType{
        NONE        (0),
        REGULAR     (1),
        GAME        (2);

        /**
         * Unlike EPlayMode.value, this field is assignable, and changing it changes what fromInt
         * matches for every caller.
         */
        public int value;

        EType(int value){
            this.value = value;
        }

        public static EType fromInt(int value){ return fromInt(value, NONE); }

        public static EType fromInt(int value, EType defaultValue){
            EType type = null;
            for (EType item: values()) {
                if (item.value == value){
                    type = item;
                    break;
                }
            }

            if(type == null){
                type = defaultValue;
            }

            return type;
        }
    }

    /**
     * The private constructor allows only the nested enums to be used.
     */
    private PresentationInfo(){}

}
