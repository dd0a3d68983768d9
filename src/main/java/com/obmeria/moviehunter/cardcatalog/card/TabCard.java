/*
 * Turns a SimpleTag into a card: convert builds a new TabCard that holds the value as tab, and
 * newCard links the card to the subscribeCard type.
 */
package com.obmeria.moviehunter.cardcatalog.card;

import com.taldatec.card.manager.CardType;
import com.taldatec.cardx.model.CardModel;
import com.taldatec.converter.CardConverter;
import com.obmeria.moviehunter.cardcatalog.CardTypes;
import com.obmeria.moviehunter.model.tag.SimpleTag;

public class TabCard extends CardModel implements CardConverter {

	public SimpleTag tab;
	
	@Override
	public CardType newCard() {
		return CardTypes.subscribeCard;
	}

	@Override
	public CardModel convert(Object value) {
		TabCard card = null;
		// Any input that is not a SimpleTag, null included, makes convert return null.
		if (value != null && value instanceof SimpleTag) {
			card = new TabCard();
			card.tab = (SimpleTag)value;
		}
		return card;
	}

}
