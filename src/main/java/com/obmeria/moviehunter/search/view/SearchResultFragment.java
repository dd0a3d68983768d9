/*
 * Shows the card-list search results for one keyword and tracks a search session for each load.
 * applyKeyword accepts a keyword on the main thread, rebuilds the request parameters from it and
 * hands them to the presenter's search. Each startLoading reports the previous session and opens a
 * new one for the current keyword. The presenter's callbacks onResults, showItem and onNoResults
 * then set that session's state, and recordClick adds clicked tags or videos to it unless the
 * state marks a failed search.
 */
package com.obmeria.moviehunter.search.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.WindowManager;

import com.taldatec.common.util.MainHandler;
import com.taldatec.statistic.StatCore;
import com.obmeria.moviehunter.model.tag.TagConfig;
import com.obmeria.moviehunter.common.config.ServerConfig;
import com.obmeria.moviehunter.search.presenter.SearchResultPresenter;
import com.obmeria.moviehunter.search.presenter.SearchViewContracts;
import com.obmeria.moviehunter.search.suggest.SearchItem;
import com.obmeria.moviehunter.search.suggest.SearchSession;
import com.obmeria.moviehunter.ui.cardlist.CardListContract;
import com.obmeria.moviehunter.ui.cardlist.CardListFragment;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 搜索结果页
 *
 */
public class SearchResultFragment extends CardListFragment implements SearchViewContracts.SearchView {

    /**
     * Null until applyKeyword accepts an item; createParams, startLoading and ensureLazyInit all
     * branch on it.
     */
    private SearchItem keyword;
    /**
     * Replaced on each startLoading and reported both there and in onDestroyView.
     */
    private SearchSession session;

    /**
     * Same object that createPresenter returns, kept with its concrete type so applyKeyword can
     * call search on it.
     */
    private SearchResultPresenter resultPresenter;

    public SearchResultFragment() {
    }

    @Override
    protected String getPageName() {
        return "search_result";
    }

    @Override
    protected CardListContract.Presenter createPresenter() {
        resultPresenter = new SearchResultPresenter(activity, getPendingTasks(), this);
        return resultPresenter;
    }

    @Override
    protected Params createParams() {
        Params param = super.createParams();
        param.loadMoreEnabled = true;
        param.refreshEnabled = false;
        // Load more is on and pull-to-refresh is off; with no keyword the query parameter is an
        // empty string rather than missing.
        param.url = ServerConfig.defaultApiBaseUrl + "/Video/Search";

        HashMap<String, String> queryMap = new HashMap<>();
        // The one-argument URLEncoder.encode uses the platform default charset; spaces become '+'.
        queryMap.put("query", keyword != null ? URLEncoder.encode(keyword.getText()) : "");
        param.requestParams = queryMap;

        // The history alias gets the raw text, while the request carries the encoded form.
        getHistoryLabel().setAlias(keyword != null ? keyword.getText() : "");
        return param;
    }

    @Override
    public void endLoading(boolean success, boolean hasMore, boolean fromCache) {
        // The base list finishes its own loading state before a failure is recorded.
        super.endLoading(success, hasMore, fromCache);
        // A load that ends without success is treated as an empty result, which marks the
        // session as failed.
        if (!success) {
            onNoResults();
        }
    }

    @Override
    public void startLoading() {
        super.startLoading();
        // The earlier session is reported before its reference is overwritten; if keyword is null,
        // no new session is created and the reported one stays current.
        if (session != null)
            session.report();
        if (keyword != null)
            session = new SearchSession(activity, keyword.name);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the soft keyboard hidden when this page attaches.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reports the session still open when the view is torn down.
        if (session != null)
            session.report();
    }

    /** Loads, and loads more, once a keyword has been applied. */
    @Override
    public void ensureLazyInit() {
        // Without a keyword the base lazy init does not run at all; the first real load comes from
        // applyKeyword calling the presenter.
        if (keyword != null) {
            super.ensureLazyInit();
        }
    }

    private void enableLoadMore() {
        // swipeLayout can still be null if this runs before the view exists.
        if (swipeLayout != null) {
            swipeLayout.setLoadMoreEnabled(true);
        }
    }

    /**
     * Session state values: 0 results, 1 recommendations shown, 2 no results; recordClick records
     * nothing in state 2.
     */
    @Override
    public void onResults() {
        // The history title switches between "result" here and "recommend" in showItem, following
        // the latest presenter callback.
        getHistoryLabel().setTitle("result");
        if (session != null)
            session.state = 0;

    }

    @Override
    public void onNoResults() {
        StatCore.logEvent("se_res_error");
        if (session != null)
            session.state = 2;
    }

    public void applyKeyword(final SearchItem item) {
        // The work is posted, so it runs on the main thread after the caller returns. A null item
        // or empty text is dropped there and the previous keyword stays.
        MainHandler.get().post(new Runnable() {
            @Override
            public void run() {
                if (item == null || TextUtils.isEmpty(item.getText())) return;
                enableLoadMore();
                keyword = item;
                // keyword must be assigned before createParams, because createParams reads it for
                // the query and the history alias.
                resultPresenter.search(keyword, createParams());
            }
        });
    }

    public void recordClick(final int type, final String text) {
        // Posted so the session is read on the main thread, the same thread where startLoading
        // replaces it.
        MainHandler.get().post(new Runnable() {
            @Override
            public void run() {
                // state 2 marks a failed search; nothing is recorded then
                if (session == null || session.state == 2) return;
                // Type 1 records the text as a tag; any other type records it as a video.
                if (type == 1) {
                    session.addTag(text);
                } else {
                    session.addVideo(text);
                }
            }
        });
    }

    @Override
    public void onRetry() {
        // Reruns the search with the current keyword; a null keyword is ignored by applyKeyword.
        applyKeyword(keyword);
    }

    @Override
    public void showItem(TagConfig item) {
        if (swipeLayout != null) {
            // Posted to the layout's own queue, so the load-more indicator is turned off after any
            // pending layout work.
            swipeLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeLayout.setLoadingMore(false);
                }
            });
        }

        getHistoryLabel().setTitle("recommend");
        if (session != null)
            session.state = 1;
    }
}
