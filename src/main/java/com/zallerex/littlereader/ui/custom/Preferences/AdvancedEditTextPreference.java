/*
 * An EditTextPreference whose bound row shows its summary at 80% of the title's text size and cuts
 * overflowing summary text with a trailing ellipsis.
 */
package com.zallerex.littlereader.ui.custom.Preferences;

import android.content.Context;
import android.preference.EditTextPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class AdvancedEditTextPreference extends EditTextPreference {

    public AdvancedEditTextPreference(Context context, AttributeSet attrs,
                                      int defStyle) {
        super(context, attrs, defStyle);
    }

    public AdvancedEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvancedEditTextPreference(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        TextView title = (TextView) view.findViewById(android.R.id.title);
        TextView summary = (TextView) view.findViewById(android.R.id.summary);
        float titleSize = title.getTextSize();
        // The title size comes back in pixels, so the summary is set in pixels too; a 20 px title
        // gives a 16 px summary.
        summary.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize * 0.8f);
        summary.setEllipsize(TextUtils.TruncateAt.END);
    }
}
