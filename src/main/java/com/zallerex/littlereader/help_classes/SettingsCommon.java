/*
 * Holds shared settings enums. EUserDefaultsAdminChannel maps each admin channel mode to a fixed
 * integer so that it can be stored as a number and read back with fromInt.
 */
package com.zallerex.littlereader.help_classes;

public class SettingsCommon {

    public enum EUserDefaultsAdminChannel
    {
        None(0),
        Both(1),
        AdminOnly(2);

        public final int value;

        EUserDefaultsAdminChannel(int value) 
        {
            this.value = value;
        }
        
        /**
         * Searches the constants in order. Example: fromInt(2) returns AdminOnly, while a value
         * matching no constant, such as 3, throws IllegalArgumentException.
         */
        public static EUserDefaultsAdminChannel fromInt(int value)
        {
        	EUserDefaultsAdminChannel[] values = values();
        	EUserDefaultsAdminChannel result = null;
        	
        	for(EUserDefaultsAdminChannel val : values)
        	{
        		if (val.value == value)
        		{
        			result = val; 
        			break;
        		}
        	}
        	
        	if (result == null) throw new IllegalArgumentException("EUserDefaultsAdminChannel - fromInt");
        	
        	return result;
        }
        
        EUserDefaultsAdminChannel(EUserDefaultsAdminChannel channel) 
        {
            this(channel.value);
        }
    }	
	
}
