/*
 * Shows one label page: a collapsing header with the label name, artwork and subscriber and video
 * counts, a subscribe toggle, and a card list of the label's videos that loads more at the bottom.
 * onCreate reads label_id from the intent, builds the LabelPresenter and the /Video/Tag request,
 * wires the views, then asks the presenter to load. The LabelContract.View methods here, such as
 * showLabelInfo, endLoading and showLoadState, update the page. Subscribe taps change only local
 * state, and the change is posted in onPause when it differs from the last saved state. Network
 * loss and recovery show and dismiss an indefinite snackbar.
 */
package com.obmeria.moviehunter.ui.label;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.taldatec.card.adapter.CardRecycleAdapter;
import com.taldatec.common.app.Navigator;
import com.taldatec.common.logging.LogUtil;
import com.taldatec.common.util.MainHandler;
import com.taldatec.common.network.UrlUtils;
import com.taldatec.requester.Requester;
import com.taldatec.requester.RequesterFactory;
import com.taldatec.requester.Response;
import com.taldatec.requester.parser.StatusParser;
import com.taldatec.statistic.StatCore;
import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.common.base.BaseActivity;
import com.obmeria.moviehunter.common.config.LogHeaders;
import com.obmeria.moviehunter.common.config.ServerConfig;
import com.obmeria.moviehunter.common.image.CustomDraweeView;
import com.obmeria.moviehunter.common.view.MarqueeTextView;
import com.obmeria.moviehunter.common.view.widget.ExposureRecyclerView;
import com.obmeria.moviehunter.common.view.widget.swipe.OnLoadMoreListener;
import com.obmeria.moviehunter.common.view.widget.swipe.SwipeToLoadLayout;
import com.obmeria.moviehunter.share.SocialManager;
import com.obmeria.moviehunter.ui.cardlist.CardListFragment;
import com.obmeria.moviehunter.ui.detail.LoginGuideDialog;
import com.obmeria.moviehunter.ui.label.presenter.LabelContract;
import com.obmeria.moviehunter.ui.label.presenter.LabelPresenter;
import com.obmeria.moviehunter.ui.label.model.LabelInfo;
import com.obmeria.moviehunter.ui.profile.ProfileCollapseHeaderLayout;
import com.obmeria.moviehunter.ui.profile.RefreshState;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Also acts as its own offset, click, load-more and login listener, so all the callbacks below
 * work on this one instance's fields.
 */
