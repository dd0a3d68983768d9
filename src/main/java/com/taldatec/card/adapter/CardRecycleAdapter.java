/*
 * Connects RecyclerView to the card system: data, exposure and release calls are forwarded to a
 * CardAdapterImpl built around this adapter. That delegate calls back into notifyDataSetChanged
 * here when data changes. View types come from each model's card type. Holders are created through
 * the delegate's card manager and bound through its card binder.
 */
package com.taldatec.card.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.taldatec.card.Card;
import com.taldatec.datasource.DataSource;
import com.taldatec.cardx.model.CardModel;
import com.taldatec.common.base.BaseFragment;
import com.taldatec.common.base.ISuperActivity;
import com.taldatec.common.util.AppConfig;

public class CardRecycleAdapter extends RecyclerView.Adapter<CardViewHolder> implements CardAdapter {
    public static boolean DEBUG = AppConfig.DEBUG;

    private CardAdapterHost adapterDelegate;
    private RecyclerView recyclerView;

    /**
     * The delegate receives this adapter as its real adapter, so its refresh requests reach
     * RecyclerView's notifyDataSetChanged.
     */
    public CardRecycleAdapter(ISuperActivity activity, BaseFragment host, RecyclerView recyclerView) {
        adapterDelegate = new CardAdapterImpl(this, activity, host);
        this.recyclerView = recyclerView;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        bindCardViewHolder(holder, position);
    }

    @Override
    public DataSource getCardDataSet() {
        return adapterDelegate.getCardDataSet();
    }

    @Override
    public CardModel getCardItem(int position) {
        return adapterDelegate.getCardItem(position);
    }

    @Override
    public void onChanged(int startPosition, int endPosition) {
        adapterDelegate.onChanged(startPosition, endPosition);
    }

    @Override
    public void setExposureListener(ExposureListener exposureListener) {
        adapterDelegate.setExposureListener(exposureListener);
    }

    @Override
    public void setCardDataSet(DataSource cardDataSet) {
        adapterDelegate.setCardDataSet(cardDataSet);
    }

    @Override
    public void setStatExposureEnabled(boolean enabled) {
        adapterDelegate.setStatExposureEnabled(enabled);
    }

    @Override
    public int getItemViewType(int position) {
        CardModel model = getCardItem(position);
        return model.newCard().getIndex();
    }

    /**
     * A null card is treated as an error and thrown. A null view instead yields a hidden
     * PlaceholderView so that RecyclerView still receives a holder.
     */
    public CardViewHolder createCardViewHolder(ViewGroup parent, int viewType) {
        final Card card = adapterDelegate.getCardManager().createCard(viewType, parent);
        if (card == null) {
            throw new NullPointerException("createCard by viewType=" + viewType + " should not be null!");
        }
        View cardView = card.inflate(parent);

        if (cardView == null) {
            Log.e("CardRecycleAdapter", "onCreateViewHolder error! createCardView=null for " + viewType);
            cardView = new PlaceholderView(adapterDelegate.getActivity());
            cardView.setVisibility(View.GONE);
        }
        return new CardViewHolder(card, cardView);
    }

    public void bindCardViewHolder(CardViewHolder holder, int position) {
        // Holders carrying a PlaceholderView are logged and left unbound, because their card has
        // no real view. A null model at a valid position is an error.
        View bindView = holder.itemView;
        if (bindView instanceof PlaceholderView) {
            Log.e("CardRecycleAdapter", "onBindViewHolder error! view=" + bindView + " for position=" + position);
            return;
        }

        CardModel model = getCardItem(position);
        if (model == null) {
            throw new NullPointerException("getItem by position=" + position + " should not be null!");
        }

        adapterDelegate.getCardBinder().bindCard(holder.card, model, position);
    }

    @Override
    public void onDataChanged() {
        adapterDelegate.onDataChanged();
    }

    @Override
    public int getItemCount() {
        DataSource dataSource = getCardDataSet();
        return dataSource == null ? 0 : dataSource.getCount();
    }

    @Override
    public void release() {
        adapterDelegate.release();
    }
}
