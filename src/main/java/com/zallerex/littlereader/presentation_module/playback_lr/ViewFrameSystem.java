/*
 * Reuses the word-frame view for system frames, reporting its own frame type and restarting the
 * interactive elements after every configuration change.
 */
package com.zallerex.littlereader.presentation_module.playback_lr;

import android.content.Context;
import android.content.res.Configuration;

import com.zallerex.littlereader.presentation_module.common.EFrameType;

public class ViewFrameSystem extends ViewFrameWord {

	public ViewFrameSystem(Context context) {
		super(context);
	}

	@Override
	public EFrameType getFrameType() {
		return EFrameType.EFrameSystem;
	}

	@Override
	public void configChanged(Configuration config) {

		super.configChanged(config);
		restartInteractiveElements();

	}

}
