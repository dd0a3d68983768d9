/*
 * Connects a history callback to the SearchHistory held by the hosting SearchActivity: loads,
 * deletes and clears go to that shared store, and each successful change is reported through
 * onHistoryUpdated with a type code and the items to show. Selections are passed to the callback
 * without touching the history.
 */
package com.obmeria.moviehunter.search.presenter;

import android.content.Context;

import com.obmeria.moviehunter.search.suggest.HistoryItem;
import com.obmeria.moviehunter.search.suggest.SearchItem;
import com.obmeria.moviehunter.search.view.SearchActivity;

import java.util.Collection;

class HistoryPresenter {
    private SearchHistory history;
    private SearchCallbacks.HistoryCallback callback;

    /**
     * When the context is not a SearchActivity, history stays null, so every history method does
     * nothing and only forwardResult still reaches the callback.
     */
    HistoryPresenter(Context context, SearchCallbacks.HistoryCallback callback) {
        this.callback = callback;
        if (context instanceof SearchActivity) {
            SearchActivity activity = (SearchActivity) context;
            history = activity.getHistory();
        }
    }

    public void loadHistory() {
        if (history != null) {
            history.load(new SearchHistory.HistoryListener() {
                @Override
                public void onLoaded(Collection<HistoryItem> historyItems) {
                    callback.onHistoryUpdated(1, historyItems);
                }

                @Override
                public void onEmpty() {
                }
            });
        }
    }

    public void forwardResult(SearchItem result) {
        callback.onItemSelected(result);
    }

    public void deleteItem(String itemKey) {
        if (history != null) {
            boolean result = history.remove(itemKey);
            if (result) {
                // Removing the last item makes getRecent return null, so type 2 can arrive with a
                // null collection.
                callback.onHistoryUpdated(2, history.getRecent());
            }
        }
    }

    public void clearHistory() {
        if (history != null) {
            boolean result = history.clear();
            if (result) {
                callback.onHistoryUpdated(3, null);
            }
        }
    }
}
