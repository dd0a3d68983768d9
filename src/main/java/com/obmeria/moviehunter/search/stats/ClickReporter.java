/*
 * Sends search click statistics for a non-empty tag, choosing each event from the current history
 * entry's label and from which entries HistoryHelper finds. A click on a list whose label matches
 * result or recommend also posts a ClickEvent on EventBus, which SearchActivity hands to the
 * result fragment. reportClick posts with type 2 and reportTitleClick with type 1. An empty tag
 * leads to nothing being logged or posted.
 */
package com.obmeria.moviehunter.search.stats;

import android.text.TextUtils;

import com.taldatec.statistic.StatCore;
import com.obmeria.moviehunter.common.history.HistoryEntry;
import com.obmeria.moviehunter.common.history.HistoryHelper;
import com.obmeria.moviehunter.common.history.HistoryManager;

import org.greenrobot.eventbus.EventBus;

public class ClickReporter {

    public static void reportClick(int type, String tag) {
        if (!TextUtils.isEmpty(tag)) {
            if (HistoryHelper.hasSearchResult()) {
                HistoryEntry result = HistoryManager.getInstance().getCurrent();
                // In the search-result branch only type 2 is handled, so a type 1 call here logs
                // and posts nothing; reportTitleClick covers that case.
                if (type == 2) {
                    if (result.getLabel().matchesTitle("result")) {
                        StatCore.logEvent("se_res_ok_v_clk", tag);
                        EventBus.getDefault().post(new ClickEvent(2, tag));
                    } else if (result.getLabel().matchesTitle("recommend")) {
                        StatCore.logEvent("se_res_empty_v_clk", tag);
                        EventBus.getDefault().post(new ClickEvent(2, tag));
                    }

                    // This runs for every type-2 click, whichever label matched above. When a
                    // prediction entry exists but its label is null or does not match prediction,
                    // nothing more is logged. The explore lookup runs only when no prediction
                    // entry is found at all.
                    HistoryEntry prediction = HistoryHelper.findEntry("search_prediction", 2);
                    if (prediction != null) {
                        HistoryEntry.Label label = prediction.getLabel();
                        if (label != null && label.matchesTitle("prediction")) {
                            StatCore.logEvent("se_pred_v_clk", tag);
                        }
                    } else {
                        HistoryEntry explore = HistoryHelper.findEntry("explore", 3);
                        if (explore != null) {
                            StatCore.logEvent("se_rank_v_clk", tag);
                        }
                    }
                }
            } else if (HistoryHelper.hasLabelDetail()) {
                // Only this branch tells type 1 from type 2; any other type logs nothing here.
                HistoryEntry explore = HistoryHelper.findEntry("explore", 2);
                if (explore != null) {
                    if (type == 1) {
                        StatCore.logEvent("se_topic_t_clk", tag);
                    } else if (type == 2) {
                        StatCore.logEvent("se_topic_v_clk", tag);
                    }
                }
            }
        }
    }

    public static void reportTitleClick(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            if (HistoryHelper.hasSearchResult()) {
                HistoryEntry result = HistoryManager.getInstance().getCurrent();
                if (result.getLabel().matchesTitle("result")) {
                    StatCore.logEvent("se_res_ok_t_clk", tag);
                    EventBus.getDefault().post(new ClickEvent(1, tag));
                }

                // This is the same prediction-then-explore fallback as in reportClick.
                HistoryEntry prediction = HistoryHelper.findEntry("search_prediction", 2);
                if (prediction != null) {
                    HistoryEntry.Label label = prediction.getLabel();
                    if (label != null && label.matchesTitle("prediction")) {
                        StatCore.logEvent("se_pred_t_clk", tag);
                    }
                } else {
                    HistoryEntry explore = HistoryHelper.findEntry("explore", 3);
                    if (explore != null) {
                        StatCore.logEvent("se_rank_t_clk", tag);
                    }
                }
            }
        }
    }
}
