/*
 * Shows the explore card list with a search bar on top. Pages load from the video query endpoint
 * through ExploreListPresenter, which passes search hints back through showResults. Exposed item
 * cards are collected as topic IDs without duplicates. They are logged as impression events when
 * the page is hidden or destroyed, and the list is then emptied. Showing and hiding the page also
 * switches the history entry and toggles the search bar's hint state.
 */
package com.obmeria.moviehunter.ui.explore;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldatec.cardx.model.CardModel;
import com.taldatec.statistic.StatCore;
import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.cardcatalog.card.ItemCard;
import com.obmeria.moviehunter.common.base.BaseFragment;
import com.obmeria.moviehunter.common.config.ServerConfig;
import com.obmeria.moviehunter.common.history.HistoryManager;
import com.obmeria.moviehunter.common.view.widget.ColorDividerDecoration;
import com.obmeria.moviehunter.search.suggest.SearchItem;
import com.obmeria.moviehunter.search.widget.SearchNavigatorBar;
import com.obmeria.moviehunter.ui.cardlist.CardListContract;
import com.obmeria.moviehunter.ui.cardlist.CardListFragment;

import java.util.ArrayList;
import java.util.List;

public class ExploreFragment extends CardListFragment implements ExploreContract.ExploreView {


    private SearchNavigatorBar navigatorBar;

    // Topics shown on screen, reported as impressions when the page is hidden or destroyed
    private List<String> pendingTopics;

    /**
     * Looks up the search bar in the inflated layout, so it must run after the root view exists;
     * initViews calls it.
     */
    private void initSearchBar() {
        navigatorBar = (SearchNavigatorBar) findView(R.id.search_bar);
        SearchNavigatorBar.NavigatorConfig config = new SearchNavigatorBar.NavigatorConfig();
        config.mode = 1;
        config.backgroundRes = R.color.normal_content_bg;
        navigatorBar.setupNavigator(config);
    }

    public static BaseFragment newInstance() {
        return new ExploreFragment();
    }

    /**
     * Logs one event per collected topic, then clears the list so that a hide followed by destroy
     * does not report the same topics twice. A null or empty list logs nothing.
     */
    private void reportTopicImpressions() {
        if (pendingTopics != null && !pendingTopics.isEmpty()) {
            for (String topic : pendingTopics) {
                StatCore.logEvent("se_topic_imp", topic);
            }
            pendingTopics.clear();
        }
    }

    /**
     * Only ItemCard models with a non-empty resourceId count. The list is created on first use and
     * checked with contains, so exposing topics A, B, A leaves [A, B] and later yields two events.
     */
    @Override
    public void onCardExposed(CardModel model) {
        super.onCardExposed(model);
        if (model instanceof ItemCard) {
            ItemCard itemCard = (ItemCard) model;
            if (itemCard.item != null) {
                String topic = itemCard.item.resourceId;
                if (!TextUtils.isEmpty(topic)) {
                    if (pendingTopics == null) {
                        pendingTopics = new ArrayList<>();
                    }
                    if (!pendingTopics.contains(topic)) {
                        pendingTopics.add(topic);
                    }
                }
            }
        }
    }

    @Override
    public void showResults(List<SearchItem> hints) {
        // navigatorBar is set by initViews, which setupViews calls before any load.
        navigatorBar.showHints(hints);
    }

    @Override
    public void onPageShow() {
        // Makes this page's history entry current, then tidies the history; the null check below
        // covers a show that happens before the views were built.
        HistoryManager.getInstance().switchTo(getHistoryEntry());
        HistoryManager.getInstance().tidy();
        if (navigatorBar != null) {
            navigatorBar.updateHintState(true, true);
        }
    }

    /**
     * Flushes the collected impressions on every hide, so each visible period reports on its own;
     * topics exposed again later are collected anew.
     */
    @Override
    public void onPageHide() {
        reportTopicImpressions();
        if (navigatorBar != null) {
            navigatorBar.updateHintState(false, false);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        initSearchBar();
        // Adds a vertical divider painted in the content background colour, measured in points.
        recyclerView.addItemDecoration(new ColorDividerDecoration(activity, LinearLayoutManager.VERTICAL,
                TypedValue.COMPLEX_UNIT_PT, getResources().getColor(R.color.normal_content_bg)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The history category is set before the base class builds the view.
        getHistoryLabel().setCategory("local://explore");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hints are reset, then any impressions still pending are reported when the fragment is
        // destroyed.
        if (navigatorBar != null) {
            navigatorBar.resetHints();
        }
        reportTopicImpressions();
    }

    @Override
    protected String getPageName() {
        return "explore";
    }

    @Override
    protected CardListContract.Presenter createPresenter() {
        return new ExploreListPresenter(activity, getPendingTasks(), this);
    }

    @Override
    protected Params createParams() {
        Params params = super.createParams();
        // Endless list: more pages load automatically at the end, pull-to-refresh is off and
        // exposure tracking is on. Results use the cache_explore key with caching forced.
        params.loadMoreEnabled = true;
        params.refreshEnabled = false;
        params.exposureEnabled = true;
        params.autoLoadMore = true;
        // The request URL is the query endpoint built from the default API base.
        params.url = ServerConfig.defaultApiBaseUrl + "/Video/Query";
        params.cacheKey = "cache_explore";
        params.useCache = true;
        params.forceCache = true;
        return params;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_explore;
    }
}
