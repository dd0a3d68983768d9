/*
 * Connects a NetworkDataSource to the card list view and translates the loader's callbacks into
 * the view's numeric states. The constructor creates the loader and registers this object as both
 * its load and pull callback. bindAdapter makes the loader the adapter's data set, and loadData
 * sets URL and config for both load and pull before starting the first load. Load-more results go
 * to the footer through showLoadState, first loads go to the whole page through endLoading, and
 * pulls go through showPullState. Card counts and hasLoadMore are always read back from the
 * loader, which is the shared state.
 */
package com.obmeria.moviehunter.ui.cardlist;

import android.content.Context;

import com.taldatec.card.adapter.CardRecycleAdapter;
import com.taldatec.common.release.ReleaseManager;
import com.taldatec.cardx.model.CardModel;
import com.taldatec.cardx.vo.CardVo;
import com.taldatec.datasource.NetworkDataSource.LoadCallback;
import com.taldatec.datasource.NetworkDataSource.PullCallback;
import com.taldatec.datasource.NetworkDataSource.RequestConfig;
import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.cardcatalog.source.NetworkDataSource;
import com.obmeria.moviehunter.model.tag.TagConfig;

import java.util.List;

public class CardListPresenterImpl implements
        LoadCallback,
        PullCallback,
        CardListContract.Presenter {
    private static final String TAG = CardListPresenterImpl.class.getSimpleName();
    /** 界面显示 */
    private CardListContract.View view;

    /**
     * Set only by loadData and handed to the loader as both load and pull config.
     */
    private RequestConfig params;
    /** 上下文 */
    private Context context;
    /** 数据产生器 */
    protected NetworkDataSource dataLoader;
    /** Card卡片适配器 */
    private CardRecycleAdapter adapter;
    /** The list's request URL. */
    private String url;

    /**
     * 构造函数
     */
    public CardListPresenterImpl(Context context, ReleaseManager manager, CardListContract.View view) {
        this.context = context;
        this.view = view;
        // 页面数据加载
        dataLoader = createDataLoader(context, manager);
        // 加载数据回调
        dataLoader.setLoadCallback(this);
        // 刷新数据回调
        dataLoader.setPullCallback(this);
    }

    @Override
    public CardModel mapLoadedModel(CardVo vo, CardModel model) {
        // Both mapping hooks return the loader's model unchanged.
        return model;
    }

    @Override
    public CardModel mapPulledModel(CardVo vo, CardModel model) {
        return model;
    }

    /**
     * 根据上下文创建数据产生器
     */
    protected NetworkDataSource createDataLoader(Context context, ReleaseManager manager) {
        return new NetworkDataSource(context, manager);
    }

    @Override
    public void refresh() {
        // 下拉刷新
        dataLoader.pull();
    }

    @Override
    public void onCacheFilled(int cardCount) {
        // A cache fill reports success only when the loader actually holds cards, and marks it
        // fromCache.
        if(dataLoader.getCount() > 0) {
            view.endLoading(true, dataLoader.hasLoadMore(), true);
        }
    }

    @Override
    public void onLoadFilled(int cardCount, boolean loadMore) {
        if(loadMore){
            if(cardCount > 0){
                if(dataLoader.hasLoadMore()) {
                    view.showLoadState(1);
                }else {
                    view.showLoadState(2);
                }
                // Example: the loader now holds 30 cards after 10 were appended, so endCount is 20
                // and the list scrolls to the first new card.
                int endCount = dataLoader.getCount() - cardCount;
                view.scrollToPosition(endCount);
            }else{
                // An empty page still reports state 4 while more may follow; otherwise it is state
                // 2, the end.
                if(dataLoader.hasLoadMore()) {
                    view.showLoadState(4);
                }else {
                    view.showLoadState(2);
                }
            }
        }else{
            if(dataLoader.getCount() > 0) {
                view.endLoading(true, dataLoader.hasLoadMore(), false);
            } else {
                view.endLoading(false, false, false);
                dataLoader.clear(true);
            }
        }
    }

    @Override
    public void bindAdapter(CardRecycleAdapter adapter) {
        if(adapter != null){
            // 设置Adapter的数据加载
            this.adapter = adapter;
            this.adapter.setCardDataSet(dataLoader);
        }
    }

    /**
     * One URL serves both load and pull. The loader is configured fully before load()
     * starts.
     */
    @Override
    public void loadData(CardListFragment.Params params) {
        this.url = params.url;
        this.params = params;
        // Joined before the loader gets the config, so urlParams and headers already carry the
        // request, extra and log maps.
        params.join();

        // 配置加载信息
        this.dataLoader.setLoadUrl(url);
        this.dataLoader.setLoadConfig(this.params);

        this.dataLoader.setPullUrl(url);
        this.dataLoader.setPullConfig(this.params);

        // 开始加载数据
        this.dataLoader.load();
    }

    @Override
    public void onCacheLoaded(String url, List<CardVo> data, Object extra, boolean hasMore) {
        view.setCategory(url);
    }

    /**
     * A load-more start shows the footer state; otherwise the whole page shows loading.
     */
    @Override
    public void onLoadStart(String url, boolean loadMore) {
        if(loadMore){
            view.showLoadState(0);
        } else {
            view.startLoading();
        }
    }

    @Override
    public void onLoadData(String url, boolean success, List<CardVo> data, Object extra, boolean hasMore) {
        // Failure is reported to the page only when no cards are held. A failure with cards
        // already shown leaves the list as it is.
        if(success) {
            view.setCategory(url);
        }
        else if(dataLoader.getCount() == 0) {
            // Only when nothing is loaded.
            view.endLoading(false, hasMore, false);
        }
    }

    @Override
    public void showLoadMoreEnd() {
        TagConfig tagConfig = new TagConfig();
        tagConfig.subtype = 2;
        tagConfig.type = 1;
        // maxCount here carries the string resource id of load_more_end, passed to the loader as
        // part of the tag config.
        tagConfig.maxCount = R.string.load_more_end;
        dataLoader.addTags(tagConfig);
    }

    @Override
    public void onPullFilled(int cardCount, boolean pullMore) {
        // The pullMore flag is ignored; zero cards become state 4 with count 0.
        if(cardCount > 0) {
            view.showPullState(1, cardCount);
        }else{
            // 空数据
            view.showPullState(4, 0);
        }
    }

    @Override
    public void load() {
        dataLoader.load();
    }

    @Override
    public void onPullStart(String url, boolean pullMore) {
        // 刷新
        view.showPullState(0, 0);
    }

    @Override
    public void onPullData(String url, boolean success, List<CardVo> data, Object extra, boolean hasMore) {
        // A failed pull is shown as state 3, which the fragment ends with the empty refresh
        // message.
        if(success) {
            view.setCategory(url);
        }else{
            // 网络错误
            view.showPullState(3, 0);
        }
    }

    @Override
    public void onPullMore(String url, boolean success, List<CardVo> data, Object extra, boolean hasMore) {
        // Handled the same way as onPullData.
        if(success) {
            view.setCategory(url);
        }else{
            // 网络错误
            view.showPullState(3, 0);
        }
    }

    @Override
    public void cancelRefresh() {
        // 取消刷新
        dataLoader.cancelPull();
    }

    @Override
    public void onLoadMore(String url, boolean success, List<CardVo> data, Object extra, boolean hasMore) {
        // A failed load-more sends state 3, which the fragment turns into an event or a snack bar.
        if(success) {
            view.setCategory(url);
        }else{
            // 网络错误
            view.showLoadState(3);
        }
    }

    /**
     * 清除已加载的数据
     */
    public void reload(){
        // Calls clear with false, unlike the empty first load in onLoadFilled, which passes true.
        dataLoader.clear(false);
    }
}
