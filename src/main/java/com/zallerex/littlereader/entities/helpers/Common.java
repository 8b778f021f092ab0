/*
 * Central shared definitions: a megabyte constant, a hash-map sizing helper, a no-argument
 * callback type, a runtime annotation, and many enums that translate between stored integers and
 * typed constants. Integer-coded enums keep a value field, set explicitly or from the ordinal, and
 * their fromInt scans values() for an exact match, most of them throwing IllegalArgumentException
 * when nothing matches. Flag-coded enums keep a flag field holding a single bit, a union of bits,
 * or zero; fromInt turns a bitmask into an EnumSet and toInt ORs a set back into a bitmask.
 * Everything is static or constant, so there is no shared mutable state and no required call
 * order.
 */
package com.zallerex.littlereader.entities.helpers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.EnumSet;

public class Common {

	/**
	 * Equals 1024 * 1024, the number of bytes in a binary megabyte.
	 */
	public static final int BYTES_IN_MB = 1048576;

	/**
	 * Returns an initial capacity large enough that size entries stay under a 0.7 fill ratio,
	 * which also keeps them below HashMap's default 0.75 load factor so the map does not resize
	 * while filling. The int cast truncates the quotient and the +1 makes up for the lost
	 * fraction; for size 70 the quotient is about 100, giving about 101, and size 0 gives 1. For
	 * sizes near Integer.MAX_VALUE the cast saturates and the addition wraps to a negative number.
	 */
	public static int getHashMapCapacity(int size) {
		return (int) (size / 0.7f) + 1;
	}

	/**
	 * Callback with no arguments and no result, for passing an action around as an object.
	 */
	public interface IAction {
		void execute();
	}

	/**
	 * Marks an enum type with how its constants are encoded as integers: as combinable bit flags
	 * or as single integer values. Runtime retention keeps it readable through reflection on the
	 * enum class.
	 */
	@Target({ElementType.TYPE})
	@Retention(RetentionPolicy.RUNTIME)
	public @interface EnumInfo {
		boolean isFlag();
		boolean isInteger();
	}

	@EnumInfo(isFlag = false, isInteger = true)
	public enum ESnoozeTime {
		MINS15,
		MINS30,
		HOUR1,
		HOUR2;

		/**
		 * Set from the ordinal in a field initializer, so MINS15 is 0 and HOUR2 is 3; reordering
		 * or inserting constants changes the stored numbers.
		 */
		public final int value = ordinal();

		/**
		 * The Integer parameter is unboxed in the comparison, so a null argument raises
		 * NullPointerException rather than IllegalArgumentException; an unmatched number such as 4
		 * throws IllegalArgumentException. The same shape repeats in the other fromInt(Integer)
		 * methods below.
		 */
		public static ESnoozeTime fromInt(Integer value) {
			ESnoozeTime result = null;
			for (ESnoozeTime item : values()) {
				if (item.value == value) {
					result = item;
					break;
				}
			}
			if (result == null)
				throw new IllegalArgumentException("ESnoozeTime - fromInt");
			return result;
		}
	}

	@EnumInfo(isFlag = false, isInteger = true)
	public enum EPosition {
		/**
		 * Explicit values, so -1 decodes to NONE and the constants can be reordered without
		 * changing what is stored.
		 */
		NONE(-1),
		FIRST(0),
		ANY(1),
		LAST(2);

		public final int value;

		EPosition(int value) {
			this.value = value;
		}

		public static EPosition fromInt(Integer value) {
			EPosition result = null;
			for (EPosition item : values()) {
				if (item.value == value) {
					result = item;
					break;
				}
			}
			if (result == null)
				throw new IllegalArgumentException("EPosition - fromInt");
			return result;
		}
	}

	/**
	 * Each category's value is taken from the matching flag in EElementCategoryFlags, so the
	 * stored numbers are 0, 1, 16, 2, 4 and 8 in declaration order rather than ordinals.
	 */
	public enum EElementCategory
	{
		NONE(EElementCategoryFlags.NONE),
		AUDIO_NORMAL(EElementCategoryFlags.AUDIO_NORMAL),
		AUDIO_SPLIT(EElementCategoryFlags.AUDIO_SPLIT),
		VIDEO(EElementCategoryFlags.VIDEO),
		PICTURE(EElementCategoryFlags.PICTURE),
		PICTURE_AUDIO(EElementCategoryFlags.PICTURE_AUDIO);

