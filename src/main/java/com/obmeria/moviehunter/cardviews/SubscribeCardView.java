/*
 * Renders a subscribed tag and opens its label detail screen when tapped. onBind stores the
 * TabCard's SimpleTag in a field that onClicked later reads, so a click acts on whichever tag was
 * bound last.
 */
package com.obmeria.moviehunter.cardviews;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldatec.card.manager.CardType;
import com.taldatec.card.BaseCard;
import com.taldatec.cardx.model.CardModel;
import com.taldatec.statistic.StatCore;
import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.cardcatalog.CardTypes;
import com.obmeria.moviehunter.cardcatalog.card.TabCard;
import com.obmeria.moviehunter.cardcatalog.holder.TabViewHolder;
import com.obmeria.moviehunter.model.tag.SimpleTag;
import com.obmeria.moviehunter.ui.label.LabelDetailActivity;

public class SubscribeCardView extends BaseCard {

    private TabViewHolder subscribeHolder;

    /**
     * Written by onBind and read by openLabelDetail and onClicked. It holds the last bound tag,
     * and onClicked depends on an earlier bind having stored a non-null one.
     */
    private SimpleTag subscribeItem;

    private void openLabelDetail() {
        LabelDetailActivity.start(activity, subscribeItem.tagId);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        View v = inflater.inflate(R.layout.card_subscribe_view, parent, false);
        subscribeHolder = new TabViewHolder(v);
        return v;
    }

    @Override
    public CardType getCardType() {
        return CardTypes.subscribeCard;
    }

    @Override
    protected void onBind(CardModel data, int position) {
        if (subscribeHolder != null && data != null && (data instanceof TabCard)) {
            subscribeItem = ((TabCard) data).tab;
            if (subscribeItem != null) {
                subscribeHolder.bind(subscribeItem);
            }
        }
    }

    @Override
    protected void onClicked() {
        openLabelDetail();
        // The event is logged after the detail screen is started, using the same tag id.
        StatCore.onEvent("pf_sc_click_id", subscribeItem.tagId);
    }
}
