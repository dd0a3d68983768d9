/*
 * Adapter for a search suggestion list that mixes history entries, a clear-all row and prediction
 * entries. getViewType maps each item's getType code to a view type, createItemHolder inflates the
 * layout for that view type, and bindItemHolder casts the item to the matching row class. Taps are
 * forwarded to the SearchFacade listener and each logs a StatCore event. The clear row asks for
 * confirmation through one dialog that is built on first use and then reused.
 */
package com.obmeria.moviehunter.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatec.statistic.StatCore;
import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.common.view.adapter.BaseItemAdapter;
import com.obmeria.moviehunter.common.view.widget.CustomDialog;
import com.obmeria.moviehunter.common.view.widget.RippleView;
import com.obmeria.moviehunter.search.presenter.SearchFacade;
import com.obmeria.moviehunter.search.suggest.HistoryItem;
import com.obmeria.moviehunter.search.suggest.PredictionItem;
import com.obmeria.moviehunter.search.suggest.TypedItem;

import java.util.List;

public class SearchAdapter extends BaseItemAdapter<TypedItem>
{
    private Context context;
    /**
     * Created on the first tap of the clear row and kept for later taps.
     */
    private CustomDialog clearDialog;
    private SearchFacade listener;
    
    public SearchAdapter(Context context, List<TypedItem> list, SearchFacade listener)
    {
        super(context, list);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType)
    {
        // An unrecognised view type returns a null holder, which bindItemHolder skips.
        RecyclerView.ViewHolder viewHolder = null;
        View view = null;
        switch (viewType)
        {
        case 0:
            view = inflater.inflate(R.layout.search_item_view_history, parent, false);
            viewHolder = new HistoryViewHolder(view);
            break;
        case 1:
            view = inflater.inflate(R.layout.search_item_view_clear, parent, false);
            viewHolder = new ClearViewHolder(view);
            break;
        case 2:
            view = inflater.inflate(R.layout.search_item_view_prediction, parent, false);
            viewHolder = new PredictionViewHolder(view);
            break;
        default:
            break;
        }
        return viewHolder;
    }

    @Override
    protected void bindItemHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (holder != null)
        {
            if (holder instanceof HistoryViewHolder)
            {
                // getViewType returns 0 for history items but also for null items and unrecognised
                // types, so this cast succeeds only when the item here is a HistoryItem or null.
                TypedItem item = getItem(position);
                ((HistoryViewHolder) holder).bind((HistoryItem) item);
            }
            else if (holder instanceof ClearViewHolder)
            {
                ((ClearViewHolder) holder).bind();
            }
            else if (holder instanceof PredictionViewHolder)
            {
                // View type 2 comes only from item type 3, so this item is expected to be a
                // PredictionItem.
                TypedItem item = getItem(position);
                ((PredictionViewHolder) holder).bind((PredictionItem) item);
            }
        }
    }

    @Override
    protected int getViewType(int position)
    {
        // Example: item type 2 gives view type 0, -1 gives 1, 3 gives 2; a null item or any other
        // type falls through to 0.
        TypedItem item = getItem(position);
        if (item != null)
        {
            switch(item.getType()) {
            case 2: // history
                return 0;
            case -1: // clear
                return 1;
            case 3: // prediction
                return 2;
            }
        }
        return 0;
    }

    private class HistoryViewHolder extends RecyclerView.ViewHolder
    {
        private View historyView;
        private TextView textView;
        private ImageView deleteIcon;

        private HistoryViewHolder(View itemView)
        {
            super(itemView);

            // The whole row selects the entry, while the separate delete icon removes it.
            historyView = itemView.findViewById(R.id.rl_history);

            textView = (TextView) itemView.findViewById(R.id.tv_history);
            deleteIcon = (ImageView) itemView.findViewById(R.id.iv_clear);
        }

        public void bind(final HistoryItem item)
        {
            if (item != null)
            {
                // Holders are recycled, so listeners are set again on each bind and capture the
                // item bound last.
                historyView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        listener.selectItem(item);
                        StatCore.onEvent("se_his_clk");
                    }
                });
                textView.setText(item.getText());
                deleteIcon.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // The history entry is deleted by its text, not by the item object.
                        listener.deleteHistory(item.getText());
                        StatCore.onEvent("se_his_del");
                    }
                });
            }
        }
    }
    
    private class ClearViewHolder extends RecyclerView.ViewHolder
    {
        private RippleView clearButton;

        private ClearViewHolder(View itemView)
        {
            super(itemView);

            // Cast to RippleView, so the rl_clear view in this layout must be one.
            clearButton = (RippleView) itemView.findViewById(R.id.rl_clear);
        }

        public void bind()
        {
            clearButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Built once; its buttons close over the adapter's listener and the
                    // constructor's context.
                    if (clearDialog == null)
                    {
                        clearDialog = new CustomDialog(context, 1);
                        clearDialog.setTitle(R.string.history_dialog_title);
                        clearDialog.setMessage(R.string.history_dialog_message);
                        clearDialog.setCancelable(true);

                        clearDialog.setPositiveButton(R.string.history_dialog_yes,
                                new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                StatCore.onEvent("se_his_clear");
                                // The event is logged and the history cleared before the dialog
                                // closes.
                                listener.clearHistory();
                                clearDialog.dismiss();
                            }

                        });
                        clearDialog.setNegativeButton(R.string.history_dialog_no,
                                new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                clearDialog.dismiss();
                            }

                        });
                    }

                    // Shown on every tap, whether the dialog was just built or reused.
                    clearDialog.show();
                }
            });
        }
    }
    
    private class PredictionViewHolder extends RecyclerView.ViewHolder
    {
        private View container;
        private TextView textView;

        private PredictionViewHolder(View itemView)
        {
            super(itemView);

            container = itemView.findViewById(R.id.rl_prediction);
            textView = (TextView) itemView.findViewById(R.id.tv_prediction);
        }

        public void bind(final PredictionItem item)
        {
            if (item != null)
            {
                textView.setText(item.getText());
                container.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // A prediction tap goes to selectSuggestion, while a history tap goes to
                        // selectItem.
                        listener.selectSuggestion(item);
                        StatCore.onEvent("se_pred_clk");
                    }
                });
            }
        }
    }
}