		public final int value;

		EElementCategory(int value) {
			this.value = value;
		}

		/**
		 * Delegates to the int constructor with the flag's bit; reading a constant of the other
		 * enum here makes that enum initialize first.
		 */
		EElementCategory(EElementCategoryFlags flag) {
			this(flag.flag);
		}

		/**
		 * Accepts only one category's exact value; a combined mask such as 3, or ALL_CATEGORIES'
		 * 31, matches no constant and throws IllegalArgumentException.
		 */
		public static EElementCategory fromInt(int value) {
			EElementCategory result = null;
			for (EElementCategory item : values()) {
				if (item.value == value) {
					result = item;
					break;
				}
			}
			if (result == null)
				throw new IllegalArgumentException("EElementCategoryFlags - fromInt");
			return result;
		}
	}

	@EnumInfo(isFlag = true, isInteger = false)
	public enum EElementCategoryFlags
	{
		NONE(0),
		AUDIO_NORMAL(1 << 0),
		VIDEO(1 << 1),
		PICTURE(1 << 2),
		PICTURE_AUDIO(1 << 3),
		AUDIO_SPLIT(1 << 4),
		/**
		 * The union of the five single-category bits, 1 | 2 | 4 | 8 | 16 = 31; the earlier
		 * constants are already constructed when this initializer runs, so reading their flags
		 * here is legal.
		 */
		ALL_CATEGORIES(AUDIO_NORMAL.flag | VIDEO.flag | PICTURE.flag | PICTURE_AUDIO.flag | AUDIO_SPLIT.flag);

		public final int flag;

		EElementCategoryFlags (int value) {
			this.flag = value;
		}

		/**
		 * The result always starts with NONE, whose zero flag could never pass the test by itself.
		 * Every constant sharing at least one bit with the mask is added, composites included:
		 * fromInt(2) yields NONE, VIDEO and ALL_CATEGORIES, and fromInt(0) yields just NONE.
		 */
		public static EnumSet<EElementCategoryFlags> fromInt(int values) {
			EnumSet<EElementCategoryFlags> results = EnumSet.of(NONE);
			for (EElementCategoryFlags item : EElementCategoryFlags.values()) {
				if ((item.flag & values) > 0)
					results.add(item);
			}
			return results;
		}

		/**
		 * ORs every member's flag together; NONE adds nothing and an empty set gives 0, while a
		 * composite member contributes all of its bits, so any set holding ALL_CATEGORIES gives
		 * 31.
		 */
		public static int toInt(EnumSet<EElementCategoryFlags> values) {
			int result = 0;
			for (EElementCategoryFlags item : values)
				result |= item.flag;
			return result;
		}
	}

	public enum ELetterCase {
		UPPER(0),
		LOWER(1),
		ORIGINAL(2),
		CAPITALIZE(3) ,
		;

		public final int value;

		ELetterCase (int value) {
			this.value = value;
		}

		public static ELetterCase fromInt(int value) {
			ELetterCase result = null;
			for (ELetterCase item : values()) {
				if (item.value == value) {
					result = item;
					break;
				}
			}
			if (result == null)
				throw new IllegalArgumentException("ELetterCase - fromInt");
			return result;
		}
	}

	@EnumInfo(isFlag = true, isInteger = false)
	public enum EDisplayMode
	{
		NORMAL(0),
		SPLIT(1 << 0);

		public final int flag;

		EDisplayMode (int value) {
			this.flag = value;
		}

		/**
		 * As with the other flag decoders, NORMAL is always present because its flag is 0, so
		 * fromInt(1) gives NORMAL and SPLIT together.
		 */
		public static EnumSet<EDisplayMode> fromInt(int values) {
			EnumSet<EDisplayMode> results = EnumSet.of(NORMAL);
			for (EDisplayMode item : EDisplayMode.values()) {
				if ((item.flag & values) > 0)
					results.add(item);
			}
			return results;
		}

		public static int toInt(EnumSet<EDisplayMode> values) {
			int result = 0;
			for (EDisplayMode item : values)
				result |= item.flag;
			return result;
		}
	}

	public static final int FontSizeAuto = -1;

	public enum EWordsOrder {
		ACCORDING,
		RANDOM,
	}

	public enum EFontsMap {
		ARIAL("Arial", "arial.ttf"),
		TIMES_NEW_ROMAN("Times New Roman", "times.ttf"),
		COMIC_SANS("Comic Sans MS", "comic.ttf"),
		TAHOMA("Tahoma", "tahoma.ttf"),
		;

