/*
 * A SwitchPreference whose bound row shows the summary at 80% of the title's size and truncates it
 * with an ending ellipsis.
 */
package com.zallerex.littlereader.ui.custom.Preferences;

import android.content.Context;
import android.preference.SwitchPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class AdvancedSwitchPreference extends SwitchPreference {
    public AdvancedSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AdvancedSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvancedSwitchPreference(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        TextView title = (TextView) view.findViewById(android.R.id.title);
        TextView summary = (TextView) view.findViewById(android.R.id.summary);
        // The title size is read in pixels after the base binding and reused in pixel units, so a
        // 25 px title gives a 20 px summary.
        float titleSize = title.getTextSize();
        summary.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize * 0.8f);
        summary.setEllipsize(TextUtils.TruncateAt.END);
    }
}
