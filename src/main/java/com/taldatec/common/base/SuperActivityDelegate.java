/*
 * Holds the shared behaviour behind SuperActivity: it registers itself with NetworkManager,
 * updates the page view's availability, and then forwards each network event to the activity
 * through the ISuperActivity cast. Lifecycle handlers track started and resumed flags, can leave a
 * refresh pending across a stop while offline, and can clear saved state. A new intent with the
 * restart action finishes the activity and starts a fresh instance without animation.
 */
package com.taldatec.common.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;

import com.taldatec.common.logging.LogUtil;
import com.taldatec.common.network.NetworkManager;
import com.taldatec.common.release.ReleaseManager;
import com.taldatec.common.ui.page.PageCallback;
import com.taldatec.common.ui.page.PageView;
import com.taldatec.common.util.Preconditions;

public class SuperActivityDelegate implements SuperDelegate {
    private FragmentActivity activity;

    /**
     * Latest intent passed to handleNewIntent.
     */
    private Intent intent;
    private LayoutInflater inflater;
    private Handler handler;
    private boolean registered; // 已注册网络状态监听

    // 保存状态时，清除Fragment保存状态
    private boolean clearSavedState;

    // 页面是获取可见状态
    private boolean started;
    private boolean resumed;

    private PageView pageView;

    /**
     * When true, handleStop records whether the network was down, so the next handleStart calls
     * refreshPage.
     */
    private boolean refreshWhenOnline;
    private boolean pendingRefresh;

    private final ReleaseManager pendingTasks = new ReleaseManager();

    public SuperActivityDelegate(FragmentActivity activity) {
        // The ISuperActivity casts in the callbacks below rely on this check.
        Preconditions.check(activity instanceof ISuperActivity,
                "activity must implement ISuperActivity");
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T findView(int id) {
        return (T) activity.findViewById(id);
    }

    private void showPageLoading(boolean visible) {
        // 页面状态显示
        if (pageView != null) {
            pageView.setNetworkAvailable(visible);
        }
    }

    public void restartActivity() {
        // Finishes this instance and starts a new one of the same class with no transition
        // animation.
        activity.finish();
        Intent intent = new Intent(activity,activity.getClass());
        // This action differs from the one handleNewIntent checks, so the relaunch intent does not
        // match that check.
        intent.setAction("com.taldatec.common.ACTION_ACTIVITY_RESTARTED");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        activity.startActivity(intent);

        activity.overridePendingTransition(0,0);
        LogUtil.logDebugTagged("SuperActivity","restartActivity intent=" + intent);
    }

    @Override
    public void onNetworkSwitched(int oldType,int newType) {
        ((ISuperActivity) activity).onNetworkSwitched(oldType,newType);
    }

    /**
     * The registered flag stays true, so registerForeground will not add the listener again
     * afterwards.
     */
    private void unregisterForeground() {
        if (registered) {
            NetworkManager.getInstance(activity).removeListener(this);
        }
    }

    @Override
    public void handleNewIntent(Intent intent) {
        this.intent = intent;

        // The intent must not be null, since its action is read directly.
        if ("com.taldatec.common.ACTION_RESTART_ACTIVITY".equals(intent.getAction())) { // 重启Activity
            restartActivity();
        }

    }

    @Override
    public void handleCreate(Bundle savedInstanceState) {
        // The Handler is bound to the looper of the thread running onCreate.
        pendingTasks.reset();

        inflater = activity.getLayoutInflater();

        handler = new Handler();
    }

    @Override
    public void setPageView(PageView pageView,View contentView,PageCallback callback) {
        this.pageView = pageView;
        // The callback, not this delegate, receives the page view's events; the delegate itself
        // becomes the network listener.
        this.pageView.attach(contentView,callback);
        // Regist network connection listener
        registerForeground();
    }

    @Override
    public void setClearSavedState(boolean clearSavedState) {
        this.clearSavedState = clearSavedState;
    }

    @Override
    public void handleStart() {
        started = true;
        // A pending refresh is used once and then cleared.
        if (pendingRefresh) {
            pendingRefresh = false;
            ((ISuperActivity) activity).refreshPage();
        }
    }

    @Override
    public void onNetworkConnected(int networkType) {
        showPageLoading(true);

        // Message Listener callback
        ((ISuperActivity) activity).onNetworkConnected(networkType);

    }

    @Override
    public void handleSaveState(Bundle outState) {
        // Clearing after the activity has saved means nothing, fragments included, is restored
        // later.
        if (clearSavedState) {
            // 清除保存的Fragments
            outState.clear();
        }

    }

    @Override
    public void setPageLoading(boolean loading) {
        if (pageView != null) {
            // The loading flag is passed to onLoadFinish, the same call BaseFragment.setPageBusy
            // makes.
            pageView.onLoadFinish(loading);
        }
    }

    @Override
    public void handleResume() {
        resumed = true;
    }

    @Override
    public void onNetworkDisconnected(int networkType) {
        showPageLoading(false);

        // Message Listener callback
        ((ISuperActivity) activity).onNetworkDisconnected(networkType);
    }

    @Override
    public void refreshPage() {
        // Refreshing belongs to the activity; the delegate only calls the activity's refreshPage.
        throw new UnsupportedOperationException();
    }

    @Override
    public void handlePause() {
        resumed = false;
    }

    @Override
    public void handleStop() {
        started = false;
        if (refreshWhenOnline) {
            // Example: offline at stop sets pendingRefresh, so the next start refreshes; online at
            // stop clears any earlier pending refresh.
            pendingRefresh = !NetworkManager.getInstance(activity).isNetworkConnected();
        }
    }

    @Override
    public void handleDestroy() {
        unregisterForeground();

        pendingTasks.release();
    }

    @Override
    public FragmentManager getSupportFragmentManager() {
        return activity.getSupportFragmentManager();
    }

    @Override
    public void startLoading() {
        if (pageView != null) {
            pageView.onLoadStart();
        }
    }

    @Override
    public void registerForeground() {
        // Repeated calls add the listener only once.
        if (!registered) {
            NetworkManager.getInstance(activity).addListener(this);
            registered = true;
        }
    }

    @Override
    public ReleaseManager getPendingTasks() {
        return pendingTasks;
    }

    @Override
    public FragmentActivity getActivity() {
        return activity;
    }
}
