/*
 * Answers every transaction on its binder, whatever the code or flags, by echoing the first int of
 * the request and then writing the string saved under "openudid" in the private "openudid_prefs"
 * preferences. The preferences are read again on each call, so a newly saved value shows up at
 * once.
 */
package com.zallerex.littlereader.help_classes;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

public class OpenUDID_service extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // The transaction code is never checked, and returning true reports every call as handled.
        return new Binder() {
            @Override
            public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                /*
                 * Echo the request value back and reply with the stored OpenUDID
                 * (null if none has been stored yet).
                 */
                SharedPreferences preferences = OpenUDID_service.this.getSharedPreferences(
                        "openudid_prefs", Context.MODE_PRIVATE);
                reply.writeInt(data.readInt());
                reply.writeString(preferences.getString("openudid", null));
                return true;
            }
        };
    }
}
