/*
 * Adapter that lays out rows as headers, then data rows, then footer rows, and derives view types
 * 0, 1 and 2 from the position. Only type 1 is created and bound by the subclass; footers are
 * inflated from layout_bottom_view and are not bound. addFooter grows the footer count, and
 * addItems or setItems change the data, each followed by a full notifyDataSetChanged. Nothing in
 * this class changes headerCount from 0, so no position is ever a header.
 */
package com.obmeria.moviehunter.common.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldatec.common.logging.LogUtil;
import com.obmeria.moviehunter.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe（header and footer ，目前暂不加header，只有itemview and footer）
 * viewType: 0 header, 1 item, 2 footer
 */
public abstract class HeaderFooterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    protected LayoutInflater inflater;
    private List<T> items;
    private int headerCount = 0;
    private int footerCount = 0;

    protected FooterListener footerListener = null;

    public interface FooterListener {
    }

    public static class PlaceholderViewHolder extends RecyclerView.ViewHolder {
        protected PlaceholderViewHolder() {
            super(null);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }


    public HeaderFooterAdapter(Context context, List<T> listItems) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Kept by reference, so addItems later appends into the caller's own list.
        this.items = listItems;
    }

    protected abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        switch (viewType) {
            case 0:
                LogUtil.logDebugTagged("RecyclerHeaderBottomAdapter", "create header view here if u need");
                break;
            case 2:
                vh = new FooterViewHolder(inflater.inflate(R.layout.layout_bottom_view, parent, false));
                break;
            case 1:
                vh = createItemViewHolder(parent, viewType);
                break;
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer and placeholder holders carry no data to bind.
        if (holder instanceof FooterViewHolder || holder instanceof PlaceholderViewHolder) {
            return;
        } else {
            bindItemViewHolder(holder, position);
        }
    }

    public void addItems(List<T> addedItems) {
        if (addedItems != null && !addedItems.isEmpty()) {
            if (items != null) {
                items.addAll(addedItems);
            } else {
                items = new ArrayList<T>(addedItems);
            }
            notifyDataSetChanged();
        }
    }

    public void setItems(List<T> addedItems) {
        // Null or empty input is ignored, so this call cannot clear the data. Non-empty input is
        // copied.
        if (addedItems != null && !addedItems.isEmpty()) {
            items = new ArrayList<T>(addedItems);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 10 items and one footer, positions 0 to 9 are type 1 and position 10
        // is type 2.
        return isHeader(position) ? 0 : isFooter(position) ? 2 : 1;
    }

    public int getDataCount() {
        return items == null ? 0 : items.size();
    }

    public boolean isHeader(int position) {
        return headerCount != 0 && position < headerCount;
    }

    @Override
    public int getItemCount() {
        return headerCount + getDataCount() + footerCount;
    }

    public void addFooter() {
        footerCount++;
        notifyDataSetChanged();
    }

    public boolean isFooter(int position) {
        // Once any footer exists, every position at or after the last data row counts as a footer.
        return footerCount != 0 && position >= headerCount + getDataCount();
    }

    public T getItem(int position) {
        // Footer positions and positions past the data return null. The position is used directly
        // as a data index, which matches because there are no headers.
        return getItemViewType(position) != 1 || items == null || items.size() <= position ? null
                : items.get(position);
    }

}
