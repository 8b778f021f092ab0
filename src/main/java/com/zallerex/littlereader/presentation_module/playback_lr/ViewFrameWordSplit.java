/*
 * Plays a word frame whose text and audio are cut into matching parts. updateUIText records how
 * many parts the text view produced. startInteractiveElements then decides whether the audio has
 * more splits than there are text parts. If so, it builds _arrayOfRanges as (start, length) pairs
 * and plays them one after another on a Timer, with each step pausing the player and starting the
 * next range on the text view's thread. Otherwise it falls back to word-frame behaviour. Taps on a
 * text part replay that part while the player is not running. stopInteractiveElements sets
 * _isStopForce under the object lock, which ends the chain.
 */
package com.zallerex.littlereader.presentation_module.playback_lr;

import android.content.Context;
import android.util.Pair;

import com.zallerex.littlereader.media_player.EPlayerState;
import com.zallerex.littlereader.media_player.IPlayer;
import com.zallerex.littlereader.presentation_module.common.EFrameType;
import com.zallerex.littlereader.presentation_module.common.PresentationTextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ViewFrameWordSplit extends ViewFrameWord {

	private boolean						_realSplited;
	private ArrayList<Pair<Integer, Integer>>	_arrayOfRanges;
	private int							_allTime;

	private int							_textSplitCount;
	private boolean						_textWasSplited;

	/**
	 * Gap in milliseconds added after each part when the total frame duration is computed.
	 */
	private final int					kSplitAudioWaitTime	= 500;

	private Timer						_tmr;
	private int							_currentSplit;
	private boolean						_isStopForce;

	public ViewFrameWordSplit(Context context) {
		super(context);

		this._textView.setTapSplitListener(new PresentationTextView.ITapSplitLitener() {

			@Override
			public void tapedSplitPart(int split) {
				tapedOnSplit(split);

			}
		});

		this._tmr = new Timer();
	}

	@Override
	public void updateUIText(PresentationTextView textview) {

		this._textWasSplited = true;
		this._textSplitCount = 0;

		this._realSplited = false;
		this._allTime = 0;
		this._currentSplit = 0;

		super.updateUIText(textview);

		this._textSplitCount = this._textView.getSplitCount();
		// A count of zero means the text view made no parts, which disables split playback in
		// startInteractiveElements.
		this._textWasSplited = this._textSplitCount != 0;

	}

	@Override
	public void receivedIsReadyStatusAtPlayerTime(int pointer) {
		if (this._realSplited) {
			ArrayList<Pair<Integer, Integer>> splits_ = ((FrameWordSplit) this._frame)
					.getSplits();
			// The full range is counted twice because it plays first and last. For example, with
			// _allTime 3000 and text parts of 1000 and 1500 ms: (3000+500)*2 = 7000, plus 1500 and
			// 2000, gives 10500.
			int time_ = (this._allTime + this.kSplitAudioWaitTime) * 2;
			for (int idx = 0; idx < this._textSplitCount; idx++) {
				Pair<Integer, Integer> p = splits_.get(idx);
				time_ += p.second - p.first + this.kSplitAudioWaitTime;
			}
			processLogicWithMediaDuration(time_);
		} else
			super.receivedIsReadyStatusAtPlayerTime(pointer);
	}

	public void prepareInteractiveElements() {

		if (this._realSplited) {

			FrameWordSplit f = (FrameWordSplit) this._frame;
			ArrayList<Pair<Integer, Integer>> splits = f.getSplits();

			this._allTime = 0;

			// _allTime sums the audio splits past the text parts. With splits (0,1000),
			// (1000,2500), (2500,5500) and two text parts, it is 3000.
			for (int idx = this._textSplitCount; idx < splits.size(); idx++) {
				Pair<Integer, Integer> p = splits.get(idx);
				this._allTime += p.second - p.first;
			}

			ArrayList<Pair<Integer, Integer>> arrayOfRanges = new ArrayList<Pair<Integer, Integer>>();

			for (int i = 0; i < this._textSplitCount; i++) {
				Pair<Integer, Integer> p = ((FrameWordSplit) this._frame)
						.getSplits().get(i);
				Pair<Integer, Integer> r = new Pair<Integer, Integer>(p.first,
						p.second - p.first);
				arrayOfRanges.add(r);
			}

			Pair<Integer, Integer> p = ((FrameWordSplit) this._frame)
					.getSplits().get(this._textSplitCount);
			Pair<Integer, Integer> r = new Pair<Integer, Integer>(p.first,
					this._allTime);

			arrayOfRanges.add(0, r);
			arrayOfRanges.add(r);
		} else {
			// Without real splitting, the pointer is driven by the player's whole duration.
			int playerDuration = getMediaPlayerDuration();
			discoveredAudioDuration(playerDuration);
		}
	}

	@Override
	public void stopInteractiveElements() {

		super.stopInteractiveElements();
		synchronized (this) {
			if (this._tmr != null) {
				this._tmr.cancel();
				this._isStopForce = true;
			}
		}

		// Taps stay blocked after stopping; only the final range in playRange allows them again.
		this._textView.disallowTouch();
	}

	@Override
	public void startInteractiveElements() {
		synchronized (this) {
			this._textView.disallowTouch();

			FrameWordSplit f = (FrameWordSplit) this._frame;
			// Split mode requires split text, split audio, and at least one audio split beyond the
			// text parts, so that index _textSplitCount exists.
			this._realSplited = this._textWasSplited
					&& f.isAudioSplited()
					&& f.getSplits().size() > this._textSplitCount;
			if (this._realSplited) {

				prepareInteractiveElements();

				this._arrayOfRanges = new ArrayList<Pair<Integer, Integer>>();
				for (int i = 0; i < this._textSplitCount; i++) {
					Pair<Integer, Integer> p = f.getSplits().get(i);
					Pair<Integer, Integer> r = new Pair<Integer, Integer>(
							p.first, p.second - p.first);
					this._arrayOfRanges.add(r);
				}

				Pair<Integer, Integer> p = f.getSplits().get(
						this._textSplitCount);
				Pair<Integer, Integer> r = new Pair<Integer, Integer>(p.first,
						this._allTime);
				// The same full range sits at index 0 and at the end, with the text parts between
				// them. With the example splits this gives [(2500,3000), (0,1000), (1000,1500),
				// (2500,3000)].
				this._arrayOfRanges.add(0, r);
				this._arrayOfRanges.add(r);
				this._isStopForce = false;

				startPlaySplit(0);

				// With an empty sound id, the duration logic runs at once with -1.
				if (this._soundId.isEmpty())
					processLogicWithMediaDuration(-1);
			} else {
				super.startInteractiveElements();
			}
		}
	}

	/**
	 * Each step seeks to the range start, updates the pointer through playRange, plays, and
	 * schedules a pause after the range length. The pause step then starts the next index or,
	 * after the last range, reports a duration of 0.
	 */
	private void startPlaySplit(final int currentSplit) {
		synchronized (this) {
			if (this._isStopForce)
				return;

			Pair<Integer, Integer> p = this._arrayOfRanges.get(currentSplit);
			final IPlayer player = this._listener.getPlayer(this._soundId,
					false);

			player.cmdPosition(p.first);
			playRange(currentSplit);
			player.cmdPlay();

			// Each step replaces _tmr, so stop and restart cancel only the step that is pending.
			this._tmr = new Timer();
			this._tmr.schedule(new TimerTask() {

				@Override
				public void run() {
					_textView.post(new Runnable() {

						@Override
						public void run() {
							player.cmdPause();
							if (_arrayOfRanges.size() > currentSplit + 1)
								startPlaySplit(currentSplit + 1);
							else
								invokeDiscoveredMediaDuration(0);
						}
					});

				}
			}, p.second);
		}
	}

	@Override
	public void restartInteractiveElements() {

		synchronized (this) {
			// Cancels the pending step and pauses the player before split playback is rebuilt from
			// the beginning.
			if (this._tmr != null)
				this._tmr.cancel();

			IPlayer player = this._listener.getPlayer(this._soundId, false);
			if (player != null)
				player.cmdPause();
			startInteractiveElements();
		}

	}

	public void tapedOnSplit(int index) {
		// Index 0 of _arrayOfRanges is the leading full range, so text part k maps to range k+1.
		// Taps are ignored while the player is in the Started state.
		int i = index + 1;
		final IPlayer player = this._listener.getPlayer(this._soundId, false);

		if (player.getState() == EPlayerState.Started)

			return;

		Pair<Integer, Integer> p = this._arrayOfRanges.get(i);
		player.cmdPosition(p.first);
		playRange(i);
		player.cmdPlay();

		// This timer is not stored in _tmr, so stopInteractiveElements does not cancel it.
		new Timer().schedule(new TimerTask() {

			@Override
			public void run() {
				player.cmdPause();
			}
		}, p.second);
	}

	/**
	 * 
	 * @param i
	 *            index
	 * @return forceStop
	 */
	public boolean playRange(int i) {
		// Index 0 runs the full pointer over _allTime. An index past the text parts is the closing
		// range: it runs the finish pointer, reports _allTime, allows taps and returns true. Any
		// other index runs the split pointer for part i-1 over its length.
		if (i == 0) {
			this._textView.startPlayPointer(this._allTime);
		} else if (i > this._textSplitCount) {
			this._textView.startPlayFinishPointer(this._allTime);
			invokeDiscoveredMediaDuration(this._allTime);
			this._textView.allowTouch();
			return true;
		} else {
			Pair<Integer, Integer> p = this._arrayOfRanges.get(i);
			this._textView.startPlaySplitPointer(p.second, i - 1);
		}
		return false;
	}

	@Override
	public void discoveredAudioDuration(int duration) {
		// In split mode the pointer always spans _allTime, whatever duration is reported.
		if (this._realSplited)
			this._textView.startPlayPointer(this._allTime);
		else
			super.discoveredAudioDuration(duration);
	}

	@Override
	public EFrameType getFrameType() {
		return EFrameType.EFrameWordSplit;
	}
}