public class LabelDetailActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener, OnLoadMoreListener,
        LoginGuideDialog.LoginListener, LabelContract.View {

    private static final String TAG = LabelDetailActivity.class.getSimpleName();

    private CoordinatorLayout coordinatorLayout;
    private CollapsingToolbarLayout collapsingToolbar;

    private TextView subscribeVideoCountText;
    private CustomDraweeView artworkBg;
    private MarqueeTextView labelNameExpand;
    private MarqueeTextView labelNameCollapse;
    private Button subscribedButton;
    private Button subscribeButton;
    private TextView subscribedTextView;
    private TextView subscribeTextView;

    private ProfileCollapseHeaderLayout collapseHeader;
    private Snackbar snackbar;
    private SwipeToLoadLayout swipeLayout;
    private ExposureRecyclerView recyclerView;
    private CardRecycleAdapter adapter;

    private LabelPresenter presenter;
    private SocialManager socialManager;

    private CardListFragment.Params videoListRequest;
    private LoginGuideDialog loginDialog;

    /**
     * These are the counts shown in the header text; clicks adjust subscribeCount locally without
     * waiting for the server.
     */
    private int subscribeCount;
    private int videoCount;
    private boolean headerVisible = false;
    /**
     * subscribed is the state the user sees, and savedSubscribed is the state last loaded or sent;
     * syncSubscribeState posts only when the two differ.
     */
    private boolean subscribed;
    private boolean savedSubscribed;
    private String labelId;

    /**
     * Only logs the result of the subscribe POST. The UI has already changed by then, and a
     * failure leaves it as it is.
     */
    private Requester.Callback subscribeResponseListener = new Requester.Callback() {
        @Override
        public void onResult(Response response) {
            if (response == null || !response.success) {
                LogUtil.logDebug("mSubscribeResponse error");
            } else {
                LogUtil.logDebugTagged(TAG, "mSubscribeResponse success");
            }
        }
    };

    private Requester.Callback cancelSubscribeResponseListener = new Requester.Callback() {
        @Override
        public void onResult(Response response) {
            if (response == null || !response.success) {
                LogUtil.logDebug("mCancelSubscribeResponse error");
            } else {
                LogUtil.logDebugTagged(TAG, "mCancelSubscribeResponse success");
            }
        }
    };

    /**
     * Posts /Video/Subscribe with resid set to labelId in the query string, no body, and log and
     * referer headers. The requester is created with the activity's pending task list and the
     * response is parsed with StatusParser.
     */
    private void subscribe() {
        Requester r = RequesterFactory.create(getPendingTasks());
        LinkedHashMap<String, String> headers = new LinkedHashMap<>();
        LogHeaders.addLogParams(this, headers);
        LogHeaders.addReferer(headers);

        Map<String, String> params = new LinkedHashMap<>();
        params.put("resid", labelId);

        String url = UrlUtils.buildUrl(ServerConfig.apiBaseUrl, "/Video/Subscribe", params);
        LogUtil.logDebugTagged(TAG, "url:" + url);
        r.executePost(url, headers, null, new StatusParser(), subscribeResponseListener);
    }

    /**
     * Works like subscribe, but against /Video/CancelSubscribe and reporting to
     * cancelSubscribeResponseListener.
     */
    private void cancelSubscribe() {
        Requester r = RequesterFactory.create(getPendingTasks());
        LinkedHashMap<String, String> headers = new LinkedHashMap<>();
        LogHeaders.addLogParams(this, headers);
        LogHeaders.addReferer(headers);

        Map<String, String> params = new LinkedHashMap<>();
        params.put("resid", labelId);

        String url = UrlUtils.buildUrl(ServerConfig.apiBaseUrl, "/Video/CancelSubscribe", params);
        LogUtil.logDebugTagged(TAG, "url:" + url);
        r.executePost(url, headers, null, new StatusParser(), cancelSubscribeResponseListener);
    }

    /**
     * The bar has indefinite length and stays until dismissNetworkErrorSnackBar runs. Each call
     * stores a new snackbar, so only the latest one can be dismissed.
     */
    private void showNetworkErrorSnackBar() {
        LogUtil.logDebugTagged(TAG, "showNetworkErrorSnackBarView==");
        snackbar = Snackbar.make(coordinatorLayout,
                getString(R.string.snack_no_network), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.snack_action_check),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // 没有网络连接时，打开系统设置
                                Intent intent = new Intent(
                                        Settings.ACTION_SETTINGS);
                                Navigator.startActivity(LabelDetailActivity.this, intent);
                            }
                        });
        snackbar.setActionTextColor(getResources().getColor(R.color.snack_action));

        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        // Padding values are in pixels, 30 on the left and on the right.
        snackbarLayout.setPadding(30, 0, 30, 0);
        snackbarLayout.setBackgroundColor(getResources().getColor(R.color.snack_bg));
        TextView textView = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.snack_message));

        snackbar.show();
    }

    private void dismissNetworkErrorSnackBar() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    /**
     * The request is built once and cached. The throwaway CardListFragment exists only because
     * Params is an inner class and needs an enclosing instance. Log headers are captured at build
     * time, so onLoginSuccess clears the cache to rebuild them. labelId must already be set.
     */
    private CardListFragment.Params getVideoListRequest() {
        if (videoListRequest == null) {
            CardListFragment f = new CardListFragment();
            videoListRequest = f.new Params();
            LinkedHashMap<String, String> headerParams = new LinkedHashMap<>();
            LogHeaders.addLogParams(this, headerParams);
            videoListRequest.logParams = headerParams;

            Map<String, String> params = new LinkedHashMap<>();
            params.put("tag_id", labelId);

            // The /Video/Tag URL with tag_id is stored as url.
            videoListRequest.url = UrlUtils.buildUrl(ServerConfig.apiBaseUrl, "/Video/Tag",
                    params);
            LogUtil.logDebugTagged(TAG, "url:" + videoListRequest.url);
        }
        return videoListRequest;
    }

    private void updateHeaderByPercent(float percent) {
        // The collapsed header appears once the app bar has scrolled at least 55% of its range.
        // headerVisible makes the fade run only when the threshold is crossed: going from 0.5 to
        // 0.6 fades in once, and a further move to 0.7 does nothing.
        if (percent >= 0.55f) {
            if (!headerVisible) {
                headerVisible = true;
                collapseHeader.setIntercept(false);
                collapseHeader.setVisibility(View.VISIBLE);
                animateView(collapseHeader, 200, View.VISIBLE);
            }
        } else {
            if (headerVisible) {
                headerVisible = false;
                // Intercept is off while the header is shown and on while it is hidden; hiding
                // only fades the view to alpha 0 and leaves it VISIBLE.
                collapseHeader.setIntercept(true);
                animateView(collapseHeader, 200, View.GONE);
            }
        }
    }

    private void animateView(View view, long durationMillis,
                             int visibility) {
        AlphaAnimation aa;
        if (visibility == View.VISIBLE) {
            aa = new AlphaAnimation(0f, 1f);
        } else {
            aa = new AlphaAnimation(1f, 0f);
        }
        aa.setDuration(durationMillis);
        // setFillAfter keeps the end alpha after the animation, so a faded-out view stays
        // transparent.
        aa.setFillAfter(true);
        view.startAnimation(aa);
    }

    /**
     * startLoading runs at once. With delay, the presenter call is posted 200 ms later on the main
     * handler, and both paths read the videoListRequest field as it is when the load runs.
     */
    private void loadVideos(boolean delay) {
        startLoading();
        if (delay) {
            MainHandler.get().postDelayed(new Runnable() {
                @Override
                public void run() {
                    presenter.loadVideos(videoListRequest);
                }
            }, 200);
        } else {
            presenter.loadVideos(videoListRequest);
        }
    }

    private void refreshSubscribeButton(boolean isSubscribed) {
        LogUtil.logDebugTagged(TAG, "refreshSubscribeBtn isSubscribed==" + isSubscribed);
        if (isSubscribed) {
            subscribedButton.setVisibility(View.VISIBLE);
            subscribeButton.setVisibility(View.GONE);
            subscribedTextView.setVisibility(View.VISIBLE);
            subscribeTextView.setVisibility(View.GONE);
        } else {
            subscribedButton.setVisibility(View.GONE);
            subscribeButton.setVisibility(View.VISIBLE);
            subscribedTextView.setVisibility(View.GONE);
            subscribeTextView.setVisibility(View.VISIBLE);
        }
    }

    private void initPresenters() {
        socialManager = new SocialManager(getSupportFragmentManager(), getPendingTasks());
        presenter = new LabelPresenter(this, getPendingTasks(), this);
        videoListRequest = getVideoListRequest();
    }

    private void readIntentArgs() {
        Bundle args = getIntent().getExtras();
        if (args != null) {
            labelId = args.getString("label_id");
        }
        // A missing extras bundle or label_id calls finish(), which only schedules closing, so the
        // rest of this method and of onCreate still runs.
        if (labelId == null) {
            finish();
        }
        getHistoryLabel().setAlias(labelId);
    }

    /**
     * Needs presenter to exist already, because the adapter is bound to it here.
     */
    private void setupViews() {
        coordinatorLayout = (CoordinatorLayout) findView(R.id.coordinator_layout);

        AppBarLayout appBarLayout = (AppBarLayout) findView(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(this);

        Toolbar toolbar = (Toolbar) findView(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        collapsingToolbar = (CollapsingToolbarLayout) findView(R.id.collapsing_toolbar);
        labelNameExpand = (MarqueeTextView) findView(R.id.label_name_expand);
        artworkBg = (CustomDraweeView) findView(R.id.artwork_bg);
        subscribeVideoCountText = (TextView) findView(R.id.subscribe_video_count);

        subscribedButton = (Button) findView(R.id.subscribed_btn);
        subscribeButton = (Button) findView(R.id.subscribe_btn);
        subscribedButton.setOnClickListener(this);
        subscribeButton.setOnClickListener(this);

        collapseHeader = (ProfileCollapseHeaderLayout) findView(R.id.label_collapse_header);
        labelNameCollapse = (MarqueeTextView) findView(R.id.label_name_collapse);
        subscribedTextView = (TextView) findView(R.id.subscribed_tv);
        subscribeTextView = (TextView) findView(R.id.subscribe_tv);
        subscribedTextView.setOnClickListener(this);
        subscribeTextView.setOnClickListener(this);

        swipeLayout = (SwipeToLoadLayout) findView(R.id.swipeToLoadLayout);

        recyclerView = (ExposureRecyclerView) findView(R.id.swipe_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CardRecycleAdapter(this, null, recyclerView);
        recyclerView.setAdapter(adapter);
        presenter.bindAdapter(adapter);

        swipeLayout.setLoadMoreEnabled(true);
        swipeLayout.setOnLoadMoreListener(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Direction 1 checks downward scrolling. When the list comes to rest at its
                // bottom, the swipe layout is put into the loading-more state.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !ViewCompat.canScrollVertically(recyclerView, 1)) {
                    swipeLayout.setLoadingMore(true);
                }
            }
        });

        initLoading(findView(R.id.page_loading_view));
    }

    /**
     * Called for the end state. It also stops the presenter's automatic loading when the request
     * has autoLoadMore set.
     */
    private void disableLoadMore() {
        swipeLayout.setLoadMoreEnabled(false);
        if (videoListRequest.autoLoadMore) {
            presenter.stopAutoLoad();
        }
    }

    private void updateSubscribeCountText() {
        // Picks one of four strings by whether each count is below 2, i.e. singular or plural. For
        // example, 1 subscriber and 5 videos uses subscribe_videos_desc, and 3 and 1 uses
        // subscribes_video_desc; zero and negative counts fall in the below-2 case.
        if (subscribeCount < 2 && videoCount < 2) {
            subscribeVideoCountText.setText(
                    getString(R.string.subscribe_video_desc, subscribeCount, videoCount));
        } else if (subscribeCount < 2) {
            subscribeVideoCountText.setText(
                    getString(R.string.subscribe_videos_desc, subscribeCount, videoCount));
        } else if (videoCount < 2) {
            subscribeVideoCountText.setText(
                    getString(R.string.subscribes_video_desc, subscribeCount, videoCount));
        } else {
            subscribeVideoCountText.setText(
                    getString(R.string.subscribes_videos_desc, subscribeCount, videoCount));
        }
    }

    private void showLoginDialog() {
        // The dialog is created once and reused, and the passive login event is logged only when
        // the dialog actually opens.
        if (loginDialog == null) {
            loginDialog = new LoginGuideDialog(this, socialManager);
            loginDialog.setListener(this);
        }
        if (!loginDialog.isShowing()) {
            loginDialog.show();
            // 触发登录行为的统计
            StatCore.logEvent("login_passive_count");
        }
    }

    private void syncSubscribeState() {
        // Nothing is sent when the user has toggled back to the starting state, e.g. subscribe
        // then unsubscribe before leaving. Otherwise it flags the profile for refresh, posts the
        // matching request, logs ld_sc or ld_cc_sc with labelId, and stores the new state as
        // saved.
        if (savedSubscribed != subscribed) {
            RefreshState.setRefreshProfile(true);
            if (subscribed) {
                subscribe();
                subscribed = true;
                savedSubscribed = true;
                StatCore.logEventWithValue("ld_sc", labelId);
            } else {
                cancelSubscribe();
                subscribed = false;
                savedSubscribed = false;
                StatCore.logEventWithValue("ld_cc_sc", labelId);
            }
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int totalScrollRange = appBarLayout.getTotalScrollRange();
        // verticalOffset runs from 0 down to minus the scroll range, so its absolute value over
        // the range gives 0 when expanded and 1 when collapsed; e.g. -240 of 400 gives 0.6. A
        // range of 0 with an offset of 0 gives NaN, which fails the 0.55 test and hides the
        // header.
        float percent = Math.abs(verticalOffset) / (float) totalScrollRange;
        LogUtil.logDebugTagged(TAG, "onOffsetChanged maxScroll=" + totalScrollRange
                + " verticalOffset" + Math.abs(verticalOffset) + " percentage=" + percent);
        updateHeaderByPercent(percent);
    }

    @Override
    public void showLabelInfo(LabelInfo labelInfo) {
        collapsingToolbar.setTitle("");
        labelNameExpand.setText(labelInfo.name);
        labelNameCollapse.setText(labelInfo.name);
        // The artwork path is appended to a fixed image prefix, and String.concat throws if
        // artwork is null.
        artworkBg.setImageURI("http://img.cdn.example/public/uploads/".concat(labelInfo.artwork));

        subscribeCount = labelInfo.subscribeCount;
        videoCount = labelInfo.videoCount;
        updateSubscribeCountText();

        // Both flags are set from the server, so a fresh load never triggers a sync by itself.
        savedSubscribed = labelInfo.subscribed;
        subscribed = labelInfo.subscribed;
        refreshSubscribeButton(labelInfo.subscribed);
    }

    @Override
    public void setCategory(String category) {

    }

    @Override
    public void endLoading(boolean isOk, boolean hasMore, boolean fromCache) {
        super.setPageLoading(isOk);
        // When no more pages remain, showLoadState(2) turns load more off.
        if (!hasMore) {
            showLoadState(2);
        }
    }

    @Override
    public void showPullState(int state, int cardCount) {

    }

    @Override
    public void onNetworkConnected(int networkType) {
        super.onNetworkConnected(networkType);
        // Both network callbacks wait 500 ms on the main handler before touching the snackbar;
        // dismissing does nothing if no snackbar was ever shown.
        MainHandler.get().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissNetworkErrorSnackBar();
            }
        }, 500);
    }

    @Override
    public void onNetworkDisconnected(int oldNetworkType) {
        super.onNetworkDisconnected(oldNetworkType);
        MainHandler.get().postDelayed(new Runnable() {
            @Override
            public void run() {
                showNetworkErrorSnackBar();
            }
        }, 500);
    }

    @Override
    public void scrollToPosition(int position) {
        int size = adapter.getItemCount();
        // Scrolls only when the adapter has items and position does not exceed the item count.
        if (size > 0 && size >= position) {
            recyclerView.scrollToPosition(position);
        }
    }

    @Override
    public void onRefresh() {
        presenter.refresh();
    }

    /** The loading overlay's retry loads the videos again. */
    @Override
    public void refreshPage() {
        loadVideos(false);
    }

    @Override
    public void onLoadMore() {
        // Load more goes through loadVideos without delay, so startLoading runs for each page as
        // well.
        loadVideos(false);
    }

    @Override
    public void startLoading() {
        super.startLoading();
    }

    @Override
    public void onLoginSuccess() {
        LogUtil.logDebugTagged(TAG, "onLoginSuccess===");
        // Clearing the cache makes getVideoListRequest rebuild the request with headers collected
        // after login. The new request becomes both the field and the presenter's params.
        videoListRequest = null;
        presenter.setParams(getVideoListRequest());
    }

    @Override
    public void showLoadState(int state) {
        // By the log text, the state codes are 0 loading, 1 ok, 2 end, 3 network error and 4 no
        // data. The load-more indicator stays on only for 0, and 2 also turns load more off.
        swipeLayout.setLoadingMore(state == 0);
        switch (state) {
            case 1:
                LogUtil.logDebugTagged(TAG, "showLoadState: STATE_OK");
                break;
            case 0:
                LogUtil.logDebugTagged(TAG, "showLoadState: STATE_LOADING");
                break;
            case 3:
                LogUtil.logDebugTagged(TAG, "showLoadState: STATE_NETWORK_ERROR");
                break;
            case 2:
                LogUtil.logDebugTagged(TAG, "showLoadState: STATE_END");
                disableLoadMore();
                break;
            case 4:
                LogUtil.logDebugTagged(TAG, "showLoadState: STATE_NO_DATA");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Taps change only local state and the count text; the server is updated later by
        // syncSubscribeState in onPause. Unsubscribing needs no login check, while tapping
        // subscribe when logged out opens the login dialog and changes nothing else.
        switch (v.getId()) {
            case R.id.subscribed_tv:
            case R.id.subscribed_btn:
                subscribeCount--;
                subscribed = false;
                updateSubscribeCountText();
                refreshSubscribeButton(false);
                break;
            case R.id.subscribe_tv:
            case R.id.subscribe_btn:
                if (SocialManager.isLoggedIn()) {
                    subscribeCount++;
                    subscribed = true;
                    updateSubscribeCountText();
                    refreshSubscribeButton(true);
                } else {
                    LogUtil.logDebugTagged(TAG, "jumpToLoginPage");
                    showLoginDialog();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: labelId must be read before initPresenters builds the /Video/Tag
        // request, and the presenter must exist before setupViews binds the adapter. The first
        // load is delayed by 200 ms.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_detail);

        readIntentArgs();
        initPresenters();
        setupViews();

        loadVideos(true);
        registerForeground();

        // 日志统计
        LabelStats.logLabelOpen(labelId);
    }

    @Override
    protected void onPause() {
        LogUtil.logDebugTagged(TAG, "onPause==");
        // Syncing here sends any changed subscription every time the page leaves the foreground,
        // not only when it closes.
        syncSubscribeState();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the baseline to the current state; after an onPause sync the two flags already
        // match.
        savedSubscribed = subscribed;
        LogUtil.logDebugTagged(TAG, "onResume==isSubscribeWhenExit=" + subscribed);
    }

    @Override
    protected String getPageName() {
        return "label_detail";
    }

    public static void start(Context context, String labelId) {
        // A null or empty id starts nothing.
        if (!TextUtils.isEmpty(labelId)) {
            Intent starter = new Intent(context, LabelDetailActivity.class);
            Bundle extras = new Bundle();
            extras.putString("label_id", labelId);
            starter.putExtras(extras);
            context.startActivity(starter);
        }
    }
}
