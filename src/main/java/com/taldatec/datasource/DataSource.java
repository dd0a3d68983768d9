/*
 * A read-only view of an ordered card list, by position or whole, with a listener for change
 * notices.
 */
package com.taldatec.datasource;

import com.taldatec.cardx.model.CardModel;

import java.util.List;

/**
 * Read side of a card list. The listener is told when the items change.
 */
public interface DataSource {

    int getCount();

    public CardModel getItem(int position);

    public void setListener(Listener listener);

    public interface Listener {
        void onDataChanged();
    }

    List<CardModel> getItems();

}
