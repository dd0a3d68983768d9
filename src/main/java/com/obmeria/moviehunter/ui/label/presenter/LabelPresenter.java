/*
 * Extends the card list presenter so that every page response also goes through LabelInfo.parse.
 * Any parsed info reaches the view after the base class has handled the cards. Params given to
 * setParams are reused for both further loads and pull refreshes of the same loader.
 */
package com.obmeria.moviehunter.ui.label.presenter;

import android.content.Context;

import com.taldatec.cardx.parse.CardListParser;
import com.taldatec.cardx.result.CardResponse;
import com.taldatec.cardx.vo.CardVo;
import com.taldatec.common.json.DataObject;
import com.taldatec.common.release.ReleaseManager;
import com.obmeria.moviehunter.cardcatalog.source.PagingCardListParser;
import com.obmeria.moviehunter.cardcatalog.source.NetworkDataSource;
import com.obmeria.moviehunter.ui.cardlist.CardListFragment;
import com.obmeria.moviehunter.ui.cardlist.CardListPresenterImpl;
import com.obmeria.moviehunter.ui.label.model.LabelInfo;

import java.util.List;

/**
 * Loads a label's videos page by page; the first page also brings the label's info.
 */
public class LabelPresenter extends CardListPresenterImpl {
    private final LabelContract.View view;

    public LabelPresenter(Context context, ReleaseManager manager, LabelContract.View view) {
        super(context, manager, view);
        this.view = view;
    }

    @Override
    protected NetworkDataSource createDataLoader(Context context, ReleaseManager manager) {
        // The data source is built with a parser whose extras hook stores the label info as the
        // response's extra data. That value is null on any page without "tag_info".
        return new NetworkDataSource(context, manager) {
            @Override
            protected CardListParser createRequest() {
                return new PagingCardListParser() {
                    @Override
                    protected void parseExtras(CardResponse response, DataObject node) {
                        response.data = LabelInfo.parse(node);
                    }
                };
            }
        };
    }

    /**
     * The first call loads the first page; later calls load the next one.
     */
    public void loadVideos(CardListFragment.Params params) {
        loadData(params);
    }

    /** Later loads and pulls are sent with these params. */
    public void setParams(CardListFragment.Params params) {
        // The params are joined before the loader keeps them, and the same object serves as both
        // the load config and the pull config.
        params.join();
        dataLoader.setLoadConfig(params);
        dataLoader.setPullConfig(params);
    }

    /** Automatic loading has ended: the end row closes the list. */
    public void stopAutoLoad() {
        showLoadMoreEnd();
    }

    @Override
    public void onLoadData(String url, boolean success, List<CardVo> data, Object extra, boolean hasMore) {
        super.onLoadData(url, success, data, extra, hasMore);
        // A null extra fails instanceof, so a page without label info leaves the shown header as
        // it was.
        if (extra instanceof LabelInfo) {
            view.showLabelInfo((LabelInfo) extra);
        }
    }
}
