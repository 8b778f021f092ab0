/*
 * Chooses the playback control for a presentation key: LR, game and inter-frame keys each get
 * their own panel.
 */
package com.zallerex.littlereader.presentation_module.playback_lr;

import android.content.Context;

import com.zallerex.littlereader.presentation_module.PresentationCommon;
import com.zallerex.littlereader.presentation_module.common.PlayControl;
import com.zallerex.littlereader.presentation_module.common.PlaybackModule;

/**
 * Module contains presentation playback functional
 */
public class PlaybackLR extends PlaybackModule {
	@Override
	public PlayControl newControlByKey(String key, Context context) {
		if (key.equals(PresentationCommon.getKeyTypeLR())) {
			return new PlaybackLRPanel(context);
		} else if (key.equals(PresentationCommon.getKeyTypeGame())) {
			return new PlaybackGamePanel(context);
		} else if (key.equals(PresentationCommon.getKeyTypeInterFrame())) {
			return new PlaybackLRPanelInter(context);
		}
		// Any other key yields null, so callers must handle unsupported keys.
		return null;
	}
}
