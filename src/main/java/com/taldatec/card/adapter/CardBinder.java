/*
 * Fills a created card with the model at a given list position, using the data set it is given for
 * neighbour lookups.
 */
package com.taldatec.card.adapter;

import com.taldatec.card.Card;
import com.taldatec.datasource.DataSource;
import com.taldatec.cardx.model.CardModel;

public interface CardBinder {

    void bindCard(Card card, CardModel model, int position);

    void setCardDataSet(DataSource cardDataSet);
}
