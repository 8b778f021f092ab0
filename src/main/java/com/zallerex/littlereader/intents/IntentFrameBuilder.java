/*
 * Explicit intent that starts ServiceFrameBuilder with the "GenerateFrames" action and the inputs
 * for one frame-generation run: preset, profile and game ids, presentation type, play mode and a
 * title flag. Enums travel as their int value and are turned back with each enum's fromInt.
 */
package com.zallerex.littlereader.intents;

import android.content.Intent;

import com.zallerex.littlereader.presentation_module.PresentationInfo;
import com.zallerex.littlereader.presentation_module.playback_lr.ServiceFrameBuilder;

public class IntentFrameBuilder extends AdvancedIntent {
    /**
     * Public and static, so code handling received intents can compare against it, and the base
     * constructor can read it before instance fields are set.
     */
    public static final String Action = "GenerateFrames";

    @Override
    protected Class getIntentClass() {
        return ServiceFrameBuilder.class;
    }

    public IntentFrameBuilder() {
        super();
    }

    public IntentFrameBuilder(Intent intent) {
        super(intent);
    }

    private final String PresetId = "PresetId";
    private final String ProfileId = "ProfileId";
    private final String GameId = "GameId";
    private final String PresentationType = "Type";
    private final String PlayMode = "PlayMode";
    private final String AllowTitle = "Title";

    public void setPresetId(int presetId) {
        intent().putExtra(PresetId, presetId);
    }

    /**
     * Each of the three id getters returns -1 when its extra is absent.
     */
    public int getPresetId() {
        return intent().getIntExtra(PresetId, -1);
    }

    public void setProfileId(int profileId) {
        intent().putExtra(ProfileId, profileId);
    }

    public int getProfileId() {
        return intent().getIntExtra(ProfileId, -1);
    }

    public void setGameId(int gameId) {
        intent().putExtra(GameId, gameId);
    }

    public int getGameId() {
        return intent().getIntExtra(GameId, -1);
    }

    public PresentationInfo.EType getType() {
        // Without a stored type this reads REGULAR's value; likewise getPlayMode falls back to
        // DEFAULT and isAllowTitle to false.
        return PresentationInfo.EType.fromInt(intent().getIntExtra(PresentationType, PresentationInfo.EType.REGULAR.value));
    }

    public void setType(PresentationInfo.EType type) {
        intent().putExtra(PresentationType, type.value);
    }

    public boolean isAllowTitle() {
        return intent().getBooleanExtra(AllowTitle, false);
    }

    public void setAllowTitle(boolean allowTitle) {
        intent().putExtra(AllowTitle, allowTitle);
    }

    public void setPlayMode(PresentationInfo.EPlayMode playMode) {
        intent().putExtra(PlayMode, playMode.value);
    }

    public PresentationInfo.EPlayMode getPlayMode() {
        return PresentationInfo.EPlayMode.fromInt(intent().getIntExtra(PlayMode, PresentationInfo.EPlayMode.DEFAULT.value));
    }

    @Override
    public String getAction() {
        return Action;
    }
}
