/*
 * Contract shared by SuperActivity and its delegate: activity, view and fragment-manager access,
 * page view setup with network-status display, saved-state clearing, loading and refresh hooks,
 * and a ReleaseManager for pending tasks, plus the network listener callbacks.
 */
package com.taldatec.common.base;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.taldatec.common.network.NetworkManager;
import com.taldatec.common.release.ReleaseManager;
import com.taldatec.common.ui.page.PageCallback;
import com.taldatec.common.ui.page.PageView;

public interface ISuperActivity extends NetworkManager.NetworkListener {

    public FragmentActivity getActivity();

    public <T> T findView(int id);

    public FragmentManager getSupportFragmentManager();

    public void setPageView(PageView pageView,View contentView,PageCallback callback);

    public void setClearSavedState(boolean clearSavedState);

    public void setPageLoading(boolean loading);

    public void refreshPage();

    public void startLoading();

    public void registerForeground();

    public ReleaseManager getPendingTasks();

}
