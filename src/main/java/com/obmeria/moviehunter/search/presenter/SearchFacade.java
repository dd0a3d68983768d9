/*
 * Gives the search views one entry point that holds either a HistoryPresenter or a SuggestFetcher,
 * chosen by the callback type passed to the constructor. Every method checks its own collaborator
 * for null, so calls meant for the other side are silently ignored.
 */
package com.obmeria.moviehunter.search.presenter;

import android.content.Context;

import com.obmeria.moviehunter.search.suggest.SearchItem;

public class SearchFacade {

    private HistoryPresenter historyPresenter;
    private SuggestFetcher suggestFetcher;

    /**
     * Leaves suggestFetcher null, so selectSuggestion and fetchSuggestions do nothing on a facade
     * built this way; the other constructor does the same to the history methods.
     */
    public SearchFacade(Context context, SearchCallbacks.HistoryCallback callback) {
        historyPresenter = new HistoryPresenter(context, callback);
    }

    public SearchFacade(Context context, SearchCallbacks.SuggestCallback callback) {
        suggestFetcher = new SuggestFetcher(context, callback);
    }

    public void loadHistory() {
        if (historyPresenter != null){
            historyPresenter.loadHistory();
        }
    }

    public void selectItem(SearchItem item) {
        if (historyPresenter != null){
            historyPresenter.forwardResult(item);
        }

    }

    public void deleteHistory(String key) {
        if (historyPresenter != null) {
            historyPresenter.deleteItem(key);
        }
    }

    public void clearHistory() {
        if (historyPresenter != null) {
            historyPresenter.clearHistory();
        }
    }

    public void selectSuggestion(SearchItem result) {
        if (suggestFetcher != null) {
            suggestFetcher.selectItem(result);

        }
    }

    public void fetchSuggestions(String prediction) {
        if (suggestFetcher != null) {
            suggestFetcher.fetch(prediction);
        }
    }
}
