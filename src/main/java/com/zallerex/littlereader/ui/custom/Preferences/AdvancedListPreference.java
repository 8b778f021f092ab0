/*
 * A ListPreference that, after the base class binds its row, scales the summary text to 80% of the
 * title size and ellipsizes it at the end.
 */
package com.zallerex.littlereader.ui.custom.Preferences;

import android.content.Context;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class AdvancedListPreference extends ListPreference {


    public AdvancedListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvancedListPreference(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        TextView title = (TextView) view.findViewById(android.R.id.title);
        TextView summary = (TextView) view.findViewById(android.R.id.summary);
        // getTextSize is in pixels, hence the COMPLEX_UNIT_PX unit below; a 20 px title yields a
        // 16 px summary.
        float titleSize = title.getTextSize();
        summary.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize * 0.8f);
        summary.setEllipsize(TextUtils.TruncateAt.END);
    }
}