		public final String Name;
		public final String File;

		EFontsMap(String name, String file) {
			Name = name;
			File = file;
		}

		/**
		 * Matches against the file names, not the display names, ignoring case, so "ARIAL.TTF"
		 * counts as a default font; the first match ends the loop.
		 */
		public static boolean isDefaultFont(String file) {
			boolean result = false;
			for (EFontsMap fm : values()) {
				if (fm.File.compareToIgnoreCase(file) == 0) {
					result = true;
					break;
				}
			}
			return result;
		}

		public static String getFileByName(String name) {
			return getFileByName(name, ARIAL);
		}

		/**
		 * Looks up a display name ignoring case and returns its file name, falling back to the
		 * given font's file when no name matches; "tahoma" gives "tahoma.ttf", and an unknown name
		 * through the one-argument overload gives "arial.ttf".
		 */
		public static String getFileByName(String name, EFontsMap defaultFont) {
			String result = "";
			for (EFontsMap fm : values()) {
				if (fm.Name.compareToIgnoreCase(name) == 0) {
					result = fm.File;
					break;
				}
			}
			// Every listed file name is non-empty, so an empty result can only mean that no
			// display name matched.
			return result.isEmpty() ? defaultFont.File : result;
		}
	}

	@EnumInfo(isFlag = true, isInteger = false)
	public enum EPlayMode {
		NONE(0),
		WORD(1 << 0),
		VIDEO(1 << 1),
		PICTURE(1 << 2),
		/**
		 * The union of VIDEO and PICTURE, 2 | 4 = 6; fromInt treats it like any other constant, so
		 * a mask with either bit set also brings in MEDIA.
		 */
		MEDIA(VIDEO.flag | PICTURE.flag)
		;

		public final int flag;
		EPlayMode(int value) {
			this.flag = value;
		}

		public static EnumSet<EPlayMode> fromInt(int values) {
			EnumSet<EPlayMode> results = EnumSet.of(NONE);
			for (EPlayMode item : values()) {
				if ((item.flag & values) > 0)
					results.add(item);
			}
			return results;
		}

		public static int toInt(EnumSet<EPlayMode> values) {
			int result = 0;
			for (EPlayMode item : values)
				result |= item.flag;
			return result;
		}

		/**
		 * Unlike fromInt, matches one exact flag value and returns null instead of throwing when
		 * none fits: getAt(6) gives MEDIA, getAt(3) gives null.
		 */
		public static EPlayMode getAt(int value) {
			EPlayMode result = null;
			for (EPlayMode pm : values()) {
				if (pm.flag == value) {
					result = pm;
					break;
				}
			}
			return result;
		}
	}

	@EnumInfo(isFlag = true, isInteger = false)
	public enum EMediaOptions {
		NONE(0),
		KEEP_VOICE(1 << 0),
		;

		public final int flag;
		EMediaOptions(int value) {
			this.flag = value;
		}

		public static EnumSet<EMediaOptions> fromInt(int values) {
			EnumSet<EMediaOptions> results = EnumSet.of(NONE);
			for (EMediaOptions item : values()) {
				if ((item.flag & values) > 0)
					results.add(item);
			}
			return results;
		}

		public static int toInt(EnumSet<EMediaOptions> values) {
			int result = 0;
			for (EMediaOptions item : values)
				result |= item.flag;
			return result;
		}
	}

	@EnumInfo(isFlag = true, isInteger = false)
	public enum ESlideMode {
		NONE(0),
		PICTURES(1 << 0),
		VIDEO(1 << 1),
		/**
		 * 1 | 2 = 3, so a mask holding either PICTURES or VIDEO also pulls MIXED into the set
		 * fromInt builds.
		 */
		MIXED(PICTURES.flag | VIDEO.flag)
		;

		public final int flag;
		ESlideMode(int value) {
			this.flag = value;
		}

		public static EnumSet<ESlideMode> fromInt(int values) {
			EnumSet<ESlideMode> results = EnumSet.of(NONE);
			for (ESlideMode item : values()) {
				if ((item.flag & values) > 0)
					results.add(item);
			}
			return results;
		}

		public static int toInt(EnumSet<ESlideMode> values) {
			int result = 0;
			for (ESlideMode item : values)
				result |= item.flag;
			return result;
		}
	}

