package com.taldatec.card.adapter;

import android.view.ViewGroup;

import com.taldatec.card2.Card;

/**
 * Creates cards per view type and recycles all of them on clear.
 */
public interface CardManager {
    Card createCard(int viewType, ViewGroup parent);

    void clear();
}
