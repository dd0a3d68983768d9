/*
 * Renders the search ranking card. createView inflates its layout into a RankViewHolder, and
 * onBind hands the whole RankCard model to that holder.
 */
package com.obmeria.moviehunter.cardviews;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldatec.card.manager.CardType;
import com.taldatec.card.BaseCard;
import com.taldatec.cardx.model.CardModel;
import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.cardcatalog.CardTypes;
import com.obmeria.moviehunter.cardcatalog.card.RankCard;
import com.obmeria.moviehunter.cardcatalog.holder.RankViewHolder;

public class SearchRankCardView extends BaseCard {

    private RankViewHolder searchRankHolder;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        View v = inflater.inflate(R.layout.card_search_rank, parent, false);
        searchRankHolder = new RankViewHolder(v);
        return v;
    }

    @Override
    public CardType getCardType() {
        return CardTypes.searchRankCard;
    }

    @Override
    protected void onBind(CardModel data, int position) {
        // Unlike the other card views, the holder gets the entire RankCard rather than one field
        // of it, and no check is made here on its contents.
        if (data != null && data instanceof RankCard) {
            searchRankHolder.bind(((RankCard)data));
        }
    }

}