	public enum ECompatibility {
		NONE,
		FULL
	}

	@EnumInfo(isFlag = true, isInteger = false)
	public enum EFolderContent {
		NONE(0),
		COURSE(1 << 0),
		PLAYLIST(1 << 1),
		CATEGORY(1 << 2),
		WORD(1 << 3),
		SMART_COURSE(1 << 4)
		;

		public final int flag;
		EFolderContent(int value) {
			this.flag = value;
		}

		public static EnumSet<EFolderContent> fromInt(int values) {
			EnumSet<EFolderContent> results = EnumSet.of(NONE);
			for (EFolderContent item : values()) {
				if ((item.flag & values) > 0)
					results.add(item);
			}
			return results;
		}

		public static int toInt(EnumSet<EFolderContent> values) {
			int result = 0;
			for (EFolderContent item : values)
				result |= item.flag;
			return result;
		}

		/**
		 * Exact single-value lookup returning null for combined masks or unknown bits, as in
		 * EPlayMode.getAt.
		 */
		public static EFolderContent getAt(int value) {
			EFolderContent result = null;
			for (EFolderContent fc : values()) {
				if (fc.flag == value) {
					result = fc;
					break;
				}
			}
			return result;
		}
	}

	public enum ESetType {
		NONE,
		WORD,
		TITLE,
		AUDIO;

		/**
		 * Indexes values() directly, so the stored number is the ordinal and the constant order
		 * must not change; a number outside 0 to 3 throws ArrayIndexOutOfBoundsException rather
		 * than IllegalArgumentException.
		 */
		public static ESetType fromInt(int value) {
			return values()[value];
		}
	}

	public enum EGame {
		NONE,
		CHOICE;

		/**
		 * Overrides the text form to the ordinal digits, so CHOICE prints as "1" in string
		 * concatenation, while name() still returns "CHOICE".
		 */
		public String toString() {
			return String.valueOf(this.ordinal());
		}
	}

	@EnumInfo(isFlag = false, isInteger = true)
	public enum EDifficultyStep {
		ONE,
		TWO,
		THREE,
		/**
		 * Shares THREE's value, 3; because fromInt returns the first match in declaration order,
		 * fromInt(3) gives THREE and never MAX.
		 */
		MAX(THREE.value)
		;

		public final int value;

		EDifficultyStep() {
			// ONE, TWO and THREE number from 1, so 0 is not a valid stored value.
			value = ordinal() + 1;
		}

		EDifficultyStep(int value) {
			this.value = value;
		}

		public static EDifficultyStep fromInt(Integer value) {
			EDifficultyStep result = null;
			for (EDifficultyStep item : values()) {
				if (item.value == value) {
					result = item;
					break;
				}
			}
			if (result == null)
				throw new IllegalArgumentException("EDifficultyStep - fromInt");
			return result;
		}
	}

	public enum EAudioType {
		NONE,
		QUESTION,
		CORRECT_ANSWER,
		WRONG_ANSWER
	}

	public enum EGroupType {
		NONE,
		FONT,
		PRIVATE_FONT,
		FONT_ID
	}

	@EnumInfo(isFlag = false, isInteger = true)
	public enum EGroupableType {
		SPECIFIC,
		RANDOM,
		RANDOM_ONCE,
		MIXED,
		RANDOM_PART,
		/**
		 * Fixed at 128, separate from the ordinal-based 0 to 4 of the earlier constants, so
		 * constants can be added before it without changing its stored number.
		 */
		CUSTOM(128),
		;

		public final int value;

		EGroupableType() {
			value = ordinal();
		}

		EGroupableType(int value) {
			this.value = value;
		}

		public static EGroupableType fromInt(Integer value) {
			EGroupableType result = null;
			for (EGroupableType item : values()) {
				if (item.value == value) {
					result = item;
					break;
				}
			}
			if (result == null)
				throw new IllegalArgumentException("EGroupableType - fromInt");
			return result;
		}
	}

	@EnumInfo(isFlag = false, isInteger = true)
	public enum EPointerType {
		DEFAULT,
		;

		public final int value;

		/**
		 * Counts from 1, so DEFAULT is stored as 1 and fromInt(0) throws.
		 */
		EPointerType() {
			value = ordinal() + 1;
		}

		public static EPointerType fromInt(Integer value) {
			EPointerType result = null;
			for (EPointerType item : values()) {
				if (item.value == value) {
					result = item;
					break;
				}
			}
			if (result == null)
				throw new IllegalArgumentException("EPointerType - fromInt");
			return result;
		}
	}

