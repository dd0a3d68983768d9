/*
 * Reuses the network card source and swaps only the parser, returning a SearchResultParser for
 * requests.
 */
package com.obmeria.moviehunter.search.presenter;

import android.content.Context;

import com.taldatec.cardx.parse.CardListParser;
import com.taldatec.common.release.ReleaseRegistry;
import com.obmeria.moviehunter.cardcatalog.source.NetworkDataSource;

/**
 * A network card source whose parser can attach a SearchHeader to each response.
 */
public class SearchLoader extends NetworkDataSource {
    public SearchLoader(Context context, ReleaseRegistry releaseManager) {
        super(context, releaseManager);
    }

    /**
     * Hands back a new SearchResultParser on each call instead of a shared one.
     */
    @Override
    protected CardListParser createRequest() {
        return new SearchResultParser();
    }
}
