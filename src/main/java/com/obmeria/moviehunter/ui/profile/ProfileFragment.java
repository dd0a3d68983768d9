/*
 * Profile tab container that shows one of two children in content_fl: LoginProfileFragment when
 * SocialManager reports a login, LogoutFragment otherwise. It registers itself as each child's
 * ProfileStateListener, so onLogin and onLogout swap the child and drop the other one, which is
 * then built fresh next time. onResume repeats the choice when RefreshState asks for it. It also
 * switches HistoryManager to this tab's entry when shown and records entry statistics.
 */
package com.obmeria.moviehunter.ui.profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldatec.common.logging.LogUtil;
import com.taldatec.statistic.StatCore;
import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.common.base.BaseFragment;
import com.obmeria.moviehunter.common.history.HistoryManager;
import com.obmeria.moviehunter.share.SocialManager;

/**
 * 我的视频
 */
public class ProfileFragment extends BaseFragment implements ProfileStateListener {
    private static final String TAG = ProfileFragment.class.getSimpleName();

    private LoginProfileFragment loginFragment;

    private LogoutFragment logoutFragment;

    private SocialManager loginManager;

    private void commitFragment(Fragment fragment) {
        // A null fragment is only logged. replace removes whatever is in content_fl, and commit
        // schedules the transaction rather than running it at once.
        if (fragment == null) {
            LogUtil.logDebugTagged(TAG, "commitFragment error fragment is null");
            return;
        }
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_fl, fragment);
        fragmentTransaction.commit();
    }

    public static BaseFragment newInstance() {
        return new ProfileFragment();
    }

    private void jumpToLoginFragment() {
        LogUtil.logDebugTagged(TAG, "jumpToLoginFragment ===");
        // Reuses the instance while it exists; the listener is set every time because the child
        // clears it in onDestroyView.
        if (loginFragment == null) {
            loginFragment = new LoginProfileFragment();
        }
        loginFragment.setLoginStateListener(this);
        commitFragment(loginFragment);
    }

    private void jumpToLogoutFragment() {
        LogUtil.logDebugTagged(TAG, "jumpToLogoutFragment ===");
        if (logoutFragment == null) {
            logoutFragment = new LogoutFragment();
        }
        logoutFragment.setLoginStateListener(this);
        commitFragment(logoutFragment);
    }

    @Override
    public void onLogin() {
        LogUtil.logDebugTagged(TAG, "onLogin====");
        jumpToLoginFragment();
        // Dropping the other child means the next switch builds a fresh LogoutFragment.
        if (logoutFragment != null) {
            logoutFragment = null;
        }
    }

    @Override
    public void onLogout() {
        LogUtil.logDebugTagged(TAG, "onLogout====");
        jumpToLogoutFragment();
        if (loginFragment != null) {
            loginFragment = null;
        }
    }

    /** Each tab keeps its own history stack. */
    @Override
    public void onPageShow() {
        HistoryManager.getInstance().switchTo(getHistoryEntry());
        HistoryManager.getInstance().tidy();
    }

    @Override
    public void onLazyInit() {
        LogUtil.logDebugTagged(TAG, "onPageInto===");
        HistoryManager.getInstance().switchTo(getHistoryEntry());
        HistoryManager.getInstance().tidy();
        StatCore.onEvent("pf_enter");
        // A child's entry event is counted here only if that child already exists; the children's
        // own onLazyInit send the same events.
        if (SocialManager.isLoggedIn()) {
            if (loginFragment != null) {
                StatCore.onEvent("pf_login_enter");
            }
        } else {
            if (logoutFragment != null) {
                StatCore.onEvent("pf_logout_enter");
            }
        }
    }

    @Override
    public void onLazyRelease() {
    }

    @Override
    protected void initData() {
        loginManager = new SocialManager(getFragmentManager(), getPendingTasks());
    }

    @Override
    protected void setupViews() {
        // Also called from onResume, so a changed login state then shows the other child.
        if (SocialManager.isLoggedIn()) {
            jumpToLoginFragment();
        } else {
            jumpToLogoutFragment();
        }
    }

    @Override
    protected void ensureLazyInit() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        initData();
        setupViews();
        // Category for this tab's history entry.
        getHistoryLabel().setCategory("local://profile");
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops both children so a new view builds fresh ones in setupViews.
        if (loginFragment != null) {
            loginFragment = null;
        }
        if (logoutFragment != null) {
            logoutFragment = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.logDebugTagged(TAG, "onResume===0");
        // Repeats the child choice once when the flag is set, then clears it.
        if (RefreshState.isNeedRefresh()) {
            setupViews();
            RefreshState.setNeedRefresh(false);
        }
    }

}
