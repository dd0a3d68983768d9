/*
 * Card list presenter for the explore screen that loads through ExploreLoader. After the base
 * class has handled each page, it forwards any search hint words found in the load extras to the
 * explore view.
 */
package com.obmeria.moviehunter.ui.explore;

import android.content.Context;

import com.taldatec.cardx.vo.CardVo;
import com.taldatec.common.release.ReleaseManager;
import com.obmeria.moviehunter.cardcatalog.source.NetworkDataSource;
import com.obmeria.moviehunter.search.suggest.RollingWords;
import com.obmeria.moviehunter.search.suggest.SearchItem;
import com.obmeria.moviehunter.ui.cardlist.CardListPresenterImpl;

import java.util.List;

public class ExploreListPresenter extends CardListPresenterImpl implements ExploreContract.ExploreCallback {

    private ExploreContract.ExploreView exploreView;

    public ExploreListPresenter(Context context, ReleaseManager releaseManager, ExploreContract.ExploreView view) {
        super(context, releaseManager, view);
        this.exploreView = view;
    }

    @Override
    protected NetworkDataSource createDataLoader(Context context, ReleaseManager releaseManager) {
        return new ExploreLoader(context, releaseManager);
    }

    @Override
    public void onLoadData(String loadUrl, boolean success, List<CardVo> pageData, Object extras, boolean hasMore) {
        // The base handling runs first; then a RollingWords extra, if present, has its items
        // passed on.
        super.onLoadData(loadUrl, success, pageData, extras, hasMore);
        if (extras != null && extras instanceof RollingWords) {
            RollingWords words = (RollingWords) extras;
            dispatchResults(words.items);
        }
    }

    private void dispatchResults(List<SearchItem> items) {
        // Null or empty item lists are dropped, so hints already shown stay in place.
        if (items != null && !items.isEmpty()) {
            exploreView.showResults(items);
        }
    }
}
