/*
 * A CheckBoxPreference drawn as a plain button row. After binding, the summary is shrunk to 80% of
 * the title size and ellipsized, and the checkbox's container is removed from the row.
 */
package com.zallerex.littlereader.ui.custom.Preferences;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdvancedPreferenceButton extends CheckBoxPreference {
    public AdvancedPreferenceButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AdvancedPreferenceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvancedPreferenceButton(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        TextView title = (TextView) view.findViewById(android.R.id.title);
        TextView summary = (TextView) view.findViewById(android.R.id.summary);
        float titleSize = title.getTextSize();
        summary.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize * 0.8f);
        summary.setEllipsize(TextUtils.TruncateAt.END);

        // Remove the checkbox container so the preference looks like a button
        View checkBox = view.findViewById(android.R.id.checkbox);
        // The parent container is removed, not just the checkbox. The cast assumes the row view is
        // a ViewGroup, and a row without a checkbox is left unchanged.
        if (checkBox!= null) {
            ((ViewGroup) view).removeView((View) checkBox.getParent());
        }
    }

}
