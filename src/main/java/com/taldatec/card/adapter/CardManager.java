/*
 * Creates cards for a view type and recycles all of them on clear.
 */
package com.taldatec.card.adapter;

import android.view.ViewGroup;

import com.taldatec.card.Card;

public interface CardManager {
    Card createCard(int viewType, ViewGroup parent);

    void clear();
}
