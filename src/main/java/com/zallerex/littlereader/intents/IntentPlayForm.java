/*
 * Implicit intent with the action "LRPresentataionAction" (receivers must match this exact
 * spelling) carrying what a presentation run needs: a preset list, a UUID, play mode, game id and
 * a Messenger for replies. setPresetInfo stores the presets as two parallel int arrays, ids and
 * flags, which getPresetInfo zips back together by index.
 */
package com.zallerex.littlereader.intents;

import android.content.Intent;
import android.os.Messenger;

import com.zallerex.littlereader.presentation_module.PresentationInfo;
import com.zallerex.littlereader.presentation_module.PresetInfo;

import java.util.ArrayList;
import java.util.List;

public class IntentPlayForm extends AdvancedIntent {
    public IntentPlayForm() {
        super();
    }

    public IntentPlayForm(Intent intent) {
        super(intent);
    }

    private final String PresentationIds = "PresentationIds";
    private final String PresetFlags = "PresetFlags";
    private final String PlayMode = "PlayMode";
    private final String PresentationUUID = "PresentationUUID";
    private final String PresentationGameId = "PresentationGameId";
    private final String Messenger = "Messenger";

    /**
     * Example: ids [4, 7] with flags [1, 0] give PresetInfo(4, 1) then PresetInfo(7, 0). Any
     * exception, such as a missing array or a flags array shorter than ids, discards the whole
     * result and returns an empty list.
     */
    public List<PresetInfo> getPresetInfo() {
        try {
            int[] ids = intent().getIntArrayExtra(PresentationIds);
            int[] flags = intent().getIntArrayExtra(PresetFlags);
            List<PresetInfo> results = new ArrayList<>(ids.length);
            for (int index = 0; index < ids.length; index++) {
                results.add(new PresetInfo(ids[index], flags[index]));
            }
            return results;
        } catch (Exception ex) {
            return new ArrayList<PresetInfo>();
        }
    }

    public void setPresetInfo(List<PresetInfo> presetInfo) {
        // Both arrays take the list's size, so index i in each belongs to the same preset; an
        // empty list stores two empty arrays.
        int[] ids = new int[presetInfo.size()];
        int[] flags = new int[presetInfo.size()];
        for (int index = 0; index < ids.length; index++) {
            PresetInfo info = presetInfo.get(index);
            ids[index] = info.getId();
            flags[index] = info.getFlags();
        }

        intent().putExtra(PresentationIds, ids);
        intent().putExtra(PresetFlags, flags);
    }

    public void setPresentationUUID(String uuid) {
        intent().putExtra(PresentationUUID, uuid);
    }

    public String getPresentationUUID() {
        return intent().getStringExtra(PresentationUUID);
    }

    public void setPlayMode(PresentationInfo.EPlayMode playMode) {
        intent().putExtra(PlayMode, playMode.value);
    }

    public PresentationInfo.EPlayMode getPlayMode() {
        return PresentationInfo.EPlayMode.fromInt(intent().getIntExtra(PlayMode, PresentationInfo.EPlayMode.DEFAULT.value));
    }

    public void setGameId(int gameId) {
        intent().putExtra(PresentationGameId, gameId);
    }

    /**
     * Returns -1 with no game id stored; getPlayMode falls back to DEFAULT.
     */
    public int getGameId() {
        return intent().getIntExtra(PresentationGameId, -1);
    }

    public void setMessenger(Messenger messenger) {
        intent().putExtra(Messenger, messenger);
    }

    public Messenger getMessenger() {
        return intent().getParcelableExtra(Messenger);
    }

    @Override
    public String getAction() {
        return "LRPresentataionAction";
    }

    @Override
    protected Class getIntentClass() {
        return null;
    }
}
