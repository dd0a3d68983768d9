/*
 * Adds a refresh request to the card list view for the favourites list.
 */
package com.obmeria.moviehunter.ui.favorite;

import com.obmeria.moviehunter.ui.cardlist.CardListContract;

public interface FavoriteContract {

    interface FavoriteRefreshView extends CardListContract.View {
        void refresh();
    }
}
