package com.taldatec.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.taldatec.common.network.NetworkManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonLibTest {

    @Test
    public void connectivityBroadcastReachesNetworkManagerListeners() throws Exception {
        // The singleton may hold an earlier test's application.
        java.lang.reflect.Field instance = NetworkManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        CommonLib.init(app);
        NetworkManager manager = NetworkManager.getInstance(app);
        final List<String> events = new ArrayList<>();
        manager.addListener(new NetworkManager.NetworkListener() {
            @Override public void onNetworkConnected(int newType) { events.add("connected"); }
            @Override public void onNetworkDisconnected(int oldType) { events.add("disconnected"); }
            @Override public void onNetworkSwitched(int oldType, int newType) { events.add("switched"); }
        });

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(manager.isNetworkConnected());
        assertEquals("[disconnected]", events.toString());
    }
}
