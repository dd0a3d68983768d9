/*
 * Drives the search result list on top of the generic card-list presenter. search() clears the
 * list, records the query, drops the last header and starts a load. Each response first passes
 * through onLoadData, which keeps a SearchHeader extra when one is present. onLoadFilled then
 * picks one of three outcomes for a first page: no results, a recommendation banner at the top, or
 * a result-count row placed around the leading card. The banner and the count row are TagConfig
 * items inserted through searchLoader, which is the same object the superclass uses as its data
 * loader, so they land in the displayed list.
 */
package com.obmeria.moviehunter.search.presenter;

import android.content.Context;

import com.taldatec.cardx.model.CardModel;
import com.taldatec.cardx.vo.CardVo;
import com.taldatec.common.release.ReleaseManager;
import com.taldatec.statistic.StatCore;
import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.model.tag.TagConfig;
import com.obmeria.moviehunter.cardcatalog.source.NetworkDataSource;
import com.obmeria.moviehunter.cardcatalog.card.RankCard;
import com.obmeria.moviehunter.cardcatalog.card.StatCard;
import com.obmeria.moviehunter.search.suggest.SearchHeader;
import com.obmeria.moviehunter.search.suggest.SearchItem;
import com.obmeria.moviehunter.ui.cardlist.CardListFragment;
import com.obmeria.moviehunter.ui.cardlist.CardListPresenterImpl;

import java.util.List;

/**
 * Presenter for search results. It uses the last SearchHeader received to add either a top banner
 * or a video count row.
 */
public class SearchResultPresenter extends CardListPresenterImpl implements SearchViewContracts.SearchListListener {
    private Context context;
    private SearchViewContracts.SearchView view;
    private SearchLoader searchLoader;
    /**
     * The header from the latest response that carried one; it is null from each search() until a
     * response brings a new one.
     */
    private SearchHeader header;
    /**
     * The item given to the latest search(); its text is the value sent with the result stats.
     */
    private SearchItem query;

    public SearchResultPresenter(Context context, ReleaseManager manager, SearchViewContracts.SearchView view) {
        super(context, manager, view);
        this.context = context;
        this.view = view;
    }

    /**
     * Puts the count row after a leading RankCard (position 1) or before a leading StatCard
     * (position 0). No row is added for any other first card, when no header has been received, or
     * when the count is 0.
     */
    private void showResultCount() {
        // Maps the code from getFirstItemType to an insert index. A leading RankCard (code 1)
        // gives index 1, so the row sits just after it; a leading StatCard (code 2) gives index 0,
        // so the row sits above it; code 0 leaves pos at -1 and nothing is added.
        int topType = getFirstItemType();
        int pos = -1;
        switch (topType) {
            case 1:
                pos = 1;
            break;
            case 2:
                pos = 0;
            break;
        }

        if (pos >= 0 && header != null) {
            int videoCount = header.videoTotal;
            if (videoCount > 0) {
                TagConfig item = new TagConfig();
                item.subtype = 3;
                // The count is passed as text, so 42 videos fills the resource's placeholder with
                // "42".
                item.title = String.format(context.getResources().getString(R.string.search_result_video), String.valueOf(videoCount));
                item.type = 1;
                searchLoader.addItemAt(pos, item);
            }
        }
    }

    /**
     * Returns 1 when a RankCard is first, 2 when a StatCard is first, and 0 for an empty list or
     * any other card.
     */
    private int getFirstItemType() {
        // dataLoader is the superclass's loader, which createDataLoader set to searchLoader; the
        // count check keeps getItem(0) from running on an empty list.
        if (dataLoader.getCount() >= 1) {
            CardModel card = dataLoader.getItem(0);
            if (card != null) {
                if (card instanceof RankCard) {
                    return 1;
                } else if (card instanceof StatCard) {
                    return 2;
                }
            }
        }
        return 0;
    }

    @Override
    protected NetworkDataSource createDataLoader(Context context, ReleaseManager manager) {
        // Kept so that extra rows can be inserted. It is the same object returned as the data
        // loader.
        searchLoader = new SearchLoader(context, manager);
        return searchLoader;
    }

    @Override
    public void onLoadFilled(int total, boolean loadMore) {
        // The superclass handles the fill first, so the checks below read the loader with the new
        // page already in it.
        super.onLoadFilled(total, loadMore);
        // Only a first page's fill, not a load-more, reports stats or inserts rows.
        if (!loadMore) {
            // A zero total always ends in onNoResults, whatever the header says; the recommend
            // flag is checked only when there are results.
            if (total == 0) {
                view.onNoResults();
            } else if (header != null && header.isRecommend) {
                TagConfig item = new TagConfig();
                item.subtype = 1;
                // maxCount carries a string resource id here, not a count.
                item.maxCount = R.string.search_no_result;
                item.type = 1;
                searchLoader.addItemAt(0, item);
                view.showItem(item);

                if (query != null) {
                    StatCore.report("se_res_empty", query.getText());
                }
            } else {
                if (query != null) {
                    StatCore.report("se_res_ok", query.getText());
                }
                // The count row is inserted before onResults is called.
                showResultCount();
                view.onResults();
            }
        }
    }

    public void search(SearchItem item, CardListFragment.Params p) {
        // The query is set before loadData() so that later fill callbacks report the new search
        // text; the last search's header goes, as the new response may carry none.
        reload();
        query = item;
        this.header = null;
        loadData(p);
    }

    @Override
    public void onLoadData(String dataUrl, boolean success, List<CardVo> cards, Object extra, boolean hasMore) {
        super.onLoadData(dataUrl, success, cards, extra, hasMore);
        // An extra that is not a header leaves the previous header in place.
        if (extra != null && extra instanceof SearchHeader) {
            this.header = (SearchHeader) extra;
        }
    }
}
