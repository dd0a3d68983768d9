/*
 * Maps a raw card object to a CardModel; newCard gives the CardType.
 */
package com.taldatec.converter;

import com.taldatec.card.manager.CardType;
import com.taldatec.cardx.model.CardModel;

public interface CardConverter {
    CardType newCard();

    CardModel convert(Object ov);
}