	@EnumInfo(isFlag = false, isInteger = true)
	public enum EPointerSize
	{
		SIZE_1,
		SIZE_2,
		SIZE_3,
		SIZE_4,
		SIZE_5,
		SIZE_6,
		SIZE_7,
		SIZE_8,
		SIZE_9,
		SIZE_10
		;

		public final int value;

		/**
		 * SIZE_1 through SIZE_10 store 1 through 10, so the stored number equals the index in the
		 * name.
		 */
		EPointerSize() {
			value = ordinal() + 1;
		}

		public static EPointerSize fromInt(Integer value) {
			EPointerSize result = null;
			for (EPointerSize item : values()) {
				if (item.value == value) {
					result = item;
					break;
				}
			}
			if (result == null)
				throw new IllegalArgumentException("EPointerSize - fromInt");
			return result;
		}
	}

	@EnumInfo(isFlag = false, isInteger = true)
	public enum EPointerMovement {
		MANUAL,
		AUTO
		;

		public final int value;

		/**
		 * MANUAL stores 1 and AUTO 2; fromInt rejects 0.
		 */
		EPointerMovement() {
			value = ordinal() + 1;
		}

		public static EPointerMovement fromInt(Integer value) {
			EPointerMovement result = null;
			for (EPointerMovement item : values()) {
				if (item.value == value) {
					result = item;
					break;
				}
			}
			if (result == null)
				throw new IllegalArgumentException("EPointerMovement - fromInt");
			return result;
		}
	}

	public enum EChoiceDirection {
		HPRIZONTAL,
		VERTICAL
	}

	public enum EChoicesCount {
		NONE,
		AUTO,
		TWO,
		FOUR,
		SIX,
		EIGHT,
		NINE
	}

	@EnumInfo(isFlag = true, isInteger = false)
	public enum EConstraint {
		NONE(0),
		WORDS_ANY(1 << 0),
		WORDS_FIRST(1 << 1),
		WORDS_LAST(1 << 2)
		;

		public final int flag;
		EConstraint(int value) {
			this.flag = value;
		}

		public static EnumSet<EConstraint> fromInt(int values) {
			EnumSet<EConstraint> results = EnumSet.of(NONE);
			for (EConstraint item : values()) {
				if ((item.flag & values) > 0)
					results.add(item);
			}
			return results;
		}

		public static int toInt(EnumSet<EConstraint> values) {
			int result = 0;
			for (EConstraint item : values)
				result |= item.flag;
			return result;
		}

		/**
		 * Exact single-value lookup; any combination of WORDS_* bits returns null.
		 */
		public static EConstraint getAt(int value) {
			EConstraint result = null;
			for (EConstraint pmf : values()) {
				if (pmf.flag == value) {
					result = pmf;
					break;
				}
			}
			return result;
		}
	}

	public enum EPlayTypeMode {
		NORMAL,
		GAME;

		public final int value;

		/**
		 * Ordinal-based, so NORMAL is 0 and GAME is 1.
		 */
		EPlayTypeMode() {
			value = ordinal();
		}

		public static EPlayTypeMode fromInt(Integer value) {
			EPlayTypeMode result = null;
			for (EPlayTypeMode item : values()) {
				if (item.value == value) {
					result = item;
					break;
				}
			}
			if (result == null)
				throw new IllegalArgumentException("EPlayTypeMode - fromInt");
			return result;
		}
	}

	public enum EPlayType {
		NONE,
		GAME1,
		MIRROR
	}

	@EnumInfo(isFlag = false, isInteger = true)
	public enum EIconType {
		UNDEFINED,
		NONE,
        WORD_FLASH,
        MULTISENSORY,
        PICTURE_FLASH,
        PATTERN_PHONICS,
        STORY_TIME,
        WORD_SPLIT,
		/**
		 * Fixed at 100 while the others take their ordinals 0 through 7, so inserting a constant
		 * before WORD_SPLIT renumbers the constants after it but leaves GAME1 unchanged.
		 */
		GAME1(100);

		public final int value;

		EIconType() {
			value = ordinal();
		}

		EIconType(int value) {
			this.value = value;
		}

		public static EIconType fromInt(Integer value) {
			EIconType result = null;
			for (EIconType item : values()) {
				if (item.value == value) {
					result = item;
					break;
				}
			}
			if (result == null)
				throw new IllegalArgumentException("EIconType - fromInt");
			return result;
		}
	}

