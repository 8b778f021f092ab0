/*
 * Base view for one kind of playback. Subclasses provide starting and stopping, frame navigation,
 * preparing for a PlayItem and progress reporting. Any subclass can report to the play form
 * through sendMessageToPlayForm, and clear releases the shared players pool.
 */
package com.zallerex.littlereader.presentation_module.common;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.RelativeLayout;

import com.zallerex.littlereader.help_classes.PlayersPool;
import com.zallerex.littlereader.presentation_module.playback_lr.FrameHolder;
import com.zallerex.littlereader.presentation_module.playback_lr.FrameViewPool;

public abstract class PlayControl extends RelativeLayout
{
	/**
	 * Public and never read or written here, so its meaning is left to subclasses and callers.
	 */
	public boolean _isShowedHint;
	protected int _frameNo;
	/**
	 * Set by hideAnimationOnce; nothing here resets it, so resetting it after use is left to
	 * subclasses.
	 */
	protected boolean _isHideAnimationOnce;
	/**
	 * Never assigned here; clear acts on it only after a subclass has set it.
	 */
	protected PlayersPool _playersPool;
	
	protected FrameViewPool _frameViewPool;
	protected PresentationSettings _settings;
	protected IPlayFormDelegate _playForm;
	protected FrameHolder _frameHolder;
	
	public void setPlayForm(IPlayFormDelegate value) { _playForm = value; }
	
	protected PlayControl(Context context)
	{
		super(context);
	}
	
	protected PlayControl(PresentationSettings settings, Context context)
	{
		super(context);
		_settings = settings;
	}
	
	public abstract void start();
	public abstract void stop();
	
	
	public abstract void repeat();
	public abstract void previous();
	public abstract void next();
	
	public abstract void prepareWithPlayItem(PlayItem item, boolean isNeedAdjust);
	
	public abstract void configChanged(Configuration newConfig);
	
	public abstract void generationFinished();
	public abstract String getKeyType();
	
	public abstract PlayProgressInfo getProgressInfo();
	public int getFrameNo() { return _frameNo; }
	
	
	/**
	 * The base version always allows moving to the next frame; subclasses override it to block
	 * that.
	 */
	public boolean isCanGoNextFrame() {	return true; }
	
	
	public void hideAnimationOnce()
	{
		_isHideAnimationOnce = true;
	}
	
	/**
	 * Stores the reference only; it does not copy the settings or change any state derived from
	 * them.
	 */
	public void initializeFromSettings(PresentationSettings settings)
	{
		if (_settings != settings)
		{
			_settings = settings;
		}
	}
	
	/**
	 * Messages are silently dropped while no delegate is set through setPlayForm.
	 */
	public void sendMessageToPlayForm(PresentationMessageArgs pArgs)
	{
		if (_playForm != null)
		{			
			_playForm.processMessage(pArgs);
		}
	}
	
	public FrameHolder getFrameHolder()
	{
		return _frameHolder;
	}
	
	/**
	 * Empties the players pool and then disposes it, in that order. With no pool set, the call
	 * does nothing.
	 */
	public void clear()
	{	
		if (_playersPool != null)
		{
			_playersPool.clearAll();
			_playersPool.dispose();
		}
	}
}
