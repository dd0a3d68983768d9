/*
 * View contract for profile lists, adding a callback for the item cap.
 */
package com.obmeria.moviehunter.ui.profile;

import com.obmeria.moviehunter.ui.cardlist.CardListContract;

public interface ProfileListContract {
    interface ProfileListListener extends CardListContract.View {
        void onLoadComplete();
    }
}
