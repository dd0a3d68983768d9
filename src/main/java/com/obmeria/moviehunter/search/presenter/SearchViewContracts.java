/*
 * Extends the card list presenter and view contracts for search, adding view callbacks for
 * results, no results and showing a TagConfig.
 */
package com.obmeria.moviehunter.search.presenter;

import com.obmeria.moviehunter.model.tag.TagConfig;
import com.obmeria.moviehunter.ui.cardlist.CardListContract;

public interface SearchViewContracts {

    public interface SearchListListener extends CardListContract.Presenter {
    }

    public interface SearchView extends CardListContract.View {
        void onResults();

        void onNoResults();

        void showItem(TagConfig config);

    }
}
