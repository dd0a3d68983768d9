package com.obmeria.moviehunter.search.presenter;

import android.content.Context;

import com.taldatec.cardx.parse.CardListParser;
import com.taldatec.common.release.Releasable;
import com.obmeria.moviehunter.card.loader.NetworkDataSource;

/**
 * A network card source whose parser can attach a SearchHeader to each response.
 */
public class SearchListAdapter extends NetworkDataSource {
    public SearchListAdapter(Context context, Releasable releaseManager) {
        super(context, releaseManager);
    }

    @Override
    protected CardListParser createParser() {
        return new SearchResultParser();
    }
}
