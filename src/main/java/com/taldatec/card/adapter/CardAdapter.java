/*
 * Declares the contract for an adapter that shows a list of card models from a data source,
 * listens for data and position changes, can report card exposures to a listener, and can be
 * released. Implementations should supply a data set before items are read.
 */
package com.taldatec.card.adapter;

import android.content.Context;
import android.view.View;

import com.taldatec.datasource.DataSource;
import com.taldatec.cardx.model.CardModel;
import com.taldatec.cardx.stat.PositionListener;
import com.taldatec.common.release.Releasable;

public interface CardAdapter extends DataSource.Listener, PositionListener, Releasable {

    DataSource getCardDataSet();

    CardModel getCardItem(int position);

    void notifyDataSetChanged();

    interface ExposureListener {
        void onCardExposed(CardModel model);
    }

    void setExposureListener(ExposureListener exposureListener);

    void setCardDataSet(DataSource cardDataSet);

    void setStatExposureEnabled(boolean enabled);

    /**
     * A bare view that CardRecycleAdapter puts in a holder, hidden, when a card inflates no view.
     * Binding skips any holder whose view is one of these.
     */
    class PlaceholderView extends View {
        public PlaceholderView(Context context) {
            super(context);
        }
    }
}
