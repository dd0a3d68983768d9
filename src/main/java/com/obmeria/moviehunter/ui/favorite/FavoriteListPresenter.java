/*
 * Card list presenter for favourites that loads through FavoriteLoader and hands that loader the
 * view, so the loader can ask for a refresh.
 */
package com.obmeria.moviehunter.ui.favorite;

import android.content.Context;

import com.taldatec.common.release.ReleaseManager;
import com.obmeria.moviehunter.cardcatalog.source.NetworkDataSource;
import com.obmeria.moviehunter.ui.cardlist.CardListPresenterImpl;

public class FavoriteListPresenter extends CardListPresenterImpl {

    public FavoriteListPresenter(Context context, ReleaseManager releaseManager,
                                 FavoriteContract.FavoriteRefreshView view) {
        super(context, releaseManager, view);
        // The cast holds only while dataLoader is the FavoriteLoader created by createDataLoader
        // below.
        FavoriteLoader favoriteLoader = (FavoriteLoader) dataLoader;
        favoriteLoader.setRefreshView(view);
    }

    @Override
    protected NetworkDataSource createDataLoader(Context context, ReleaseManager releaseManager) {
        return new FavoriteLoader(context, releaseManager);
    }
}
