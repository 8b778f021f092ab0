/*
 * Hint overlay holding game and non-game versions of the one-finger swipe, two-finger swipe and
 * tap panels. init hides the whole set that does not match the presentation type. From the
 * matching set it shows exactly one swipe panel. The game set always shows its tap hint, while the
 * non-game set shows the tap hint only for one-word presentations.
 */
package com.zallerex.littlereader.presentation_module.playback_lr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.zallerex.littlereader.help_classes.EPresentationSwipeType;
import com.zallerex.littlereader.presentation_module.PresentationInfo;
import com.zallerex.littlereaderandroid.R;

public class ViewHintsLR extends RelativeLayout {

	/**
	 * Public and static, so the value is shared by every instance; this class never reads it.
	 */
	public static int	IntervalForHintMessage	= 3000;

	private View		_pnlOneFinger;
	private View		_pnlOneFingerGame;
	private View		_pnlTwoFingers;
	private View		_pnlTwoFingersGame;
	private View		_pnlTap;
	private View		_pnlTapGame;

	public ViewHintsLR(Context context) {
		super(context);

		LayoutInflater.from(getContext()).inflate(R.layout.layout_hints, this);

		this._pnlOneFinger = findViewById(R.id.pnlOneFinger);
		this._pnlOneFingerGame = findViewById(R.id.pnlOneFingerGame);
		this._pnlTwoFingers = findViewById(R.id.pnlTwoFingers);
		this._pnlTwoFingersGame = findViewById(R.id.pnlTwoFongersGame);
		this._pnlTap = findViewById(R.id.pnlTap);
		this._pnlTapGame = findViewById(R.id.pnlTapGame);
	}

	public void init(PresentationInfo.EType presentationType, EPresentationSwipeType swipeType,
			boolean isOneWord) {

		if (presentationType == PresentationInfo.EType.GAME) {
			this._pnlTap.setVisibility(View.GONE);
			this._pnlOneFinger.setVisibility(View.GONE);
			this._pnlTwoFingers.setVisibility(View.GONE);

			this._pnlTapGame.setVisibility(View.VISIBLE);

			// Any swipe type other than one-finger selects the two-finger panel, in both branches.
			if (swipeType == EPresentationSwipeType.EPresentationSwipeTypeOneFinger) {
				this._pnlOneFingerGame.setVisibility(View.VISIBLE);
				this._pnlTwoFingersGame.setVisibility(View.GONE);
			} else {
				this._pnlTwoFingersGame.setVisibility(View.VISIBLE);
				this._pnlOneFingerGame.setVisibility(View.GONE);
			}
		} else {
			this._pnlTapGame.setVisibility(View.GONE);

			this._pnlOneFingerGame.setVisibility(View.GONE);
			this._pnlTwoFingersGame.setVisibility(View.GONE);

			// The tap hint is tied to isOneWord only outside game mode.
			this._pnlTap.setVisibility(isOneWord ? View.VISIBLE : View.GONE);
			if (swipeType == EPresentationSwipeType.EPresentationSwipeTypeOneFinger) {
				this._pnlOneFinger.setVisibility(View.VISIBLE);
				this._pnlTwoFingers.setVisibility(View.GONE);
			} else {
				this._pnlTwoFingers.setVisibility(View.VISIBLE);
				this._pnlOneFinger.setVisibility(View.GONE);
			}
		}

	}

}
