/*
 * Shows the card list for one profile tab, loaded from tabUrl and styled as a subscription or
 * engagement list by subscribeMode. CardListFragment does the loading; this subclass supplies URL,
 * headers and load-more rules in createParams, uses ProfileListPresenter, and swaps in a
 * mode-specific empty view on failure. ProfileListPresenter calls onLoadComplete when the list
 * reaches its cap, which stops further paging.
 */
package com.obmeria.moviehunter.ui.profile;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatec.common.logging.LogUtil;
import com.taldatec.common.network.UrlUtils;
import com.taldatec.statistic.StatCore;
import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.common.config.LogHeaders;
import com.obmeria.moviehunter.common.config.ServerConfig;
import com.obmeria.moviehunter.common.view.widget.DividerDecoration;
import com.obmeria.moviehunter.ui.cardlist.CardListContract;
import com.obmeria.moviehunter.ui.cardlist.CardListFragment;

import java.util.LinkedHashMap;

/**
 * 我的订阅或互动列表
 */
public class ProfileListFragment extends CardListFragment implements ProfileListContract.ProfileListListener {
    private static final String TAG = ProfileListFragment.class.getSimpleName();

    /**
     * Path joined to the API base URL in createParams; it must be set before that runs.
     */
    public String tabUrl;

    /**
     * Read in onCreateView, endLoading and onLazyInit: it chooses divider and padding or a fling
     * counter, the empty icon and text, and whether the show event is recorded.
     */
    public boolean subscribeMode;

    private ProfileListPresenter listPresenter;

    private View emptyView;

    private ImageView emptyIcon;

    private TextView emptyTip;

    @Override
    public void onLoadComplete() {
        // Called by ProfileListPresenter at the 100-item cap: ends the load-more spinner and
        // disables load-more for this list.
        swipeLayout.setLoadingMore(false);
        swipeLayout.setLoadMoreEnabled(false);
    }

    /**
     * A failed load swaps the list for a mode-specific empty view. emptyView must already have
     * been found by setupViews.
     */
    @Override
    public void endLoading(boolean loadSuccess, boolean hasMore, boolean fromCache) {
        super.endLoading(loadSuccess, hasMore, fromCache);
        if (!loadSuccess) {
            swipeLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
			if (subscribeMode) {
				emptyIcon.setImageDrawable(getResources().getDrawable(R.drawable.none_followed_tags));
				emptyTip.setText(getResources().getString(R.string.empty_subscribe));
			} else {
				emptyIcon.setImageDrawable(getResources().getDrawable(R.drawable.none_engaged_videos));
				emptyTip.setText(getResources().getString(R.string.empty_engaged));
			}
            // A negative skew leans the tip text to the right, like italics.
            emptyTip.getPaint().setTextSkewX(-0.18f);
        }
    }

    @Override
    public void onLazyInit() {
        super.onLazyInit();
        LogUtil.logDebugTagged(TAG, "onPageInto====33");
        if (subscribeMode) {
            StatCore.onEvent("pf_sc_show");
        }
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        emptyView = findView(R.id.profile_empty);
        emptyIcon = (ImageView) findView(R.id.profile_empty_icon);
        emptyTip = (TextView) findView(R.id.profile_empty_tip);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (subscribeMode) {
            recyclerView.addItemDecoration(new DividerDecoration(activity, LinearLayoutManager.VERTICAL));

            // Padding is 60 raw pixels on each side, not scaled by density.
            recyclerView.setPadding(60, 0, 60, 0);
        } else {
            // Returning false leaves the fling to RecyclerView; the listener only counts flings
            // with positive vertical velocity, which move the list forward.
            recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
                @Override
                public boolean onFling(int velocityX, int velocityY) {
                    LogUtil.logDebugTagged(TAG, "onFling==velocityY=" + velocityY);
                    if (velocityY > 0) {
                        StatCore.onEvent("pf_eg_scroll");
                    }
                    return false;
                }
            });
        }
        return rootView;
    }

    @Override
    protected String getPageName() {
        return "profile_list";
    }

    @Override
    protected CardListContract.Presenter createPresenter() {
        // Kept with its own type in listPresenter as well as returned to the base class.
        listPresenter = new ProfileListPresenter(activity, getPendingTasks(), this);
        return listPresenter;
    }

    /**
     * Only manual load-more is on; pull-to-refresh and auto load-more are off. The cache key is
     * the API base URL built with tabUrl, so each tab's list caches separately.
     */
    @Override
    protected Params createParams() {
        Params params = super.createParams();
        params.loadMoreEnabled = true;
        params.refreshEnabled = false;
        params.autoLoadMore = false;
        params.url = UrlUtils.buildUrlWithParams(ServerConfig.defaultApiBaseUrl, tabUrl);
        LinkedHashMap<String, String> headers = new LinkedHashMap<>();
        LogHeaders.addLogParams(activity, headers);
        params.headers = headers;
        getHistoryLabel().setAlias(tabUrl);
        return params;
    }

    @Override
    protected int getLayoutId() {
        // A layout without pull-to-refresh, matching refreshEnabled false.
        return R.layout.fragment_card_list_no_refresh;
    }

}
