/*
 * Declares playback options: permissions for audio, picture audio, pictures and video, forced
 * audio, flags for words shown with pictures or video, slide count, media rotation and reduction,
 * word order, play mode, voice keeping and two background colours. Every member except copyFrom
 * and isEquals carries OverrideAttribute with isCompound and isSeparate false and Void as
 * subClass. Each setter uses the same alias as its getter. copyFrom and isEquals take another
 * IParametersPlayback, so implementations copy and compare through this interface rather than a
 * concrete class.
 */
package com.zallerex.littlereader.entities.interfaces;

import com.zallerex.littlereader.entities.helpers.Common;

public interface IParametersPlayback
{
	public abstract void copyFrom( IParametersPlayback value );

	public abstract boolean isEquals( IParametersPlayback value );

	/**
	 * The alias is AllowSound while the methods speak of audio; getter and setter must keep the
	 * same alias to stay paired.
	 */
	@OverrideAttribute( alias = "AllowSound", isCompound = false, isSeparate = false, subClass = Void.class )
	public abstract boolean isAllowAudio();

	@OverrideAttribute( alias = "AllowSound", isCompound = false, isSeparate = false, subClass = Void.class )
	public abstract void setIsAllowAudio( final boolean value );

	@OverrideAttribute( alias = "AllowPicSound", isCompound = false, isSeparate = false, subClass = Void.class )
	public abstract boolean isAllowPictureAudio();

	@OverrideAttribute( alias = "AllowPicSound", isCompound = false, isSeparate = false, subClass = Void.class )
	public abstract void setIsAllowPictureAudio( final boolean value );

	@OverrideAttribute( alias = "AllowPicture", isCompound = false, isSeparate = false, subClass = Void.class )
	public abstract boolean isAllowPicture();

	@OverrideAttribute( alias = "AllowPicture", isCompound = false, isSeparate = false, subClass = Void.class )
	public abstract void setIsAllowPicture( final boolean value );

	@OverrideAttribute( alias = "AllowVideo", isCompound = false, isSeparate = false, subClass = Void.class )
	public abstract boolean isAllowVideo();

	@OverrideAttribute( alias = "AllowVideo", isCompound = false, isSeparate = false, subClass = Void.class )
	public abstract void setIsAllowVideo( final boolean value );

	@OverrideAttribute( alias = "ForceAudio", isCompound = false, isSeparate = false, subClass = Void.class )
	public abstract boolean isForceAudio();

	@OverrideAttribute( alias = "ForceAudio", isCompound = false, isSeparate = false, subClass = Void.class )
	public abstract void setIsForceAudio( final boolean value );

	/**
	 * Both picture-flag methods use WordWithPicture and both video-flag methods use WordWithWideo;
	 * here the two getters come first and their setters follow, instead of alternating.
	 */
	@OverrideAttribute( alias = "WordWithPicture", isCompound = false, isSeparate = false, subClass = Void.class )
	public abstract boolean isWordWithPicture();

	@OverrideAttribute( alias = "WordWithWideo", isCompound = false, isSeparate = false, subClass = Void.class )
	public abstract boolean isWordWithVideo();

	@OverrideAttribute( alias = "WordWithPicture", isCompound = false, isSeparate = false, subClass = Void.class )
	public abstract void setIsWordWithPicture( final boolean value );

	@OverrideAttribute( alias = "WordWithWideo", isCompound = false, isSeparate = false, subClass = Void.class )
	public abstract void setIsWordWithVideo( final boolean value );

	@OverrideAttribute( alias = "SlidesCount", isCompound = false, isSeparate = false, subClass = Void.class )
	public abstract int getSlidesCount();

	@OverrideAttribute( alias = "SlidesCount", isCompound = false, isSeparate = false, subClass = Void.class )
	public abstract void setSlidesCount( final int value );

	@OverrideAttribute( alias = "RotateMedia", isCompound = false, isSeparate = false, subClass = Void.class )
	public abstract boolean isRotateMedia();

	@OverrideAttribute( alias = "RotateMedia", isCompound = false, isSeparate = false, subClass = Void.class )
	public abstract void setIsRotateMedia( final boolean value );

	@OverrideAttribute( alias = "ReduceIfLarge", isCompound = false, isSeparate = false, subClass = Void.class )
	public abstract boolean isReduceIfLarge();

	@OverrideAttribute( alias = "ReduceIfLarge", isCompound = false, isSeparate = false, subClass = Void.class )
	public abstract void setIsReduceIfLarge( final boolean value );

	@OverrideAttribute( alias = "WordsOrder", isCompound = false, isSeparate = false, subClass = Void.class )
	public abstract Common.EWordsOrder getWordsOrder();

	@OverrideAttribute( alias = "WordsOrder", isCompound = false, isSeparate = false, subClass = Void.class )
	public abstract void setWordsOrder( final Common.EWordsOrder value );

	/**
	 * PlayMode, BackColor and BackMediaColor have only annotated getters, with no setter declared.
	 * The returned IParametersPlayMode and IParametersColor expose their own setters and copyFrom.
	 */
	@OverrideAttribute( alias = "PlayMode", isCompound = false, isSeparate = false, subClass = Void.class )
	public abstract IParametersPlayMode getPlayMode();

	@OverrideAttribute( alias = "KeepVoice", isCompound = false, isSeparate = false, subClass = Void.class )
	public abstract boolean isKeepVoice();

	@OverrideAttribute( alias = "KeepVoice", isCompound = false, isSeparate = false, subClass = Void.class )
	public abstract void setIsKeepVoice( final boolean value );

	@OverrideAttribute( alias = "BackColor", isCompound = false, isSeparate = false, subClass = Void.class )
	public abstract IParametersColor getBackColor();

	@OverrideAttribute( alias = "BackMediaColor", isCompound = false, isSeparate = false, subClass = Void.class )
	public abstract IParametersColor getBackMediaColor();
}
