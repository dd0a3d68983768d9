/*
 * Declares the label page view: a card list view that can also show label info and refresh.
 */
package com.obmeria.moviehunter.ui.label.presenter;

import com.obmeria.moviehunter.ui.cardlist.CardListContract;
import com.obmeria.moviehunter.ui.label.model.LabelInfo;

public interface LabelContract {

    interface View extends CardListContract.View {
        void showLabelInfo(LabelInfo labelInfo);

        void onRefresh();
    }
}
