/*
 * An event queued for FlurryService; null parameters mean a name-only event.
 */
package com.zallerex.littlereader.help_classes;

import java.util.Map;

public interface IFlurryEntry {
	String getEventName();
	Map<String, String> getParameters();	
}
