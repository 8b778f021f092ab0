/*
 * Forwards every playback getter and setter to the IPreset storage that the parent OverriderPreset
 * returns for that setting's key, then reads the playback section of that storage. Because each
 * call looks its key up again, a single instance can read and write values that live in different
 * presets. copyFrom and isEquals walk the same accessors, so they copy and compare the resolved
 * values. The object itself holds only the parent reference.
 */
package com.zallerex.littlereader.entities.parameters;

import com.zallerex.littlereader.entities.OverriderPreset;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.interfaces.IParametersColor;
import com.zallerex.littlereader.entities.interfaces.IParametersPlayMode;
import com.zallerex.littlereader.entities.interfaces.IParametersPlayback;
import com.zallerex.littlereader.entities.interfaces.IPreset;

import java.util.Objects;

public class OverrideParametersPlayback extends OverrideParametersBase implements IParametersPlayback{
	
	public OverrideParametersPlayback(OverriderPreset parent) {
		super(parent);
	}
	
	/**
	 * Does the same lookup as the inherited getStorage, with IPreset.class written out directly,
	 * and then selects the playback section.
	 */
	private IParametersPlayback getPlayback(String key){
		return getParent().getStorage(IPreset.class, key).getPPlayBack();
	}

	@Override
	public IParametersPlayMode getPlayMode(){
		return getPlayback(OverrideNames.PlayMode).getPlayMode();
	}

	@Override
	public int getSlidesCount() {
		return getPlayback(OverrideNames.SlidesCount).getSlidesCount();
	}
	
	@Override
	public void setSlidesCount(int count) {
		getPlayback(OverrideNames.SlidesCount).setSlidesCount(count);
	}

	@Override
	public Common.EWordsOrder getWordsOrder() {
		return getPlayback(OverrideNames.WordsOrder).getWordsOrder();
	}

	@Override
	public void setWordsOrder(Common.EWordsOrder wordsOrder) {
		getPlayback(OverrideNames.WordsOrder).setWordsOrder(wordsOrder);
	}

	@Override
	public boolean isRotateMedia() {
		return getPlayback(OverrideNames.RotateMedia).isRotateMedia();
	}
	
	@Override
	public void setIsRotateMedia(boolean value) {
		getPlayback(OverrideNames.RotateMedia).setIsRotateMedia(value);
	}

	/**
	 * The AllowAudio constant holds the key text "AllowSound", so this pair reads and writes that
	 * entry.
	 */
	@Override
	public boolean isAllowAudio() {
		return getPlayback(OverrideNames.AllowAudio).isAllowAudio();
	}
	
	@Override
	public void setIsAllowAudio(boolean allow) {
		getPlayback(OverrideNames.AllowAudio).setIsAllowAudio(allow);
	}

	@Override
	public boolean isAllowPictureAudio() {
		return getPlayback(OverrideNames.AllowPictureAudio).isAllowPictureAudio();
	}
	
	@Override
	public void setIsAllowPictureAudio(boolean allow) {
		getPlayback(OverrideNames.AllowPictureAudio).setIsAllowPictureAudio(allow);
	}
	
	@Override
	public void setIsAllowVideo(boolean allow) {
		getPlayback(OverrideNames.AllowVideo).setIsAllowVideo(allow);
	}

	@Override
	public boolean isAllowVideo() {
		return getPlayback(OverrideNames.AllowVideo).isAllowVideo();
	}
	
	@Override
	public void setIsAllowPicture(boolean allow) {
		getPlayback(OverrideNames.AllowPicture).setIsAllowPicture(allow);
	}

	@Override
	public boolean isAllowPicture() {
		return getPlayback(OverrideNames.AllowPicture).isAllowPicture();
	}


	/**
	 * Both colors are returned as objects from their key's storage and, like the play mode, are
	 * changed through those objects rather than through a setter.
	 */
	@Override
	public IParametersColor getBackColor() {
		return getPlayback(OverrideNames.BackColor).getBackColor();
	}
	
	@Override
	public IParametersColor getBackMediaColor() {
		return getPlayback(OverrideNames.BackMediaColor).getBackMediaColor();
	}

