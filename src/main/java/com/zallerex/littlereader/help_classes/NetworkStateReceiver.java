/*
 * Once attachReceiver registers it for connectivity broadcasts, this receiver re-checks internet
 * availability on each broadcast that carries extras and passes the result to every registered
 * listener. Listeners sit in a concurrent map under caller-chosen keys, so adding with an existing
 * key replaces the earlier listener.
 */
package com.zallerex.littlereader.help_classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.zallerex.littlereader.utils.My;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NetworkStateReceiver extends BroadcastReceiver {

    /**
     * Интерфейс-слушатель событий о состоянии подключения к сети.
     */
    public interface INetworkStateListener {
        public void networkStateChanged(boolean isConnected);
    }

    /**
     * The concurrent map lets listeners be added or removed while a notification pass iterates
     * over it.
     */
    private Map<String, INetworkStateListener> _listeners = new ConcurrentHashMap<String, INetworkStateListener>();
    private Context _context;

    public NetworkStateReceiver(Context context) {
        _context = context;
    }

    public void attachReceiver() {
        IntentFilter filter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        _context.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without extras are ignored. The connected flag comes from My.Device, not from
        // the intent.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            boolean isConnected = My.Device.isInternetAvailable();
            sendToListeners(isConnected);
        }
    }

    private void sendToListeners(boolean isConnected) {
        for (INetworkStateListener listener : _listeners.values()) {
            if (listener != null)
                listener.networkStateChanged(isConnected);
        }
    }

    public void addListener(String key, INetworkStateListener listener) {
        _listeners.put(key, listener);
    }

    public void removeListener(String key) {
        if (_listeners.containsKey(key))
            _listeners.remove(key);
    }
}
