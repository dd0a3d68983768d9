/*
 * Holds a card alongside the root view that RecyclerView recycles, so binding can reach the card.
 */
package com.taldatec.card.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.taldatec.card.Card;

public class CardViewHolder extends RecyclerView.ViewHolder {

    public final Card card;

    public CardViewHolder(Card card, View itemView) {
        super(itemView);
        this.card = card;
    }
}
