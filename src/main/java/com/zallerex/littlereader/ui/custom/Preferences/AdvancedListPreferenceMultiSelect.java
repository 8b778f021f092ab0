/*
 * Turns the list preference's dialog into a multi-choice list. Its checked states live in one
 * boolean array indexed like the entries and entry values. setSelection stores the caller's list
 * and sets each flag by whether its value is in that list, and the dialog shows and edits those
 * flags. On a positive close the list is refilled with the checked values and handed to the change
 * listener; on any other close the flags are reset from the stored list.
 */
package com.zallerex.littlereader.ui.custom.Preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;

import java.util.List;

public class AdvancedListPreferenceMultiSelect extends AdvancedListPreference {

    private boolean[] mClickedDialogEntryIndices;
    private List<String> _selectValues;

    public AdvancedListPreferenceMultiSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvancedListPreferenceMultiSelect(Context context) {
        this(context, null);
    }

    @Override
    public void setEntries(CharSequence[] entries) {
        super.setEntries(entries);
        // The flag array is reallocated to the new entry count, so any earlier selection is gone
        // until setSelection runs again.
        mClickedDialogEntryIndices = new boolean[entries.length];
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        CharSequence[] entries = getEntries();
        CharSequence[] entryValues = getEntryValues();

        if (entries == null || entryValues == null || entries.length != entryValues.length ) {
            throw new IllegalStateException(
                    "ListPreference requires an entries array and an entryValues array which are both the same length");
        }

        // Passing the array itself makes the dialog open with the current flags checked, and each
        // click writes straight back into it.
        builder.setMultiChoiceItems(entries, mClickedDialogEntryIndices,
                new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface dialog, int which, boolean val) {
                        mClickedDialogEntryIndices[which] = val;
                    }
                });
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        CharSequence[] entryValues = getEntryValues();
        if (positiveResult && entryValues != null) {
            // The stored list is cleared and refilled in place, so the caller that passed it to
            // setSelection sees the new values.
            _selectValues.clear();
            for (int i = 0; i < entryValues.length; i++) {
                if (mClickedDialogEntryIndices[i] == true) {
                    _selectValues.add((String)entryValues[i]);
                }
            }

            callChangeListener(_selectValues);
        }
        else
            setSelection(_selectValues);

    }

    /**
     * Sets each flag to whether its value is in the list.
     */
    public void setSelection(List<String> _selectValues) {
        this._selectValues = _selectValues;
        CharSequence[] entryValues = getEntryValues();

        if (_selectValues != null && entryValues != null) {
            for (int i=0; i<entryValues.length; i++) {
                CharSequence entry = entryValues[i];
                // contains compares the CharSequence entry value against the list's strings, so a
                // flag is set only when an equal value is present.
                mClickedDialogEntryIndices[i] = this._selectValues.contains(entry);
            }
        }
    }

}
