/*
 * Turns a TagList into a card: convert builds a new GenreCard that holds the list as section, and
 * newCard links the card to the genreCard type.
 */
package com.obmeria.moviehunter.cardcatalog.card;

import com.taldatec.card.manager.CardType;
import com.taldatec.cardx.model.CardModel;
import com.taldatec.converter.CardConverter;
import com.obmeria.moviehunter.cardcatalog.CardTypes;
import com.obmeria.moviehunter.model.tag.TagList;

public class GenreCard extends CardModel implements CardConverter {
	
	public TagList section;
	
	@Override
	public CardType newCard() {
		return CardTypes.genreCard;
	}

	@Override
	public CardModel convert(Object value) {
		GenreCard card = null;
		// Any input that is not a TagList, null included, makes convert return null.
		if (value != null && value instanceof TagList) {
			card = new GenreCard();
			card.section = (TagList)value;
		}
		return card;
	}
}
