/*
 * Renders a tag card. createView inflates the layout into a LabelViewHolder, and onBind gives that
 * holder the TagVideo carried by a LabelCard.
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
import com.obmeria.moviehunter.cardcatalog.card.LabelCard;
import com.obmeria.moviehunter.cardcatalog.holder.LabelViewHolder;
import com.obmeria.moviehunter.model.tag.TagVideo;

public class TagCardView extends BaseCard {

    private LabelViewHolder tagHolder;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        View v = inflater.inflate(R.layout.card_tag_view, parent, false);
        tagHolder = new LabelViewHolder(v);
        return v;
    }

    @Override
    public CardType getCardType() {
        return CardTypes.tagCard;
    }

    @Override
    protected void onBind(CardModel data, int position) {
        // Nothing is bound before createView has created the holder, for a model of another type,
        // or when the card has no label. In those cases the view keeps what it last showed.
        if (tagHolder != null && data != null && (data instanceof LabelCard)) {
            TagVideo tag = ((LabelCard) data).label;
            if (tag != null) {
                tagHolder.bind(tag);
            }
        }
    }
}
