/*
 * Turns a TagConfig into a card: convert builds a new BannerCard that holds the value instead of
 * filling this instance, and newCard links the card to the topBottomCard type.
 */
package com.obmeria.moviehunter.cardcatalog.card;

import com.taldatec.card.manager.CardType;
import com.taldatec.cardx.model.CardModel;
import com.taldatec.converter.CardConverter;
import com.obmeria.moviehunter.cardcatalog.CardTypes;
import com.obmeria.moviehunter.model.tag.TagConfig;

public class BannerCard extends CardModel implements CardConverter {
	
	public TagConfig item;

	@Override
	public CardType newCard() {
		return CardTypes.topBottomCard;
	}

	@Override
	public CardModel convert(Object value) {
		BannerCard card = null;
		// Any other input, null included, makes convert return null.
		if (value != null && value instanceof TagConfig) {
			card = new BannerCard();
			card.item = (TagConfig)value;
		}
		return card;
	}

}
