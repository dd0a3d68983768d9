/*
 * Pages through card list responses like PagingCardListParser and also reads the hot search words
 * from each response.
 */
package com.obmeria.moviehunter.ui.explore;

import com.taldatec.cardx.result.CardResponse;
import com.taldatec.common.json.DataObject;
import com.obmeria.moviehunter.cardcatalog.source.PagingCardListParser;
import com.obmeria.moviehunter.search.suggest.RollingWords;

public class ExploreParser extends PagingCardListParser {

    @Override
    public void parseExtras(CardResponse response, DataObject dataObject) {
        RollingWords hotWords = RollingWords.parse(dataObject);
        // When parsing yields null, response.data is left unchanged.
        if (hotWords != null) {
            response.data = hotWords;
        }
    }
}
