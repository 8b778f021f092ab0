package com.zallerex.littlereader.help_classes;

import com.zallerex.littlereader.utils.My;

public class FontHelper {
	//scales the given font size by the display dpi
	public static int prepareFontSize(float fontSizePx){
	 	// Treats the size as pixels at 96 dpi (x1.333 converts to points) and rescales to the
	 	// display dpi; 12 at 320 dpi gives (int)(12*1.333*320/72) = 71.
	 	return (int)(fontSizePx * 1.333333f * My.Device.getDisplayDpi() / 72f);
	}
}
