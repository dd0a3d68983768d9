/*
 * Extends the card list contract for the explore screen; its view also takes search hint items to
 * display.
 */
package com.obmeria.moviehunter.ui.explore;

import com.obmeria.moviehunter.search.suggest.SearchItem;
import com.obmeria.moviehunter.ui.cardlist.CardListContract;

import java.util.List;

public interface ExploreContract {

    interface ExploreCallback extends CardListContract.Presenter {

    }

    interface ExploreView extends CardListContract.View {
        void showResults(List<SearchItem> hints);
    }

}
