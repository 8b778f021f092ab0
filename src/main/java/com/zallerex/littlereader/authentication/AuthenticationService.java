/*
 * Exposes the authenticator to the system by returning a new AccountAuthenticator binder on each
 * bind.
 */
package com.zallerex.littlereader.authentication;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticationService extends Service
{

    @Override
    public IBinder onBind(Intent intent)
    {
        return new AccountAuthenticator(this).getIBinder();
    }
}
