/*
 * Broadcast action strings; BMCacheGenerated's value is "BMGeneratedCache", not its own name.
 */
package com.zallerex.littlereader.intents;

public class BroadcastMessages {
    public static final String BMFinishedGenerate = "BMFinishedGenerate";
    public static final String BMCacheGenerated = "BMGeneratedCache";
}
