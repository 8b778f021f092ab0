package com.zallerex.littlereader.help_classes;

/**
 * Fixed ids that stand for "use the default" rather than a stored entity.
 */
public class DefaultIds
{
	/**
	 * The default game: the frame builder then picks the lesson's own game preset. Preset ids are
	 * positive, and -1 means "no game" (a normal lesson), so the default is 0.
	 */
	public static final int DEFAULT_GAME_ID = 0;
}
