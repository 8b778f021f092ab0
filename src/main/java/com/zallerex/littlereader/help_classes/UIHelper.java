package com.zallerex.littlereader.help_classes;

import android.util.TypedValue;
import android.widget.TextView;

/**
 * класс с хелперами для работы с UI
 */
public class UIHelper {
    private UIHelper() {}


    public static void increaseTextSize(TextView textView, float scale){
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * scale);
    }

}
