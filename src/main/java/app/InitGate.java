/*
 * Reports whether the device has an active network that is connected, asking the connectivity
 * service again on each call.
 */
package app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Says whether the network is up, so uploads wait until it is.
 */
public class InitGate {

    public final Context context;

    public InitGate(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one not yet connected, counts as unavailable.
        return info != null && info.isConnected();
    }
}