	@EnumInfo(isFlag = true, isInteger = false)
	public enum EDays {
		NONE(0),
		MONDAY(1 << 0),
		TUESDAY(1 << 1),
		WEDNESDAY(1 << 2),
		THURSDAY(1 << 3),
		FRIDAY(1 << 4),
		SATURDAY(1 << 5),
		SUNDAY(1 << 6)
		;

		public final int flag;
		EDays(int value) {
			this.flag = value;
		}

		/**
		 * Decodes exactly one day: fromIntSingle(4) gives WEDNESDAY, 0 gives NONE, and a combined
		 * mask such as 3 returns null.
		 */
		public static EDays fromIntSingle(int value) {
			for (EDays item : values()) {
				if (item.flag == value)
					return item;
			}
			return null;
		}

		/**
		 * For the mask 31 (bits 0 to 4) the set is NONE plus MONDAY through FRIDAY.
		 */
		public static EnumSet<EDays> fromInt(int values) {
			EnumSet<EDays> results = EnumSet.of(NONE);
			for (EDays item : values()) {
				if ((item.flag & values) > 0)
					results.add(item);
			}
			return results;
		}

		public static int toInt(EnumSet<EDays> values) {
			int result = 0;
			for (EDays item : values)
				result |= item.flag;
			return result;
		}
	}

	@EnumInfo(isFlag = true, isInteger = false)
	public enum EGlobalType
	{
		NONE(0),
		READER(1 << 0),
		MATH(1 << 1),
		MUSICIAN(1 << 2)
		;

		public final int flag;
		EGlobalType(int value) {
			this.flag = value;
		}

		public static EnumSet<EGlobalType> fromInt(int values) {
			EnumSet<EGlobalType> results = EnumSet.of(NONE);
			for (EGlobalType item : values()) {
				if ((item.flag & values) > 0)
					results.add(item);
			}
			return results;
		}

		public static int toInt(EnumSet<EGlobalType> values) {
			int result = 0;
			for (EGlobalType item : values)
				result |= item.flag;
			return result;
		}
	}

	@EnumInfo(isFlag = true, isInteger = false)
	public enum EState
	{
		NONE(0),
		NO_CHANGE(1 << 0),
		NO_SAVE(1 << 1),
		NO_RENAME(1 << 2),
		NO_MOVE(1 << 3),
		NO_DELETE(1 << 4),
		SYSTEM(1 << 5)
		;

		public final int flag;
		EState(int value) {
			this.flag = value;
		}

		/**
		 * Each non-NONE flag is a distinct bit with no composites, so 40 (8 | 32) gives NONE,
		 * NO_MOVE and SYSTEM.
		 */
		public static EnumSet<EState> fromInt(int values) {
			EnumSet<EState> results = EnumSet.of(NONE);
			for (EState item : values()) {
				if ((item.flag & values) > 0)
					results.add(item);
			}
			return results;
		}

		public static int toInt(EnumSet<EState> values) {
			int result = 0;
			for (EState item : values)
				result |= item.flag;
			return result;
		}
	}

	public enum EOwner
	{
		ZALLEREX,
		OTHER
	}

	public enum EType
	{
		NONE,
		PRESET,
		FOLDER,
		SET,
		ELEMENT,
		GROUP,
		GROUP_ITEM,
		OVERRIDE,
		SYSTEM_ITEM,
		LINK,
		TAG
	}

	public enum EGameItemState
	{
		NORMAL,
		PAINTED
	}

	public enum EGameItemAnswer
	{
		NONE,
		IT_IS_THOUGHT,
		IT_IS_SOLVED,
		UNLOCK_MOUSE
	}

	public enum EUsingState
	{
		NEVER,
		PARTIALLY,
		COMPLETE
	}

	public enum ESystemItemType
	{
		NONE,
		VERSION,
		LICENSE,
		CONTENT_VERSION,
		CHILD_PROFILE,
		SETTINGS,
		PAIRS
	}

	public enum EAutoforwardSettingsType
	{
       /**
        * Explicit values 0 to 2, matched exactly by fromInt below.
        */
       DEFAULT(0),
       ALWAYSON(1),
       ALWAYSOFF(2);

		public final int value;

		EAutoforwardSettingsType(int value) {
			this.value = value;
		}

