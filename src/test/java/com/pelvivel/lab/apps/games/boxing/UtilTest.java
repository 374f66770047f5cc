/*
 * Checks how Util.getNetworkState ranks the wifi and mobile network info set through the shared
 * network() helper. Among the states tried, wifi is preferred, connecting counts like connected,
 * and suspended or disconnected count as no network.
 */
package com.pelvivel.lab.apps.games.boxing;

import static com.pelvivel.lab.apps.games.boxing.UnityPlayerNativeActivityTest.network;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    /**
     * The application context, whose ConnectivityManager is the one network() configures.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void networkStatePrefersWifiAndCountsConnecting() {
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
        // Both types connected: wifi wins.
        assertEquals(Util.NETWORN_WIFI, Util.getNetworkState(context));
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTING);
        // With wifi down, a mobile network that is only connecting already counts as mobile.
        assertEquals(Util.NETWORN_MOBILE, Util.getNetworkState(context));
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTING);
        // A connecting wifi counts too, and again wins over the connecting mobile network.
        assertEquals(Util.NETWORN_WIFI, Util.getNetworkState(context));
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.SUSPENDED);
        // Suspended mobile with wifi down reads as no network.
        assertEquals(Util.NETWORN_NONE, Util.getNetworkState(context));
    }
}
