/*
 * Holds the data-handling logic behind a card adapter, while the real adapter, usually a
 * RecyclerView adapter, forwards its calls here and receives refresh requests back. It owns the
 * current data source and registers itself as that source's listener. It owns a card manager that
 * creates and later recycles cards, and a binder that keeps its own reference to the data set.
 * Data-change callbacks trigger a refresh of the real adapter on the UI thread. Position-change
 * callbacks report exposure for every card in the visible range when exposure stats are on.
 */
package com.taldatec.card.adapter;

import android.app.Activity;

import com.taldatec.datasource.DataSource;
import com.taldatec.cardx.model.CardModel;
import com.taldatec.common.logging.LogUtil;
import com.taldatec.common.base.BaseFragment;
import com.taldatec.common.base.ISuperActivity;
import com.taldatec.common.util.AppConfig;
import com.taldatec.common.util.Preconditions;

class CardAdapterImpl implements CardAdapterHost {

    public static boolean DEBUG = AppConfig.DEBUG;

    private CardAdapter realAdapter;
    private Activity activity;

    private DataSource cardDataSet;
    private boolean statExposureEnabled;
    private CardManager cardManager;
    private CardBinder cardBinder;
    private BaseFragment parentHost;

    @Override
    public DataSource getCardDataSet() {
        return cardDataSet;
    }

    @Override
    public CardModel getCardItem(int position) {
        return cardDataSet == null ? null : cardDataSet.getItem(position);
    }

    /**
     * The pending-task registration goes to the fragment when one is given, otherwise to the
     * activity. The binder is built while cardDataSet is still null, so it sees data only after
     * setCardDataSet passes the set on.
     */
    public CardAdapterImpl(CardAdapter realAdapter, ISuperActivity activity, BaseFragment host) {
        Preconditions.checkNotNull(realAdapter, "realAdapter");
        Preconditions.checkNotNull(activity, "activity");
        this.realAdapter = realAdapter;
        this.activity = activity.getActivity();
        this.parentHost = host;
        if (parentHost != null) {
            parentHost.getPendingTasks().register(this);
        } else {
            activity.getPendingTasks().register(this);
        }
        this.cardManager = new CardManagerImpl(this.activity, host);
        this.cardBinder = new DefaultCardBinder(cardDataSet);
    }

    /**
     * The end position is inclusive and the loop stops at the end of the item list. For example,
     * with range 3..7 and 5 items, only items 3 and 4 report exposure. This path reads cardDataSet
     * directly, so exposure stats should be enabled only once a data set is set.
     */
    @Override
    public void onChanged(int startPosition, int endPosition) {
        // 滚动停止时stat曝光位置以下的view
        if (statExposureEnabled) {
            if (DEBUG) {
                LogUtil.logDebugTagged("CardStatInfo", "onStatExpoWhenScrollIdle start:" + startPosition
                        + " end:" + endPosition);
            }
            for (int i = startPosition; i <= endPosition; i++) {
                if (i >= cardDataSet.getItems().size()) {
                    break;
                }
                CardModel model = cardDataSet.getItems().get(i);
                if (model != null) {
                    model.reportExposure();
                    if (exposureListener != null) {
                        exposureListener.onCardExposed(model);
                    }
                }
            }
        }
    }

    private ExposureListener exposureListener = null;

    @Override
    public void setExposureListener(ExposureListener exposureListener) {
        this.exposureListener = exposureListener;
    }

    @Override
    public void setCardDataSet(final DataSource cardDataSet) {
        // Only a new, non-null, different source moves the listener: the old source is detached
        // and this object is attached, so later data changes arrive at onDataChanged.
        if (cardDataSet != null && this.cardDataSet != cardDataSet) {
            if (this.cardDataSet != null) {
                this.cardDataSet.setListener(null);
            }
            this.cardDataSet = cardDataSet;
            this.cardDataSet.setListener(this);
            cardBinder.setCardDataSet(cardDataSet);
            this.notifyDataSetChanged();
        } else {
            // A null or identical source lands here; the listener registration is left as it was,
            // but the binder and the view are still refreshed.
            this.cardDataSet = cardDataSet;
            cardBinder.setCardDataSet(cardDataSet);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public void setStatExposureEnabled(boolean enabled) {
        statExposureEnabled = enabled;
    }

    @Override
    public void notifyDataSetChanged() {
        realAdapter.notifyDataSetChanged();
    }

    /**
     * Uses Activity.runOnUiThread, which runs the refresh at once when already on the UI thread
     * and posts it otherwise.
     */
    @Override
    public void onDataChanged() {
        LogUtil.logDebugTagged("CardAdapter", "onDataChanged");
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public void release() {
        cardManager.clear();
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public CardManager getCardManager() {
        return cardManager;
    }

    @Override
    public CardBinder getCardBinder() {
        return cardBinder;
    }
}
