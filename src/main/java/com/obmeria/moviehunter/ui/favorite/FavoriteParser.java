/*
 * Parses paged favourite card lists into FavoriteResponse objects, adding the fingerprint string
 * read from each response after the base extras.
 */
package com.obmeria.moviehunter.ui.favorite;

import com.taldatec.cardx.result.CardResponse;
import com.taldatec.common.json.DataObject;
import com.obmeria.moviehunter.cardcatalog.source.PagingCardListParser;

public class FavoriteParser extends PagingCardListParser {

    @Override
    protected CardResponse newResponse() {
        return new FavoriteResponse();
    }

    @Override
    protected void parseExtras(CardResponse response, DataObject dataObject) {
        // Base extras are parsed first, so the fingerprint is added on top of them.
        super.parseExtras(response, dataObject);
        // Relies on newResponse creating a FavoriteResponse; any other response type would throw
        // ClassCastException here.
        FavoriteResponse favoriteResponse = (FavoriteResponse) response;
        favoriteResponse.fingerprint = dataObject.getString("fingerprint");
    }
}
