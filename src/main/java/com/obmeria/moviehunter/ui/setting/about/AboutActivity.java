/*
 * Shows the settings About screen: a top bar whose back action closes the screen, the app version
 * line, and two text links. Tapping a link goes through onClick to a method that opens
 * WebViewActivity with a fixed page address and a localized title. onCreate inflates the layout,
 * then initViews looks up the views and wires the listeners.
 */
package com.obmeria.moviehunter.ui.setting.about;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taldatec.common.util.NetworkUtils;
import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.common.base.BaseActivity;
import com.obmeria.moviehunter.common.view.widget.TopNavigatorBar;

public class AboutActivity extends BaseActivity implements View.OnClickListener, TopNavigatorBar.NavigatorListener {
    private TopNavigatorBar topBar;

    /**
     * Launches the screen with a plain intent; it needs no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        super.initViews();
        initTopBar();

        TextView versionTxt = (TextView)findView(R.id.about_version);
        // The version name from NetworkUtils is substituted into the about_version format string.
        versionTxt.setText(getString(R.string.about_version, NetworkUtils.getVersionName(this)));

        TextView privacyTxt = (TextView)findView(R.id.about_privacy_policy);
        TextView serviceTxt = (TextView)findView(R.id.about_service);
        // Both links share this activity as listener; onClick tells them apart by view id.
        privacyTxt.setOnClickListener(this);
        serviceTxt.setOnClickListener(this);
    }

    private void initTopBar() {
        topBar = (TopNavigatorBar)findView(R.id.about_top_bar);

        // The back label carries the About title and the right-hand icon is turned off.
        TopNavigatorBar.NavigatorConfig topBarCfg = new TopNavigatorBar.NavigatorConfig();
        topBarCfg.backVisible = true;
        topBarCfg.backText = getResources().getString(R.string.setting_about);
        topBarCfg.showRightIcon = false;
        topBarCfg.listener = this;

        topBar.setupNavigator(topBarCfg);
    }

    private void initPlaceholder() {

    }

    private void openPrivacyPolicy() {
        String title = getString(R.string.about_privacy);
        // The page opens in WebViewActivity with this title as its back label.
        WebViewActivity.start(this, "http://h5.videoapp.example/public/page/videoapp/policy.html", title);
    }

    private void openServiceAgreement() {
        String title = getString(R.string.about_service);
        WebViewActivity.start(this, "http://h5.videoapp.example/public/page/videoapp/agreement.html", title);
    }

    // ------------------------ NavigatorListener callbacks --------------------------

    @Override
    public void onBackClicked() {
        // The bar's back button behaves like the system back key.
        onBackPressed();
    }

    @Override
    public void onRightClicked() {

    }

    // ------------------------ OnClickListener callbacks --------------------------

    @Override
    public void onClick(View view) {
        // Ids other than the two links fall through without action.
        switch (view.getId()) {
            case R.id.about_privacy_policy:
                openPrivacyPolicy();
                break;
            case R.id.about_service:
                openServiceAgreement();
                break;
        }
    }

    // ------------------------ Life cycle --------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before initViews, because every findView lookup reads
        // from it.
        setContentView(R.layout.activity_about);
        initViews();
        initPlaceholder();
    }

}
