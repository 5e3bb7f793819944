/*
 * Reports the active network's transport as one of three int codes, and holds the sync state
 * string that other code reads and writes. The fields are public and not final, so any class can
 * change them.
 */
package com.zenreno.sync;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

/**
 * Connection type and the app-wide Drive sync state ("ready" while no sync runs, "sync" during one).
 */
public class NetworkUtils {
    public static int TYPE_NOT_CONNECTED = 0;
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;

    public static String syncStatus = "ready";

    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, caps is null and the method falls through to TYPE_NOT_CONNECTED.
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        if (caps != null) {
            // Wi-Fi is checked before cellular, so a network that reports both counts as
            // TYPE_WIFI. Ethernet is reported as TYPE_WIFI too.
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                return TYPE_WIFI;
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                return TYPE_MOBILE;
        }
        return TYPE_NOT_CONNECTED;
    }
}
