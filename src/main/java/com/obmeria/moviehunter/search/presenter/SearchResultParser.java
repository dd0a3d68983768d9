/*
 * Extends the paging card list parser so a search response also carries a SearchHeader built from
 * its extra data.
 */
package com.obmeria.moviehunter.search.presenter;

import com.taldatec.cardx.result.CardResponse;
import com.taldatec.common.json.DataObject;
import com.obmeria.moviehunter.cardcatalog.source.PagingCardListParser;
import com.obmeria.moviehunter.search.suggest.SearchHeader;

public class SearchResultParser extends PagingCardListParser {

    @Override
    public void parseExtras(CardResponse response, DataObject data) {
        if (data != null) {
            SearchHeader result = new SearchHeader();
            // A header that fails to parse leaves response.data unchanged.
            if (result.parse(data)) {
                response.data = result;
            }
        }
    }
}
