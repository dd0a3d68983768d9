/*
 * Shows one web page in a full-screen WebView under a top bar. start packs the address and title
 * into intent extras, and onCreate reads them back, builds the bar with the title as its back
 * label, then loads the address. Links tapped inside the page are loaded by this WebView itself.
 */
package com.obmeria.moviehunter.ui.setting.about;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.common.base.BaseActivity;
import com.obmeria.moviehunter.common.view.widget.TopNavigatorBar;

public class WebViewActivity extends BaseActivity implements TopNavigatorBar.NavigatorListener {
    private String url;
    private String title;

    private WebView webView;
    private TopNavigatorBar topBar;

    /**
     * The extra keys written here must match the ones readExtras reads.
     */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        Bundle extras = new Bundle();
        extras.putString("web_url", url);
        extras.putString("web_title", title);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    private void readExtras() {
        Bundle extras = getIntent().getExtras();
        // Without extras both fields stay null.
        if(extras != null) {
            url = extras.getString("web_url");
            title = extras.getString("web_title");
        }
    }

    private void initWebView() {
        initTopBar();
        webView = (WebView)findView(R.id.webView);
        // The WebView background takes the app's content_bg color.
        webView.setBackgroundColor(getResources().getColor(R.color.content_bg));
    }

    private void initTopBar() {
        topBar = (TopNavigatorBar)findView(R.id.about_top_bar);

        TopNavigatorBar.NavigatorConfig topBarCfg = new TopNavigatorBar.NavigatorConfig();
        topBarCfg.backVisible = true;
        topBarCfg.backText = title;
        topBarCfg.showRightIcon = false;
        topBarCfg.listener = this;

        topBar.setupNavigator(topBarCfg);
    }

    private void loadPage() {
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    // ------------------------ NavigatorListener callbacks --------------------------

    @Override
    public void onBackClicked() {
        // Back closes the activity through onBackPressed rather than stepping back through the
        // page history.
        onBackPressed();
    }

    @Override
    public void onRightClicked() {

    }

    // ------------------------ Life cycle --------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);
        // readExtras must run first, because initTopBar reads title and loadPage reads url.
        readExtras();
        initWebView();
        loadPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView = null;
    }

}
