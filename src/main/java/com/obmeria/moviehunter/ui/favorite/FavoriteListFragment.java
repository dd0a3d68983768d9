/*
 * Favourites card list with pull-to-refresh and endless loading from the favourite endpoint. The
 * first request carries the user's stored interest labels as an extra parameter. Once a network
 * load succeeds, the store is cleared so the labels are sent only once. Exposed stat cards are
 * gathered as unique topic IDs and logged as home impressions when the fragment is destroyed.
 */
package com.obmeria.moviehunter.ui.favorite;

import android.text.TextUtils;

import com.taldatec.cardx.model.CardModel;
import com.taldatec.common.logging.LogUtil;
import com.taldatec.common.network.UrlUtils;
import com.taldatec.statistic.StatCore;
import com.obmeria.moviehunter.cardcatalog.card.StatCard;
import com.obmeria.moviehunter.common.config.ServerConfig;
import com.obmeria.moviehunter.ui.cardlist.CardListContract;
import com.obmeria.moviehunter.ui.cardlist.CardListFragment;
import com.obmeria.moviehunter.ui.tagsubscribe.TagCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoriteListFragment extends CardListFragment implements FavoriteContract.FavoriteRefreshView {

    private static final String TAG = FavoriteListFragment.class.getSimpleName();

    // Interested labels are sent only once, with the first request
    private boolean labelsCarried;

    @Override
    public void refresh() {
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(true);
        }
    }

    /**
     * Unique topic IDs from exposed cards, created on first exposure and emptied after reporting.
     */
    private List<String> pendingTopics;

    private void carryLabels(Params params) {
        // If no labels are stored, nothing is attached and the flag stays false, so the next
        // params creation tries again.
        if (!labelsCarried) {
            String allLabs = TagCache.getInstance().getAll();
            if (!TextUtils.isEmpty(allLabs)) {
                Map<String, String> extras = new HashMap<>();
                extras.put("log-ilabs", allLabs);
                params.extraParams = extras;
                labelsCarried = true;
                LogUtil.logDebugTagged(TAG, "Carrying InterestedLabels: " + allLabs);
            }
        }
    }

    @Override
    public void onCardExposed(CardModel model) {
        super.onCardExposed(model);
        // Counts only StatCard models with an entry and a non-empty resourceId. Duplicates are
        // skipped, so exposures A, B, A log two events.
        if (model instanceof StatCard) {
            StatCard statCard = (StatCard) model;
            if (statCard.entry != null) {
                String topic = statCard.entry.resourceId;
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
    public void endLoading(boolean success, boolean hasMore, boolean fromCache) {
        super.endLoading(success, hasMore, fromCache);
        // Stored labels are cleared only after a successful network load once they were sent; the
        // flag is reset then, so labels stored later are kept until they are carried.
        if (success && !fromCache) {
            if (labelsCarried) {
                TagCache.getInstance().clear();
                labelsCarried = false;
                LogUtil.logDebugTagged(TAG, "InterestedLabels has been carried");
            }
        }
    }

    private void reportTopicImpressions() {
        // Here impressions are reported only from onDestroy, not on page hide.
        if (pendingTopics != null && !pendingTopics.isEmpty()) {
            for (String topic : pendingTopics) {
                StatCore.logEvent("play_home_imp", topic);
            }
            pendingTopics.clear();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        reportTopicImpressions();
    }


    @Override
    protected String getPageName() {
        return "favorite_list";
    }

    @Override
    protected CardListContract.Presenter createPresenter() {
        return new FavoriteListPresenter(activity, getPendingTasks(), this);
    }

    @Override
    protected Params createParams() {
        Params params = super.createParams();
        params.loadMoreEnabled = true;
        // Unlike explore, pull-to-refresh is on. Labels are attached last, so extraParams holds
        // them when any are stored.
        params.refreshEnabled = true;
        params.exposureEnabled = true;
        params.url = UrlUtils.buildUrlWithParams(ServerConfig.defaultApiBaseUrl, "/Video/Favourite");
        carryLabels(params);
        return params;
    }
}
