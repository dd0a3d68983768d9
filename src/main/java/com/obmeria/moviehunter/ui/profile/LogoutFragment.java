/*
 * Shows the signed-out profile screen: a settings button and Facebook and Twitter login buttons. A
 * login goes through SocialManager with this fragment as its callback. Success is forwarded to the
 * ProfileStateListener, which ProfileFragment uses to swap in LoginProfileFragment, and failure
 * shows a toast. No network data is loaded here.
 */
package com.obmeria.moviehunter.ui.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.github.gorbin.asne.core.listener.OnLoginCompleteListener;
import com.taldatec.common.logging.LogUtil;
import com.taldatec.statistic.StatCore;
import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.common.base.BaseFragment;
import com.obmeria.moviehunter.share.ShareUtils;
import com.obmeria.moviehunter.share.SocialManager;
import com.obmeria.moviehunter.ui.setting.SettingActivity;

/**
 * 未登录我的视频
 */
public class LogoutFragment extends BaseFragment implements View.OnClickListener, OnLoginCompleteListener {
    private static final String TAG = LogoutFragment.class.getSimpleName();

    /**
     * Built in initData from the fragment manager and the pending task set.
     */
    private SocialManager loginManager;

    private ProfileStateListener loginStateListener;

    @Override
    public void onLoginSuccess(int socialNetworkID) {
        LogUtil.logDebugTagged(TAG, "onLoginSuccess socialNetworkID=" + socialNetworkID);
        if (loginStateListener != null) {
            loginStateListener.onLogin();
        }
    }

    @Override
    public void onError(int socialNetworkID, String requestID, String message, Object object) {
        LogUtil.logDebugTagged(TAG, "onError socialNetworkID=" + socialNetworkID);
        Toast.makeText(getActivity(), R.string.login_failed, Toast.LENGTH_SHORT).show();
    }

    public void setLoginStateListener(ProfileStateListener listener) {
        loginStateListener = listener;
    }

    @Override
    public void onLazyInit() {
        // Records the entry event; nothing is loaded.
        StatCore.onEvent("pf_logout_enter");
    }

    /**
     * Runs before setupViews in onCreateView, so loginManager exists before any login
     * button can be clicked.
     */
    @Override
    protected void initData() {
        loginManager = new SocialManager(getFragmentManager(), getPendingTasks());
    }

    @Override
    protected void setupViews() {
        ImageView setting = (ImageView) findView(R.id.setting);
        Button facebook = (Button) findView(R.id.facebook);
        Button twitter = (Button) findView(R.id.twitter);

        setting.setOnClickListener(this);
        facebook.setOnClickListener(this);
        twitter.setOnClickListener(this);
    }

    @Override
    protected void ensureLazyInit() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting:
                // The settings screen is opened through its own helper, and the tap is recorded.
                SettingActivity.start(getContext());
                StatCore.onEvent("st_click");
                break;
            case R.id.facebook:
                // This fragment receives onLoginSuccess or onError for the Facebook login; the
                // click is recorded with the network name.
                loginManager.login(ShareUtils.SHR_FACEBOOK, this, true);
                StatCore.onEventValue("login_click_status", "facebook");
                break;
            case R.id.twitter:
                loginManager.login(ShareUtils.SHR_TWITTER, this, true);
                StatCore.onEventValue("login_click_status", "twitter");
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike LoginProfileFragment, no ensureLazyInit call is made here.
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_profile_logout, container, false);
        initData();
        setupViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // ProfileFragment sets the listener again each time it commits this fragment.
        if (loginStateListener != null) {
            loginStateListener = null;
        }
    }
}
