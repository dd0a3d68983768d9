/*
 * Package-private card adapter that also exposes the activity, card manager and card binder a
 * delegate needs.
 */
package com.taldatec.card.adapter;

import android.app.Activity;

interface CardAdapterHost extends CardAdapter {
    Activity getActivity();

    CardManager getCardManager();

    CardBinder getCardBinder();
}
