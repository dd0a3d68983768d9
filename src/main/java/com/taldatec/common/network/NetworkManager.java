/*
 * Process-wide tracker of the active network that turns connectivity broadcasts into connected,
 * disconnected and switched callbacks. State changes only when a caller passes an intent to
 * onConnectivityChanged, which swaps the cached NetworkInfo under lock, recomputes the type code,
 * then compares old and new to pick at most one event. Events are posted to the main looper, so
 * listeners run on the main thread while holding the listeners monitor that addListener and
 * removeListener also take. getNetworkType returns a NetworkUtils type code, whereas callbacks
 * receive ConnectivityManager type constants.
 */
package com.taldatec.common.network;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.taldatec.common.logging.LogUtil;
import com.taldatec.common.util.AppConfig;

import java.util.ArrayList;

public class NetworkManager {

    private static final String TAG = "StoreNetworkManager";
    private static boolean DEBUG = AppConfig.DEBUG;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built manager.
     */
    private static volatile NetworkManager instance;
    /**
     * Guards networkInfo together with the derived type so readers never see one updated without
     * the other.
     */
    private final Object lock = new Object();
    private Handler handler;
    private Context context;
    private volatile NetworkInfo networkInfo;
    private ArrayList<NetworkListener> listeners;
    private volatile int currentNetworkType;
    private volatile String currentNetworkName;

    private NetworkManager(Context context) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
        listeners = new ArrayList<>();
        // Must run before updateNetworkState, which derives the name and code from this field.
        networkInfo = queryNetworkInfo(this.context);
        updateNetworkState();
    }

    public static NetworkManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkManager.class) {
                if (instance == null) {
                    // Only the application context is stored, and contexts passed on later calls
                    // are ignored.
                    instance = new NetworkManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private void notifyConnected(final int networkType) {
        // Posting to the main looper runs listeners on the main thread, after this method has
        // returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    if (DEBUG) {
                        Log.d(TAG, "notifyNetworkConnected networkType=" + networkType);
                    }
                    for (NetworkListener listener : listeners) {
                        listener.onNetworkConnected(networkType);
                    }
                }
            }
        });
    }

    private void notifySwitched(final int oldNetworkType, final int newNetworkType) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    if (DEBUG) {
                        Log.d(TAG, "notifyNetworkSwitched oldNetworkType=" + oldNetworkType + " newNetworkType=" + newNetworkType);
                    }
                    for (NetworkListener listener : listeners) {
                        listener.onNetworkSwitched(oldNetworkType, newNetworkType);
                    }
                }
            }
        });
    }

    private boolean isInfoConnected(NetworkInfo info) {
        return info != null && info.isConnected();
    }

    private static NetworkInfo queryNetworkInfo(Context context) {
        try {
            return context == null ? null : ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        } catch (Throwable e) {
            return null;
        }
    }

    private void notifyDisconnected(final int networkType) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    if (DEBUG) {
                        Log.d(TAG, "notifyNetworkDisconnected networkType=" + networkType);
                    }
                    for (NetworkListener listener : listeners) {
                        listener.onNetworkDisconnected(networkType);
                    }
                }
            }
        });
    }

    /**
     * Mirrors NetworkUtils.getNetworkType but without its TD-SCDMA case, so such a subtype goes
     * through typeNameOf. Example: a connected LTE mobile network gives name LTE and code 2; no
     * active network gives NONETWORK and code 5.
     */
    private void updateNetworkState() {
        NetworkInfo networkInfo = this.networkInfo;
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                currentNetworkName = "WIFI";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                currentNetworkName = NetworkUtils.typeNameOf(networkInfo.getSubtype());
            } else {
                currentNetworkName = "UNKNOWN";
            }
        } else {
            currentNetworkName = "NONETWORK";
        }
        currentNetworkType = NetworkUtils.typeCodeOf(currentNetworkName);
    }

    public void onConnectivityChanged(Intent intent) {
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        NetworkInfo oldInfo;
        NetworkInfo newInfo;

        // Swapping and recomputing under one lock keeps getNetworkType and isNetworkConnected
        // consistent with each other.
        synchronized (lock) {
            oldInfo = networkInfo;
            newInfo = queryNetworkInfo(context);
            networkInfo = newInfo;
            updateNetworkState();
        }
        // Events compare ConnectivityManager types: wifi to mobile fires switched, a change
        // between two mobile subtypes fires nothing, connected to none fires disconnected with the
        // old type, and none to connected fires connected with the new type.
        if (isInfoConnected(oldInfo)) {
            if (isInfoConnected(newInfo)) {
                if (oldInfo.getType() != newInfo.getType()) {
                    notifySwitched(oldInfo.getType(), newInfo.getType());
                }
            } else {
                notifyDisconnected(oldInfo.getType());
            }
        } else if (isInfoConnected(newInfo)) {
            notifyConnected(newInfo.getType());
        }
    }

    public void addListener(NetworkListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                // Duplicates are ignored, so a listener is notified once per event however often
                // it is added.
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }
    }

    public boolean isNetworkConnected() {
        synchronized (lock) {
            return networkInfo != null && networkInfo.isConnected();
        }
    }

    public int getNetworkType() {
        synchronized (lock) {
            LogUtil.logDebugTagged(TAG, "mCurrentNetworkTypeValue=" + currentNetworkType);
            return currentNetworkType;
        }
    }

    public void removeListener(NetworkListener listener) {
        if (listener != null) {
            // Removal relies on equals, matching the contains check in addListener.
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }
    }

    public static interface NetworkListener {
        void onNetworkConnected(int newType);

        void onNetworkDisconnected(int oldType);

        void onNetworkSwitched(int oldType, int newType);
    }
}
