package com.zallerex.littlereader.help_classes;

 /**
 * Settings can have 2 modes: an usual mode and a preview mode.
 */
public enum EPresentationSettingsMode
{
	EPresentationSettingsModeNormal, EPresentationSettingsModePreview    
}
