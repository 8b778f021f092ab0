/*
 * Explicit intent that opens ActivityPlayback with the "ShowPlayback" action, carrying a tab tag,
 * a folder id and a preset id.
 */
package com.zallerex.littlereader.intents;

import android.content.Intent;

import com.zallerex.littlereader.ui.activities.ActivityPlayback;

public class IntentPlayback extends AdvancedIntent {
    public IntentPlayback() {
        super();
    }

    public IntentPlayback(Intent intent) {
        super(intent);
    }

    /**
     * A constant String, so getAction already returns it while the base constructor runs.
     */
    private final String Action = "ShowPlayback";

    private final String TabTag = "TabTag";
    private final String FolderId = "FolderId";
    private final String PresetId = "PresetId";

    @Override
    protected Class getIntentClass() {
        return ActivityPlayback.class;
    }

    /**
     * These accessors use getRealIntent, which returns the same wrapped object as intent().
     */
    public String getTabTag() {
        return getRealIntent().getStringExtra(TabTag);
    }

    public void setTabTag(String tag) {
        getRealIntent().putExtra(TabTag, tag);
    }

    /**
     * The id getters return -1 when absent; getTabTag returns null.
     */
    public int getFolderId() {
        return getRealIntent().getIntExtra(FolderId, -1);
    }

    public void setFolderId(int folderId) {
        getRealIntent().putExtra(FolderId, folderId);
    }

    public int getPresetId() {
        return getRealIntent().getIntExtra(PresetId, -1);
    }

    public void setPresetId(int presetId) {
        getRealIntent().putExtra(PresetId, presetId);
    }

    @Override
    public String getAction() {
        return Action;
    }
}
