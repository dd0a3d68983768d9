/*
 * Turns a VideoInfo into a card of the videoCard type. When the card is reported as exposed, it
 * adds an impression report for the video, keyed by the entry's trackingId, after the base
 * exposure handling.
 */
package com.obmeria.moviehunter.cardcatalog.card;

import com.taldatec.card.manager.CardType;
import com.taldatec.cardx.model.CardModel;
import com.taldatec.converter.CardConverter;
import com.obmeria.moviehunter.cardcatalog.CardTypes;
import com.obmeria.moviehunter.model.tag.VideoInfo;
import com.obmeria.moviehunter.stat.VideoStats;

public class StatCard extends CardModel implements CardConverter {

	public VideoInfo entry;
	
	@Override
	public CardType newCard() {
		return CardTypes.videoCard;
	}

	@Override
	public CardModel convert(Object value) {
		StatCard card = null;
		// instanceof is false for null, so null and any other type return null.
		if (value instanceof VideoInfo) {
			VideoInfo v = (VideoInfo)value;
			card = new StatCard();
			card.entry = v;
		}
		return card;
	}
	
	@Override
	public void reportExposure() {
		super.reportExposure();
		// entry is dereferenced without a check, so this card must have been built by convert from
		// a VideoInfo.
		VideoStats.reportImpression(entry.trackingId);
	}
}
