/*
 * Explicit intent for ActivityDialog that tells it which kind of content to show, stored as the
 * enum's int value.
 */
package com.zallerex.littlereader.intents;

import android.content.Intent;

import com.zallerex.littlereader.ui.activities.ActivityDialog;

public class IntentDialog extends AdvancedIntent {
    public IntentDialog() {
        super();
    }

    public IntentDialog(Intent intent) {
        super(intent);
    }

    private static final String CONTENT_DIALOG = "content_type";

    public static enum EContentDialog {
        LargeContent(0);

        public final int value;

        EContentDialog(int value) {
            this.value = value;
        }

        /**
         * Scans the constants for a matching value and throws IllegalArgumentException when none
         * matches; for example, 0 gives LargeContent but 3 throws.
         */
        public static EContentDialog fromInt(Integer in) {
            EContentDialog result = null;
            for (EContentDialog suit : EContentDialog.values()) {
                if (suit.value == in) {
                    result = suit;
                    break;
                }
            }

            if (null == result) {
                throw new IllegalArgumentException("EContentDialog - fromInt");
            }

            return result;
        }
    }

    @Override
    protected Class getIntentClass() {
        return ActivityDialog.class;
    }

    @Override
    public String getAction() {
        return null;
    }

    /**
     * A missing extra reads as 0, which is LargeContent; a stored value with no matching constant
     * throws from fromInt.
     */
    public EContentDialog getContentDialog() {
        int type = intent().getIntExtra(CONTENT_DIALOG, EContentDialog.LargeContent.value);
        return EContentDialog.fromInt(type);
    }

    public void setContentDialog(EContentDialog dialog) {
        intent().putExtra(CONTENT_DIALOG, dialog.value);
    }
}
