/*
 * Adds a public fingerprint string to the card response; the type has no logic of its own.
 */
package com.obmeria.moviehunter.ui.favorite;

import com.taldatec.cardx.result.CardResponse;

/**
 * Card response that also carries the fingerprint string read by FavoriteParser.
 */
public class FavoriteResponse extends CardResponse {

    public String fingerprint;
}
