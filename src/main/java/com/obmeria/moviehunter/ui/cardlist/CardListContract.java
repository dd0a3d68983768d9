package com.obmeria.moviehunter.ui.cardlist;

import com.taldatec.card.adapter.CardRecycleAdapter;

/**
 * 列表界面显示接口
 *
 */
public interface CardListContract {

    /**
     * 卡片列表界面Presenter。
     *
     */
    interface Presenter {

        /**
         * 加载数据
         */
        void load();

        /**
         * 绑定界面上的adapter
         */
        void bindAdapter(CardRecycleAdapter adapter);

        /**
         * Appends the end-of-list row.
         */
        void showLoadMoreEnd();

        /**
         * 刷新
         */
        void refresh();

        /**
         * 取消刷新
         */
        void cancelRefresh();

        /**
         * 根据配置加载数据
         */
        void loadData(CardListFragment.Params params);
    }

    /**
     * 卡片列表界面显示
     *
     */
    interface View {

        /**
         * Sets the category of the page's history label.
         */
        void setCategory(String category);

        /**
         * 页面已完成数据显示
         *
         * @param success    数据完成时是否成功获取得到Card
         * @param hasMore    是否还有更多数据
         * @param fromCache  数据完成是时否来自于缓存
         */
        void endLoading(boolean success, boolean hasMore, boolean fromCache);

        /**
         * 加载新的数据
         *
         * @param state 0加载中，1成功，2已结束，3网络错误，4无数据
         */
        void showPullState(int state, int cardCount);

        /**
         * 处理新增卡片的显示
         */
        void scrollToPosition(int position);

        /**
         * 开始加载
         */
        void startLoading();

        /**
         * 显示加载更多
         *
         * @param state 0加载中，1成功，2已结束，3网络错误，4无数据
         */
        void showLoadState(int state);
    }
}
