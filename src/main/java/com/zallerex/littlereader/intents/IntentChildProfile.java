/*
 * Explicit intent that opens ActivityChildProfile with no action, passing whether it is in edit
 * mode and which profile to show.
 */
package com.zallerex.littlereader.intents;

import android.content.Intent;

import com.zallerex.littlereader.ui.activities.ActivityChildProfile;

public class IntentChildProfile extends AdvancedIntent {

    public IntentChildProfile() {
        super();
    }

    public IntentChildProfile(Intent intent) {
        super(intent);
    }

    @Override
    protected Class getIntentClass() {
        return ActivityChildProfile.class;
    }

    private final String EditMode = "EditMode";
    private final String ProfileId = "ProfileId";

    /**
     * The Boolean is unboxed into a primitive extra, so it must not be null.
     */
    public void setEditMode(Boolean isEdit) {
        intent().putExtra(EditMode, isEdit);
    }

    /**
     * An absent extra reads as false here and as -1 from getProfileId.
     */
    public boolean isEditMode() {
        return intent().getBooleanExtra(EditMode, false);
    }

    public void setProfileId(int id) {
        intent().putExtra(ProfileId, id);
    }

    public int getProfileId() {
        return intent().getIntExtra(ProfileId, -1);
    }

    @Override
    public String getAction() {
        return null;
    }
}
