/*
 * Renders a genre card. createView inflates the layout and wraps it in a GenreGridHolder, and
 * onBind passes the GenreCard's TagList to that holder.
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
import com.obmeria.moviehunter.cardcatalog.card.GenreCard;
import com.obmeria.moviehunter.cardcatalog.holder.GenreGridHolder;
import com.obmeria.moviehunter.model.tag.TagList;

public class GenreCardView extends BaseCard {

    private GenreGridHolder genreHolder;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        View v = inflater.inflate(R.layout.card_genre_view, parent, false);
        genreHolder = new GenreGridHolder(v);
        return v;
    }

    @Override
    public CardType getCardType() {
        return CardTypes.genreCard;
    }

    @Override
    protected void onBind(CardModel data, int position) {
        // Binding is skipped unless createView has set the holder and the model is a GenreCard. A
        // null section also leaves the view showing whatever it last displayed.
        if (genreHolder != null && data != null && (data instanceof GenreCard)) {
            TagList section = ((GenreCard) data).section;
            if (section != null) {
                genreHolder.bind(section);
            }
        }
    }
}
