/*
 * Creates cards through the shared card factory and remembers every card it makes, so that one
 * clear call recycles them all. The activity and host fragment from construction are passed to
 * each card the factory creates.
 */
package com.taldatec.card.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.taldatec.card.manager.CardType;
import com.taldatec.card.BaseCard;
import com.taldatec.card.Card;
import com.taldatec.common.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class CardManagerImpl implements CardManager {
    private com.taldatec.card.manager.CardManager cardFactory;
    private Activity activity;
    private BaseFragment host;

    private final List<Card> cards = new ArrayList<>();

    CardManagerImpl(Activity activity, BaseFragment host) {
        // Uses the factory's shared singleton, so view-type indices here match the indices that
        // CardRecycleAdapter's getItemViewType obtains from CardType.
        this.cardFactory = com.taldatec.card.manager.CardManager.getInstance();
        this.activity = activity;
        this.host = host;
    }

    @Override
    public Card createCard(int viewType, ViewGroup parent) {
        // The view type is turned back into a CardType by the same factory that produced its
        // index. The parent view group is not used here.
        final CardType key = cardFactory.getCardType(viewType);
        final BaseCard card = cardFactory.createCard(key, activity, host);
        // Each card is tracked so that clear can recycle it. The list grows with every card
        // created until clear runs.
        cards.add(card);
        return card;
    }

    @Override
    public void clear() {
        // After recycling, the list is emptied, so a second clear recycles nothing again.
        if (!cards.isEmpty()) {
            for(Card card : cards) {
                card.recycle();
            }
            cards.clear();
        }
    }
}
