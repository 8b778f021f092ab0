/*
 * Shows a toast only when the same exact text has not been shown in the last 5000 ms, tracking
 * times in a static map whose entries are never removed.
 */
package com.zallerex.littlereader.help_classes;

import android.widget.Toast;

import java.util.Date;
import java.util.HashMap;

/**
 * Класс для работы с тостами.
 * Необходимо для того, чтобы не показывать несколько одинаковых тостов подряд
 */
public class ToastStoreHelper {

    static HashMap<String, Date> _lastToastDates = new HashMap<>();

    public static void ShowToastWithText(String text, int time){
        boolean needToastNow = false;
        Date lastToast = _lastToastDates.get(text);
        Date nowDate = new Date();
        if(lastToast == null) {
            needToastNow = true;
        }
        else if(nowDate.getTime() - lastToast.getTime() > 5000){
            needToastNow = true;
        }

        if(needToastNow){
            Toast.makeText(ContextHelper.getApplicationContext(), text, time).show();

            _lastToastDates.put(text, nowDate);
        }
    }
}