		public static EAutoforwardSettingsType fromInt(int value) {
			EAutoforwardSettingsType result = null;
			for (EAutoforwardSettingsType item : values()) {
				if (item.value == value) {
					result = item;
					break;
				}
			}
			if (result == null)
				throw new IllegalArgumentException("EAutoforwardSettingsType - fromInt");
			return result;
		}
	}

	public enum EPointerSettingsType
	{
		DEFAULT(0),
		ALWAYSON(1),
		ALWAYSOFF(2);

		public final int value;

		EPointerSettingsType(int value) {
			this.value = value;
		}

		public static EPointerSettingsType fromInt(int value) {
			EPointerSettingsType result = null;
			for (EPointerSettingsType item : values()) {
				if (item.value == value) {
					result = item;
					break;
				}
			}
			if (result == null)
				throw new IllegalArgumentException("EPointerSettingsType - fromInt");
			return result;
		}
	}

	@EnumInfo(isFlag = false, isInteger = true)
	public enum EReminderType
	{
		AUTO(0),
        ONCE_ALARM(1),
        TWICE_ALARM(2);

		public final int value;
		EReminderType(int value) {
			this.value = value;
		}

		public static EReminderType fromInt(int value) {
			EReminderType result = null;
			for (EReminderType item : values()) {
				if (item.value == value) {
					result = item;
					break;
				}
			}
			if (result == null)
				throw new IllegalArgumentException("EReminderType - fromInt");
			return result;
		}
	}

	public enum EFolderType
	{
        BASE,
        SEMESTER,
        SMART_COURSE
	}

	public enum EFolderState
	{
        EXPANDED,
        COLLAPSED
    }

	public enum EDescendant
	{
		NONE,
        PRESET,
        SET,
        GROUP,
        OVERRIDE_PRESET
	}

	public enum EColorType
	{
		RANDOM_ONCE,
        RANDOM,
        CUSTOM,
        MIXED,
        RANDOM_PART
	}

	public enum EOverrideFlag
	{
		FALSE,
        TRUE,
        BASE
	}

	public enum EPriority
	{
		LOW,
        NORMAL,
        HIGH
	}

	@EnumInfo(isFlag = false, isInteger = true)
	public enum EStatKey
	{
		/**
		 * The only constant, stored as 10; any other number makes fromInt throw.
		 */
		WORD(10);

		public final int value;
		EStatKey(int value) {
			this.value = value;
		}

		public static EStatKey fromInt(Integer value) {
			EStatKey result = null;
			for (EStatKey item : values()) {
				if (item.value == value) {
					result = item;
					break;
				}
			}
			if (result == null)
				throw new IllegalArgumentException("EStatKey - fromInt");
			return result;
		}
	}

	public enum EOverrideType
	{
		NONE,
        PRESET,
        PRESET_PROFILE;

		/**
		 * Matches by ordinal, so NONE, PRESET and PRESET_PROFILE decode from 0, 1 and 2, and their
		 * order is part of the stored format.
		 */
		public static EOverrideType fromInt(int value) {
			EOverrideType result = null;
			for (EOverrideType item : values()) {
				if (item.ordinal() == value) {
					result = item;
					break;
				}
			}
			if (result == null)
				throw new IllegalArgumentException("EStatKey - fromInt");
			return result;
		}
	}

	public enum EPresetType
	{
		NONE,
		COURSE,
		PLAYLIST,
		CATEGORY,
		OVERRIDE,
		GAME,
		SMART_COURSE, SMART_COURSE_GAME, SMART_COURSE_MIRROR
	}

	public enum EOverrideVideo {
		NONE,
		BY_AUDIO,
		BY_PIC_AUDIO
	}

	@EnumInfo(isFlag = false, isInteger = true)
	public enum ENotificationAction
	{
		/**
		 * NONE is stored as -1 while SNOOZE and SETTINGS take 0 and 1, so 0 decodes to SNOOZE, not
		 * NONE.
		 */
		NONE(-1),
        SNOOZE(0),
        SETTINGS(1);

		public final int value;
		ENotificationAction(int value) {
			this.value = value;
		}

		public static ENotificationAction fromInt(int value) {
			ENotificationAction result = null;
			for (ENotificationAction item : values()) {
				if (item.value == value) {
					result = item;
					break;
				}
			}
			if (result == null)
				throw new IllegalArgumentException("ENotificationAction - fromInt");
			return result;
		}
	}
}
