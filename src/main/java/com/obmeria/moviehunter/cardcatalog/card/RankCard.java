/*
 * Turns a TagSection into a card of the searchRankCard type. It carries over the section's tag
 * list, subtype and title into public fields that RankViewHolder reads when binding.
 */
package com.obmeria.moviehunter.cardcatalog.card;

import com.taldatec.card.manager.CardType;
import com.taldatec.cardx.model.CardModel;
import com.taldatec.converter.CardConverter;
import com.obmeria.moviehunter.cardcatalog.CardTypes;
import com.obmeria.moviehunter.model.tag.TagSection;
import com.obmeria.moviehunter.search.suggest.TagItem;

import java.util.List;

public class RankCard extends CardModel implements CardConverter {

	public List<TagItem> ranks;
	public int rankType;
	public String title;
	
	@Override
	public CardType newCard() {
		return CardTypes.searchRankCard;
	}

	@Override
	public CardModel convert(Object value) {
		RankCard card = null;
		// Any input that is not a TagSection, null included, makes convert return null.
		if (value != null && value instanceof TagSection) {
			card = new RankCard();
			TagSection section = (TagSection)value;
			// ranks is the same list object as section.tags, so later changes to that list show
			// through here.
			card.ranks = section.tags;
			// The section's subtype becomes the rank type, and its title becomes the optional custom
			// title.
			card.rankType = section.subtype;
			card.title = section.title;
		}
		return card;
	}
	
}
