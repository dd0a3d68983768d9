/*
 * Turns a TitledTag into a card: convert builds a new ItemCard that holds the value as item, and
 * newCard links the card to the topicCard type.
 */
package com.obmeria.moviehunter.cardcatalog.card;

import com.taldatec.card.manager.CardType;
import com.taldatec.cardx.model.CardModel;
import com.taldatec.converter.CardConverter;
import com.obmeria.moviehunter.cardcatalog.CardTypes;
import com.obmeria.moviehunter.model.tag.TitledTag;

public class ItemCard extends CardModel implements CardConverter {

	public TitledTag item;
	
	@Override
	public CardType newCard() {
		return CardTypes.topicCard;
	}

	@Override
	public CardModel convert(Object value) {
		ItemCard card = null;
		// Any input that is not a TitledTag, null included, makes convert return null.
		if (value != null && value instanceof TitledTag) {
			card = new ItemCard();
			card.item = (TitledTag)value;
		}
		return card;
	}
}
