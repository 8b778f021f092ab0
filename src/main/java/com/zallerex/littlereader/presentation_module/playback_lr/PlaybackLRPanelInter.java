/*
 * Minimal play control that shows one ViewFrameIntermediate filling the same white root panel used
 * by the regular panel. showFrame creates and adds that view only on the first call, so after that
 * prepareWithPlayItem, start, next and previous leave it as it is. The frame-holder,
 * media-duration and generation callbacks have empty bodies, repeat and stop do nothing, no
 * players exist, and progress is always count 0, index 1.
 */
package com.zallerex.littlereader.presentation_module.playback_lr;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zallerex.littlereader.help_classes.EFrameChangeType;
import com.zallerex.littlereader.help_classes.PlayersPool;
import com.zallerex.littlereader.media_player.IPlayer;
import com.zallerex.littlereader.presentation_module.PresentationCommon;
import com.zallerex.littlereader.presentation_module.common.FrameBase;
import com.zallerex.littlereader.presentation_module.common.PlayControl;
import com.zallerex.littlereader.presentation_module.common.PlayItem;
import com.zallerex.littlereader.presentation_module.common.PlayProgressInfo;
import com.zallerex.littlereaderandroid.R;

public class PlaybackLRPanelInter extends PlayControl implements IFrameHolderListener, IUIFrameViewListener {

    private final ViewGroup _rootPanel;
    private ViewFrameIntermediate _activeFrame;

    /**
     * Protected, so instances are created only from this package or from subclasses.
     */
    protected PlaybackLRPanelInter(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_playbacklrpanel, this);
        _rootPanel = (ViewGroup) findViewById(R.id.pnlRoot_PlaybackLrPanel);
        _rootPanel.setBackgroundColor(Color.WHITE);
    }

    /**
     * Creates the frame view once; later calls find it non-null and return, so this method never
     * replaces or removes the view.
     */
    private void showFrame() {
        if(_activeFrame == null) {
            _activeFrame = new ViewFrameIntermediate(getContext());
            RelativeLayout.LayoutParams paramsForFrame = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            paramsForFrame.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            paramsForFrame.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            _rootPanel.addView(_activeFrame, paramsForFrame);
        }
    }

    @Override
    public void frameDiscoveredMediaDuration(FrameViewBase frameView, int duration) {
    }

    @Override
    public void configChanged(Configuration config) {
        // Does nothing if called before any showFrame call, because _activeFrame is still null at that
        // point.
        if(_activeFrame != null) {
            // Resets the view to fill its parent; unlike the regular panel, no alignment rules are
            // added here.
            _activeFrame.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void frameHolderFrameChanged(FrameHolder frameHolder, FrameBase frame, EFrameChangeType changeFrameType) {
    }


    @Override
    public void frameHolderNeedPreviousFromFirst(FrameHolder frameHolder) {
    }

    @Override
    public void frameHolderNavigationCompleted(FrameHolder frameHolder) {
    }

    @Override
    public void generationFinished() {
    }

    @Override
    public void prepareWithPlayItem(PlayItem item, boolean backward) {
        showFrame();
    }

    @Override
    public void start() {
        showFrame();
    }

    @Override
    public void next() {
        showFrame();
    }

    @Override
    public void previous() {
        showFrame();
    }

    @Override
    public void repeat() {
    }

    @Override
    public void stop() {
    }

    @Override
    public PlayProgressInfo getProgressInfo() {
        // Fixed values, count 0 and index 1, because this panel keeps no frame list.
        return new PlayProgressInfo(0, 1);
    }

    /**
     * No media players exist here, so both lookups return null.
     */
    @Override
    public IPlayer getPlayer(String url, boolean isPrefetch) {
        return null;
    }

    @Override
    public PlayersPool.PlayerItem getPlayerItem(String key, boolean autoCreate) {
        return null;
    }

    @Override
    public String getKeyType() {
        return PresentationCommon.getKeyTypeInterFrame();
    }

}
