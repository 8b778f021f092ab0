/*
 * A settings entry that edits a time of day in a dialog holding a TimePicker. setTime loads the
 * hour and minute that the picker shows when the dialog opens. On OK, the picked values replace
 * them and are passed to the change listener as an "H:MM" string. The summary line is drawn
 * smaller than the title and cut with an ellipsis.
 */
package com.zallerex.littlereader.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zallerex.littlereader.help_classes.DateTimeHelper;
import com.zallerex.littlereaderandroid.R;

/**
 * Кастомный элемент настроек с выбором времени.
 */
public class AdvancedTimePreference extends DialogPreference {
    /**
     * Kept between dialog openings. Both start at 0, so the picker shows 0:00 until setTime or an
     * OK sets them.
     */
    private int _lastHour = 0;
    private int _lastMinute = 0;
    private TimePicker picker = null;

    public AdvancedTimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setPositiveButtonText(R.string.ok);
        setNegativeButtonText(R.string.cancel);
    }

    @Override
    protected View onCreateDialogView() {
        picker = new TimePicker(getContext());

        return picker;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        // Follows the device's 12/24-hour setting.
        picker.setIs24HourView(DateFormat.is24HourFormat(getContext()));

        picker.setCurrentHour(_lastHour);
        picker.setCurrentMinute(_lastMinute);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            _lastHour = picker.getCurrentHour();
            _lastMinute = picker.getCurrentMinute();

            // The hour is not padded and the minute is padded to two digits: 9 and 5 give "9:05",
            // 14 and 30 give "14:30". The value goes only to the change listener; this class keeps
            // it just in the two fields.
            callChangeListener(String.valueOf(_lastHour) + ":"
                    + ((_lastMinute >= 10) ? String.valueOf(_lastMinute) : "0" + String.valueOf(_lastMinute)));
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        TextView title = (TextView) view.findViewById(android.R.id.title);
        TextView summary = (TextView) view.findViewById(android.R.id.summary);

        // Uses 80% of the title's pixel size, so a 40 px title gives a 32 px summary.
        summary.setTextSize(TypedValue.COMPLEX_UNIT_PX, title.getTextSize() * 0.8f);
        summary.setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The default value from XML is read as a string.
        return a.getString(index);
    }

    public void setTime(String time) {
        _lastHour = DateTimeHelper.getHour(time);
        _lastMinute = DateTimeHelper.getMinute(time);
    }
}
