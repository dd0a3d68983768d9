package com.taldatec.card;

import android.view.View;
import android.view.ViewGroup;

import com.taldatec.cardx.model.CardModel;

/**
 * Contract for a list card. inflate creates the view, and bind fills it with a model for one
 * position.
 */
public interface Card {

    View inflate(ViewGroup parent);

    CardModel getModel();

    void bind(CardModel model, int position);

    View getView();

    void recycle();

}
