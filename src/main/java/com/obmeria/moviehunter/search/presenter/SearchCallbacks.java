/*
 * Declares the listener contracts for the search screen: HistoryCallback gets history updates and
 * selections from HistoryPresenter, and SuggestCallback gets the request URL, suggestions or their
 * absence, and selections from SuggestFetcher.
 */
package com.obmeria.moviehunter.search.presenter;

import com.obmeria.moviehunter.search.suggest.HistoryItem;
import com.obmeria.moviehunter.search.suggest.PredictionItem;
import com.obmeria.moviehunter.search.suggest.SearchItem;

import java.util.Collection;
import java.util.List;

public interface SearchCallbacks {
    public interface HistoryCallback {

        public void onHistoryUpdated(int type, Collection<HistoryItem> items);

        public void onItemSelected(SearchItem item);

    }

    public interface SuggestCallback {

        public void onRequest(String url);

        public void onSuggestions(List<PredictionItem> items);

        public void onItemSelected(final SearchItem item);

        public void onNoSuggestions();
    }
}
