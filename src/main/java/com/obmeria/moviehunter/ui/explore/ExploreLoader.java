/*
 * Network card source for the explore list that differs from NetworkDataSource only in parsing
 * responses with ExploreParser, which also extracts search hint words.
 */
package com.obmeria.moviehunter.ui.explore;

import android.content.Context;

import com.taldatec.cardx.parse.CardListParser;
import com.taldatec.common.release.ReleaseRegistry;
import com.obmeria.moviehunter.cardcatalog.source.NetworkDataSource;

public class ExploreLoader extends NetworkDataSource {
    public ExploreLoader(Context context, ReleaseRegistry releaseRegistry) {
        super(context, releaseRegistry);
    }

    @Override
    protected CardListParser createRequest() {
        return new ExploreParser();
    }
}
