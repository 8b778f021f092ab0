/*
 * Implicit intent with the action "WordsDetail" that carries a preset's id, preview image and
 * name, plus a parent name, as extras.
 */
package com.zallerex.littlereader.intents;

import android.content.Intent;

public class IntentCategoryDetails extends AdvancedIntent {

    public IntentCategoryDetails() {
        super();
    }

    public IntentCategoryDetails(Intent intent) {
        super(intent);
    }

    /**
     * A final String field with a literal initializer is a compile-time constant, so getAction
     * returns "WordsDetail" even when the base constructor calls it before this object's fields
     * are set.
     */
    private final String Action = "WordsDetail";
    private final String PresetId = "PresetId";
    private final String PresetImagePreview = "PresetImage";
    private final String PresetName = "PresetName";
    private final String ParentName = "ParentName";

    public void setPresetId(int presetId) {
        intent().putExtra(PresetId, presetId);
    }

    /**
     * Returns -1 when no preset id was stored; the string getters return null when their extra is
     * absent.
     */
    public int getPresetId() {
        return intent().getIntExtra(PresetId, -1);
    }

    public void setPresetImagePreview(String presetImagePreview) {
        intent().putExtra(PresetImagePreview, presetImagePreview);
    }

    public String getPresetImagePreview() {
        return intent().getStringExtra(PresetImagePreview);
    }

    public void setPresetName(String name) {
        intent().putExtra(PresetName, name);
    }

    public String getPresetName() {
        return intent().getStringExtra(PresetName);
    }

    public void setParentName(String name) {
        intent().putExtra(ParentName, name);
    }

    public String getParentName() {
        return intent().getStringExtra(ParentName);
    }

    @Override
    public String getAction() {
        return Action;
    }

    @Override
    protected Class getIntentClass() {
        return null;
    }
}
