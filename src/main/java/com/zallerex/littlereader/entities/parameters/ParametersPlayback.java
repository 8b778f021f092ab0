/*
 * Holds the playback settings of a reader session and turns them into a delimited key:value
 * string, and back, through one shared ParametersParser. getParameters writes each scalar field
 * together with the matching value of the static Default, then nests the two colors and the play
 * mode one level deeper. initialize reads the same keys back and falls back to Default for any key
 * that is missing. Audio, picture and video permissions are bits in _categoryFlags, and voice
 * keeping is a bit in _mediaOptions; the private flag helpers read and change them. copy moves
 * settings field by field, while copyFrom goes through the public setters.
 */
package com.zallerex.littlereader.entities.parameters;

import com.zallerex.littlereader.entities.helpers.Common.ECompatibility;
import com.zallerex.littlereader.entities.helpers.Common.EElementCategoryFlags;
import com.zallerex.littlereader.entities.helpers.Common.EMediaOptions;
import com.zallerex.littlereader.entities.helpers.Common.EWordsOrder;
import com.zallerex.littlereader.entities.helpers.ParametersParser;
import com.zallerex.littlereader.entities.interfaces.IParametersColor;
import com.zallerex.littlereader.entities.interfaces.IParametersPlayMode;
import com.zallerex.littlereader.entities.interfaces.IParametersPlayback;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class ParametersPlayback extends ParametersBase implements IParametersPlayback
{
	public final static int AllSlides = -1;

	private final static String KeyDelimiter = ":";
	private final static String PairDelimiter = "|";
	/**
	 * One parser, built from the two delimiters above, is shared by all instances for both reading
	 * and writing.
	 */
	private final static ParametersParser _parser = new ParametersParser(KeyDelimiter, PairDelimiter);

	/**
	 * Keys under which each setting is stored in the parameters string; if one is renamed, strings
	 * written with the old key are no longer read under it.
	 */
	private final static String TBackColor = "BColor";
	private final static String TBackMediaColor = "BMColor";
	private final static String TSlidesCount = "Slides";
	private final static String TWordsOrder = "Orde";
	private final static String TCategoryFlags = "CatFlag";
	private final static String TRotateMedia = "Rotate";
	/**
	 * PicWord is written only under FULL compatibility, and when it is read it overrides both
	 * WordPic and WordVid.
	 */
	private final static String TPictureWithWord = "PicWord";
	private final static String TWordWithPicture = "WordPic";
	private final static String TWordWithVideo = "WordVid";
	private final static String TReduceIfLarge = "Reduce";
	private final static String TForceAudio = "Force";
	private final static String TMediaOptions = "MOpt";

	public final static String TPlayback = "Play";

	private int _slidesCount;
	private EWordsOrder _wordsOrder;
	/**
	 * Bit mask of EElementCategoryFlags masks; the allow getters and setters test and change
	 * single masks inside it.
	 */
	private int _categoryFlags;
	private boolean _isRotateMedia;
	private ParametersColor _backColor;
	private ParametersColor _backMediaColor;
	private ParametersPlayMode _mode;
	private boolean _wordWithPicture;
	private boolean _wordWithVideo;
	private boolean _reduceIfLarge;
	private boolean _isForceAudio;
	/**
	 * Bit mask of EMediaOptions masks, turned into an EnumSet by getMediaOptions and stored from
	 * one by setMediaOptions.
	 */
	private int _mediaOptions;

	/**
	 * Default is assigned here although it is declared below, which Java allows for a simple-name
	 * assignment in a static initializer. It needs ParametersPlayMode.Default and
	 * ParametersColor.DefaultBack to be initialized already. Its values (one slide, ACCORDING
	 * order, rotation on, all categories, forced audio, word with picture and video, no media
	 * options) are the fallback when parsing and the comparison value when writing.
	 */
	static
	{
		IParametersPlayMode playMode = ParametersPlayMode.Default.clone();
		EnumSet<EElementCategoryFlags> categoryFlags = EnumSet.of(EElementCategoryFlags.ALL_CATEGORIES);
		Default = new ParametersPlayback(playMode, 1, EWordsOrder.ACCORDING, true, categoryFlags, ParametersColor.DefaultBack, true, true, true, EnumSet.of(EMediaOptions.NONE));
	}

	public static final ParametersPlayback Default;

	/**
	 * Called only by the static initializer to build Default. The same color object is stored as
	 * both background and media background, and _reduceIfLarge is set to true whatever the
	 * arguments are.
	 */
	private ParametersPlayback(IParametersPlayMode mode,
			int slidesCount,
			EWordsOrder wordsOrder,
			boolean isRotateMedia,
			EnumSet<EElementCategoryFlags> categories,
			ParametersColor backColor,
			boolean isForceAudio,
			boolean wordWithPicture,
			boolean wordWithVideo,
			EnumSet<EMediaOptions> mediaOptions)
	{
		_mode = (ParametersPlayMode) mode;
		_slidesCount = slidesCount;
		_wordsOrder = wordsOrder;
		_isRotateMedia = isRotateMedia;
		_backMediaColor = _backColor = backColor;
		_isForceAudio = isForceAudio;
		_categoryFlags = EElementCategoryFlags.toInt(categories);
		_reduceIfLarge = true;
		_wordWithPicture = wordWithPicture;
		_wordWithVideo = wordWithVideo;
		_mediaOptions = EMediaOptions.toInt(mediaOptions);
	}

	/**
	 * Leaves every field at its Java default (null, zero or false) until initialize or
	 * initializeDefault fills it.
	 */
	public ParametersPlayback()
	{
	}

	@Override
	public IParametersPlayMode getPlayMode()
	{
		return _mode;
	}

	@Override
	public int getSlidesCount()
	{
		return _slidesCount;
	}

	@Override
	public void setSlidesCount(int count)
	{
		_slidesCount = count;
	}

	@Override
	public EWordsOrder getWordsOrder()
	{
		return _wordsOrder;
	}

	@Override
	public void setWordsOrder(EWordsOrder wordsOrder)
	{
		_wordsOrder = wordsOrder;
	}

	@Override
	public boolean isRotateMedia()
	{
		return _isRotateMedia;
	}

	@Override
	public void setIsRotateMedia(boolean isRotate)
	{
		_isRotateMedia = isRotate;
	}

	/**
	 * Each permission is read from _categoryFlags and is set only when every bit of its mask is
	 * on.
	 */
	@Override
	public boolean isAllowAudio()
	{
		return isFlagExists(EElementCategoryFlags.AUDIO_NORMAL);
	}

	@Override
	public void setIsAllowAudio(boolean isAllow)
	{
		setFlag(EElementCategoryFlags.AUDIO_NORMAL, isAllow);
	}

	@Override
	public boolean isAllowPictureAudio()
	{
		return isFlagExists(EElementCategoryFlags.PICTURE_AUDIO);
	}

	@Override
	public void setIsAllowPictureAudio(boolean isAllow)
	{
		setFlag(EElementCategoryFlags.PICTURE_AUDIO, isAllow);
	}

	@Override
	public boolean isAllowVideo()
	{
		return isFlagExists(EElementCategoryFlags.VIDEO);
	}

	@Override
	public void setIsAllowVideo(boolean isAllow)
	{
		setFlag(EElementCategoryFlags.VIDEO, isAllow);
	}

	@Override
	public boolean isAllowPicture()
	{
		return isFlagExists(EElementCategoryFlags.PICTURE);
	}

	@Override
	public void setIsAllowPicture(boolean isAllow)
	{
		setFlag(EElementCategoryFlags.PICTURE, isAllow);
	}

	@Override
	public IParametersColor getBackColor()
	{
		return _backColor;
	}

	@Override
	public IParametersColor getBackMediaColor()
	{
		return _backMediaColor;
	}

	@Override
	public boolean isForceAudio()
	{
		return _isForceAudio;
	}

	@Override
	public void setIsForceAudio(boolean isForce)
	{
		_isForceAudio = isForce;
	}

	@Override
	public boolean isWordWithPicture()
	{
		return _wordWithPicture;
	}

	@Override
	public void setIsWordWithPicture(boolean is)
	{
		_wordWithPicture = is;
	}

	@Override
	public boolean isWordWithVideo()
	{
		return _wordWithVideo;
	}

	@Override
	public void setIsWordWithVideo(boolean is)
	{
		_wordWithVideo = is;
	}

	@Override
	public boolean isReduceIfLarge()
	{
		return _reduceIfLarge;
	}

	@Override
	public void setIsReduceIfLarge(boolean is)
	{
		_reduceIfLarge = is;
	}

	public EnumSet<EMediaOptions> getMediaOptions()
	{
		return EMediaOptions.fromInt(_mediaOptions);
	}

	/**
	 * Stores the given set into _mediaOptions as a bit mask.
	 */
	protected void setMediaOptions(EnumSet<EMediaOptions> value)
	{
		_mediaOptions = EMediaOptions.toInt(value);
	}

	/**
	 * Voice keeping lives in _mediaOptions, not _categoryFlags, and is reached through the
	 * EMediaOptions overloads of the flag helpers.
	 */
	@Override
	public boolean isKeepVoice()
	{
		return isFlagExists(EMediaOptions.KEEP_VOICE);
	}

	@Override
	public void setIsKeepVoice(boolean isKeep)
	{
		setFlag(EMediaOptions.KEEP_VOICE, isKeep);
	}

	public int getCategoryFlags()
	{
		return _categoryFlags;
	}

	@Override
	protected ParametersParser getParser()
	{
		return _parser;
	}

	/**
	 * provideCompatibility runs first, so its legacy keys go into the same map as the current
	 * ones. Scalars go through setValue together with Default's value. The colors and the mode are
	 * written as nested strings and stored under their keys as they are.
	 */
	@Override
	public String getParameters(int scores, ECompatibility compatibility)
	{
		// nested parameters are written one level deeper
		int nestedScores = scores + 1;
		Map<String, String> parameters = new HashMap<String, String>();
		this.provideCompatibility(parameters, scores, compatibility);
		this.setValue(parameters, TSlidesCount, _slidesCount, Default.getSlidesCount());
		this.setValue(parameters, TWordsOrder, _wordsOrder, Default.getWordsOrder());
		this.setValue(parameters, TRotateMedia, _isRotateMedia, Default.isRotateMedia());
		this.setValue(parameters, TCategoryFlags, _categoryFlags, Default.getCategoryFlags());
		this.setValue(parameters, TForceAudio, _isForceAudio, Default.isForceAudio());
		this.setValue(parameters, TWordWithPicture, _wordWithPicture, Default.isWordWithPicture());
		this.setValue(parameters, TWordWithVideo, _wordWithVideo, Default.isWordWithVideo());
		this.setValue(parameters, TReduceIfLarge, _reduceIfLarge, Default.isReduceIfLarge());
		// _mediaOptions is read directly from Default because the class has no int getter for it.
		this.setValue(parameters, TMediaOptions, _mediaOptions, Default._mediaOptions);
		// Needs both colors and the mode to be set; an instance built with the no-argument
		// constructor and never initialized has nulls here.
		parameters.put(TBackColor, _backColor.getParameters(nestedScores, compatibility));
		parameters.put(TBackMediaColor, _backMediaColor.getParameters(nestedScores, compatibility));
		parameters.put("Mode", _mode.getParameters(nestedScores, compatibility));
		return ParametersParser.generateString(getProtocol(), parameters, scores);
	}

	/**
	 * Under FULL compatibility it also writes the legacy PicWord key as the AND of the two word
	 * flags. For example, picture true and video false gives false. initialize reads that key back
	 * into both flags.
	 */
	@Override
	protected void provideCompatibility(Map<String, String> parameters, int scores, ECompatibility compatibility)
	{
		super.provideCompatibility(parameters, scores, compatibility);   // изменения будут ниже
		if (compatibility == ECompatibility.FULL)
		{
			this.setValue(parameters, TPictureWithWord, isWordWithPicture() && isWordWithVideo(), false);
		}
	}

	/**
	 * The string's version is recorded before it is checked. A string newer than protocol 1
	 * therefore sets the version but leaves every field as it was. A version lower than 1 passes
	 * the check yet matches no branch, so its fields are left as they were too.
	 */
	@Override
	protected void initialize(String parametersString)
	{
		int protocol = getParser().getParametersVersion(parametersString);
		setVersion(protocol);
		if (getProtocol() < protocol)
			return;
		Map<String, String> parameters = this.getParser().parseParameters(parametersString);
		if (protocol == 1)
		{
			// Each scalar falls back to Default's value when its key is missing.
			_slidesCount = this.readValue(parameters, TSlidesCount, Default.getSlidesCount(), Integer.class).intValue();
			_wordsOrder = this.readValue(parameters, TWordsOrder, Default.getWordsOrder(), EWordsOrder.class);
			_isRotateMedia = this.readValue(parameters, TRotateMedia, Default.isRotateMedia(), Boolean.class).booleanValue();
			_categoryFlags = this.readValue(parameters, TCategoryFlags, Default.getCategoryFlags(), Integer.class).intValue();
			_isForceAudio = this.readValue(parameters, TForceAudio, Default.isForceAudio(), Boolean.class).booleanValue();
			_reduceIfLarge = this.readValue(parameters, TReduceIfLarge, Default.isReduceIfLarge(), Boolean.class).booleanValue();
			_wordWithPicture = this.readValue(parameters, TWordWithPicture, Default.isWordWithPicture(), Boolean.class).booleanValue();
			_wordWithVideo = this.readValue(parameters, TWordWithVideo, Default.isWordWithVideo(), Boolean.class).booleanValue();
			_mediaOptions = this.readValue(parameters, TMediaOptions, Default._mediaOptions, Integer.class).intValue();
			// PicWord is applied after WordPic and WordVid, so when it is present it wins and
			// gives both flags the same value.
			if (parameters.containsKey(TPictureWithWord))
			{
				_wordWithPicture = _wordWithVideo = this.readValue(parameters, TPictureWithWord, Boolean.TRUE, Boolean.class).booleanValue();
			}
			// _reduceIfLarge always ends up true after parsing, whatever the string holds.
			if (!_reduceIfLarge)
			{
				this.setIsReduceIfLarge(true);
			}
			// A missing background color keeps its current object. A missing media background is
			// rebuilt from Default's color and type instead.
			if (parameters.containsKey(TBackColor))
			{
				_backColor = ParametersColor.create(getNotifier(), parameters.get(TBackColor));
			}
			if (parameters.containsKey(TBackMediaColor))
			{
				_backMediaColor = ParametersColor.create(getNotifier(), parameters.get(TBackMediaColor));
			}
			else
			{
				_backMediaColor = ParametersColor.create(getNotifier(), Default.getBackMediaColor().getColor(), Default.getBackMediaColor().getColorType());
			}
			// The mode is replaced only when its key is present; otherwise the current mode object
			// stays.
			if (parameters.containsKey("Mode"))
			{
				_mode = ParametersPlayMode.create(getNotifier(), parameters.get("Mode"));
			}
		}
	}

	@Override
	protected void initializeDefault()
	{
		// Fills this instance from Default without notifying listeners.
		copy(Default, false);
	}

	/**
	 * Copies every field and then notifies listeners once.
	 */
	void copy(IParametersPlayback value)
	{
		this.copy(value, true);
	}

	/**
	 * Returns with nothing changed unless value is a ParametersPlayback, because the category
	 * flags and media options are read from its own members. Colors are rebuilt from value's color
	 * and type with this instance's notifier. The mode is a new object made from the notifier
	 * alone and is not read from value. When notify is true, listeners are called once, after
	 * every field is set.
	 */
	void copy(IParametersPlayback value, boolean notify)
	{
		if (!(value instanceof ParametersPlayback))
			return;
		_slidesCount = value.getSlidesCount();
		_wordsOrder = value.getWordsOrder();
		_isRotateMedia = value.isRotateMedia();
		_categoryFlags = ((ParametersPlayback) value).getCategoryFlags();
		_isForceAudio = value.isForceAudio();
		_wordWithPicture = value.isWordWithPicture();
		_wordWithVideo = value.isWordWithVideo();
		_reduceIfLarge = value.isReduceIfLarge();
		_mediaOptions = ((ParametersPlayback) value)._mediaOptions;
		_backColor = ParametersColor.create(getNotifier(), value.getBackColor().getColor(), value.getBackColor().getColorType());
		_backMediaColor = ParametersColor.create(getNotifier(), value.getBackMediaColor().getColor(), value.getBackMediaColor().getColorType());
		_mode = ParametersPlayMode.create(getNotifier());
		if (notify)
			this.notifyListeners();
	}

	/**
	 * True only when every bit of the mask is set. For example, mask 0b0110 against flags 0b0100
	 * gives 0b0100, which is not equal to the mask, so false.
	 */
	private boolean isFlagExists(EElementCategoryFlags flag)
	{
		return ((_categoryFlags & flag.flag) == flag.flag);
	}

	/**
	 * Because && binds tighter than ||, the first test returns early when the flag is already in
	 * the requested state. Otherwise the mask is OR-ed in or cleared with AND-NOT; for example,
	 * clearing mask 0b0100 from flags 0b0101 leaves 0b0001.
	 */
	private void setFlag(EElementCategoryFlags flag, boolean exists)
	{
		if (exists && ((_categoryFlags & flag.flag) == flag.flag) || (!exists && (_categoryFlags & flag.flag) != flag.flag))
			return;
		if (exists)
		{
			_categoryFlags |= flag.flag;
		}
		else
		{
			_categoryFlags &= ~flag.flag;
		}
	}

	/**
	 * Same mask test and update as the category overloads, applied to _mediaOptions.
	 */
	private boolean isFlagExists(EMediaOptions flag)
	{
		return ((_mediaOptions & flag.flag) == flag.flag);
	}

	private void setFlag(EMediaOptions flag, boolean exists)
	{
		if (exists && ((_mediaOptions & flag.flag) == flag.flag) || (!exists && (_mediaOptions & flag.flag) != flag.flag))
			return;
		if (exists)
		{
			_mediaOptions |= flag.flag;
		}
		else
		{
			_mediaOptions &= ~flag.flag;
		}
	}

	/**
	 * Works through the setters, so of the mask bits only the four allow flags and KEEP_VOICE are
	 * copied; any other bits in _categoryFlags and _mediaOptions keep their values. The mode and
	 * both colors are copied into the objects this instance already holds, not replaced.
	 */
	@Override
	public void copyFrom(IParametersPlayback playback)
	{
		this.getPlayMode().copyFrom(playback.getPlayMode());
		this.setSlidesCount(playback.getSlidesCount());
		this.setWordsOrder(playback.getWordsOrder());
		this.setIsRotateMedia(playback.isRotateMedia());
		this.setIsAllowAudio(playback.isAllowAudio());
		this.setIsAllowPictureAudio(playback.isAllowPictureAudio());
		this.setIsAllowVideo(playback.isAllowVideo());
		this.setIsAllowPicture(playback.isAllowPicture());
		this.getBackColor().copyFrom(playback.getBackColor());
		this.getBackMediaColor().copyFrom(playback.getBackMediaColor());
		this.setIsWordWithPicture(playback.isWordWithPicture());
		this.setIsWordWithVideo(playback.isWordWithVideo());
		this.setIsReduceIfLarge(playback.isReduceIfLarge());
		this.setIsForceAudio(playback.isForceAudio());
		this.setIsKeepVoice(playback.isKeepVoice());
	}

	/**
	 * Checks the same settings that copyFrom copies, with the colors compared by their own
	 * isEquals.
	 */
	@Override
	public boolean isEquals(IParametersPlayback playback)
	{
		// The mode strings are compared by content, so two equal strings held in different
		// instances compare as equal.
		return
				Objects.equals(this.getPlayMode().getModeString(), playback.getPlayMode().getModeString()) &&
						this.getSlidesCount() == playback.getSlidesCount() &&
						this.getWordsOrder() == playback.getWordsOrder() &&
						this.isRotateMedia() == playback.isRotateMedia() &&
						this.isAllowAudio() == playback.isAllowAudio() &&
						this.isAllowPictureAudio() == playback.isAllowPictureAudio() &&
						this.isAllowVideo() == playback.isAllowVideo() &&
						this.isAllowPicture() == playback.isAllowPicture() &&
						this.getBackColor().isEquals(playback.getBackColor()) &&
						this.getBackMediaColor().isEquals(playback.getBackMediaColor()) &&
						this.isWordWithPicture() == playback.isWordWithPicture() &&
						this.isWordWithVideo() == playback.isWordWithVideo() &&
						this.isReduceIfLarge() == playback.isReduceIfLarge() &&
						this.isForceAudio() == playback.isForceAudio() &&
						this.isKeepVoice() == playback.isKeepVoice();
	}

	/**
	 * Builds an instance from a parameters string by passing a fresh object and the notifier to
	 * build.
	 */
	public static ParametersPlayback create(INotifier notifier, String parametersString)
	{
		return build(new ParametersPlayback(), notifier, parametersString);
	}

	/**
	 * 1 is the only version initialize parses; a string with a higher version is not read.
	 */
	@Override
	public int getProtocol()
	{
		return 1;
	}
}
