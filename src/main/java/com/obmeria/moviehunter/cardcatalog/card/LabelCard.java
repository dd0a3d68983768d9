/*
 * Turns a TagVideo into a card: convert builds a new LabelCard that holds the value as label, and
 * newCard links the card to the tagCard type.
 */
package com.obmeria.moviehunter.cardcatalog.card;

import com.taldatec.card.manager.CardType;
import com.taldatec.cardx.model.CardModel;
import com.taldatec.converter.CardConverter;
import com.obmeria.moviehunter.cardcatalog.CardTypes;
import com.obmeria.moviehunter.model.tag.TagVideo;

public class LabelCard extends CardModel implements CardConverter {
	
	public TagVideo label;
	
	@Override
	public CardType newCard() {
		return CardTypes.tagCard;
	}

	@Override
	public CardModel convert(Object value) {
		LabelCard card = null;
		// Any input that is not a TagVideo, null included, makes convert return null.
		if (value != null && value instanceof TagVideo) {
			card = new LabelCard();
			card.label = (TagVideo)value;
		}
		return card;
	}

}
