/*
 * Base AppCompat activity that forwards lifecycle steps and page helpers to a
 * SuperActivityDelegate, calling each handler after the matching super call. The delegate listens
 * for network changes, updates the page view, and then calls back into this activity's network
 * methods and refreshPage. Here those callbacks do nothing, so subclasses override the ones they
 * need.
 */
package com.taldatec.common.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.taldatec.common.release.ReleaseManager;
import com.taldatec.common.ui.page.PageCallback;
import com.taldatec.common.ui.page.PageView;

public abstract class SuperActivity extends AppCompatActivity implements ISuperActivity {

    /**
     * Holds the per-activity state: network registration, page view, refresh flags and pending
     * tasks.
     */
    private SuperDelegate delegate;

    protected SuperActivity() {
        // Built in the constructor, so it exists before any lifecycle call; the delegate checks
        // that this implements ISuperActivity.
        delegate = new SuperActivityDelegate(this);
    }

    @Override
    public FragmentActivity getActivity() {
        return this;
    }

    @Override
    public <T> T findView(int id) {
        return delegate.findView(id);
    }

    @Override
    public void onNetworkSwitched(int oldType,int newType) {
        // The method is not implemented in Activity by default.
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent with the restart action makes the delegate finish and relaunch this
        // activity.
        delegate.handleNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delegate resets pending tasks and creates its Handler and inflater here.
        delegate.handleCreate(savedInstanceState);
    }

    public void setPageView(PageView pageView,View contentView,PageCallback callback) {
        delegate.setPageView(pageView,contentView,callback);
    }

    @Override
    public void setClearSavedState(boolean clearSavedState) {
        delegate.setClearSavedState(clearSavedState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        delegate.handleStart();
    }

    /**
     * Called by the delegate after it has marked the page view as online.
     */
    @Override
    public void onNetworkConnected(int networkType) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after super, so when clearing is enabled the delegate wipes everything super saved,
        // fragment state included.
        delegate.handleSaveState(outState);
    }

    @Override
    public void setPageLoading(boolean loading) {
        delegate.setPageLoading(loading);
    }

    @Override
    protected void onResume() {
        super.onResume();
        delegate.handleResume();
    }

    @Override
    public void onNetworkDisconnected(int networkType) {
    }

    /**
     * Called by the delegate on start when a refresh was left pending by a stop while offline.
     */
    @Override
    public void refreshPage() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        delegate.handlePause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        delegate.handleStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The delegate removes its network listener and releases pending tasks after super.
        delegate.handleDestroy();
    }

    @Override
    public void startLoading() {
        delegate.startLoading();
    }

    @Override
    public void registerForeground() {
        delegate.registerForeground();
    }

    @Override
    public ReleaseManager getPendingTasks() {
        return delegate.getPendingTasks();
    }

}