	@Override
	public void setIsForceAudio(boolean isForce) {
		getPlayback(OverrideNames.ForceAudio).setIsForceAudio(isForce);
	}

	@Override
	public boolean isForceAudio() {
		return getPlayback(OverrideNames.ForceAudio).isForceAudio();
	}

	@Override
	public boolean isWordWithPicture() {
		return getPlayback(OverrideNames.WordWithPicture).isWordWithPicture();
	}

	@Override
	public void setIsWordWithPicture(boolean withPicture) {
		getPlayback(OverrideNames.WordWithPicture).setIsWordWithPicture(withPicture);
	}

	@Override
	public boolean isWordWithVideo() {
		return getPlayback(OverrideNames.WordWithVideo).isWordWithVideo();
	}

	@Override
	public void setIsWordWithVideo(boolean withVideo) {
		getPlayback(OverrideNames.WordWithVideo).setIsWordWithVideo(withVideo);
	}

	@Override
	public boolean isReduceIfLarge() {
		return getPlayback(OverrideNames.ReduceIfLarge).isReduceIfLarge();
	}

	@Override
	public void setIsReduceIfLarge(boolean reduceIfLarge) {
		getPlayback(OverrideNames.ReduceIfLarge).setIsReduceIfLarge(reduceIfLarge);
	}

	@Override
	public boolean isKeepVoice() {
		return getPlayback(OverrideNames.KeepVoice).isKeepVoice();
	}

	@Override
	public void setIsKeepVoice(boolean allow) {
		getPlayback(OverrideNames.KeepVoice).setIsKeepVoice(allow);
	}

	/**
	 * Copies the play mode and the two colors through copyFrom on the objects their getters
	 * return, and every other field through its setter; each setter resolves its own key's
	 * storage. A null source throws NullPointerException on the first line.
	 */
	@Override
	public void copyFrom(IParametersPlayback source) {
		getPlayMode().copyFrom(source.getPlayMode());
		setSlidesCount(source.getSlidesCount());
		setWordsOrder(source.getWordsOrder());
		setIsRotateMedia(source.isRotateMedia());
		setIsAllowAudio(source.isAllowAudio());
		setIsAllowPictureAudio(source.isAllowPictureAudio());
		setIsAllowVideo(source.isAllowVideo());
		setIsAllowPicture(source.isAllowPicture());
		getBackColor().copyFrom(source.getBackColor());
		getBackMediaColor().copyFrom(source.getBackMediaColor());
		setIsWordWithPicture(source.isWordWithPicture());
		setIsWordWithVideo(source.isWordWithVideo());
		setIsReduceIfLarge(source.isReduceIfLarge());
		setIsForceAudio(source.isForceAudio());
		setIsKeepVoice(source.isKeepVoice());
	}
	
	/**
	 * Stops at the first differing field in the listed order. Enum and boolean fields use ==, the
	 * colors use their own isEquals, and the play mode is judged only by its mode string, so other
	 * play mode state is not compared.
	 */
	@Override
	public boolean isEquals(IParametersPlayback toCompare) {
		// Play mode strings are compared by their text.
		return (Objects.equals(getPlayMode().getModeString(), toCompare.getPlayMode().getModeString()) &&
				getSlidesCount() == toCompare.getSlidesCount() &&
				getWordsOrder() == toCompare.getWordsOrder() &&
				isRotateMedia() == toCompare.isRotateMedia() &&
				isAllowAudio() == toCompare.isAllowAudio() &&
				isAllowPictureAudio() == toCompare.isAllowPictureAudio() &&
				isAllowVideo() == toCompare.isAllowVideo() &&
				isAllowPicture() == toCompare.isAllowPicture() &&
				getBackColor().isEquals(toCompare.getBackColor()) &&
				getBackMediaColor().isEquals(toCompare.getBackMediaColor()) &&
				isWordWithPicture() == toCompare.isWordWithPicture() &&
				isWordWithVideo() == toCompare.isWordWithVideo() &&
				isReduceIfLarge() == toCompare.isReduceIfLarge() &&
				isForceAudio() == toCompare.isForceAudio() &&
				isKeepVoice() == toCompare.isKeepVoice());
	
	}

}
