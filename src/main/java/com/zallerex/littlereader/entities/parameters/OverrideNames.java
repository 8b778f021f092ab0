/*
 * String keys that the override parameter classes hand to their parent preset's storage lookup,
 * one key per setting, grouped by parameter section. Each accessor in those classes passes one of
 * these keys, so the text value, not the constant name, selects the storage: changing a value
 * changes the entry requested, while renaming a constant does not. Several values differ from
 * their constant names; for example, AllowAudio holds "AllowSound" and the pointer keys use a
 * "Ptr" prefix.
 */
package com.zallerex.littlereader.entities.parameters;

public class OverrideNames{
	public final static String AllowOverride = "AllowOverride";

	// IParametersPlayback
	public final static String Playback = "Playback"; 
	/**
	 * The playback override fetches its play mode object through this key, and copyFrom and
	 * isEquals reach the play mode only that way.
	 */
	public final static String PlayMode = "PlayMode"; // IParametersPlayMode
	public final static String RotateMedia = "RotateMedia";
	public final static String SlidesCount = "SlidesCount";
	public final static String WordsOrder = "WordsOrder";
	public final static String AllowAudio = "AllowSound";
	public final static String AllowPictureAudio = "AllowPicSound";
	public final static String AllowVideo = "AllowVideo";
	public final static String AllowPicture = "AllowPicture";
	public final static String WordWithPicture = "WordWithPicture";
	public final static String WordWithVideo = "WordWithWideo";
	public final static String ReduceIfLarge = "ReduceIfLarge";
	public final static String ForceAudio = "ForceAudio";
	public final static String BackColor = "BackColor";
	public final static String BackColorType = "BackColorType";
	public final static String BackMediaColor = "BackMediaColor";
	public final static String KeepVoice = "KeepVoice";
	
	// IParametersAutoforward
	public final static String Autoforward = "Autoforward";
	/**
	 * Autoforward keys use the short "AF" prefix in their text.
	 */
	public final static String AutoforwardIsUsed = "AFIsUsed";
	public final static String AutoforwardSpeed = "AFSpeed";
	public final static String AutoforwardSlideMinTime = "AFSlideMinTime";
	
	// IParametersSubtitles
	public final static String Subtitles = "Subtitles";
	public final static String SubtitlesFont = "SubtitlesFont";
	public final static String SubtitlesNext = "SubtitlesNext ";
	public final static String SubtitlesCurrent = "SubtitlesCurrent";
	
	// IParametersWord
	public final static String Word = "Word";
	public final static String WordUseSplitAudio = "WordUseSplitAudio";
	public final static String WordDoubleSpace = "WordDoubleSpace" ;
	/**
	 * The word override fetches its whole font through this key, while the font group id goes
	 * through FontGroupId.
	 */
	public final static String FontName = "FontName";
	public final static String FontGroupId = "FontGroupId";
	public final static String WordFontStyle = "WordFontStyle";
	public final static String WordFontSize = "WordFontSize";
	public final static String WordLetterCase = "WordLetterCase";
	/**
	 * The word override also uses this key for its single and split colors and for the display
	 * mode flags.
	 */
	public final static String WordDisplayMode = "WordDisplayMode";

	// IParametersPointer
	public final static String Pointer = "Ptr";
	public final static String PointerIsAllowed = "PtrIsOn";
	public final static String PointerType = "PtrType";
	public final static String PointerExtraClickForAudio = "PtrXtrClck";
	public final static String PointerSize = "PtrSize";
	public final static String PointerAutoStart = "PtrAutoStart";
	public final static String PointerColorType = "PtrClrType";
	public final static String PointerColor = "PtrClr";
	public final static String PointerShowForMedia = "PtrShowForMedia";
	public final static String PointerMovement = "PtrMovement";
	public final static String PointerAutoDelay = "PtrAutoDelay";
}
