/*
 * Base RecyclerView adapter that leaves holder creation, binding and view types to subclasses and
 * adds a bind callback that fires once per item. onBindViewHolder binds through the subclass
 * first, then reports the item to itemBindListener only the first time an equal item is bound,
 * tracking reported items in shownItems. Item count and getItem read the current list, which
 * setData replaces with a copy.
 */
package com.obmeria.moviehunter.common.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe RecyclerView 基类
 */
public abstract class BaseItemAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface ItemBindListener<T> {
        void onBind(int position, int type, T bean);
    }

    private List<T> items;//数据
    //把显示过的对象放进shownItems里 每个对象只回调一次itemBindListener
    private List<T> shownItems;//已经展示出来的items
    protected LayoutInflater inflater;

    protected OnItemClickListener onItemClickListener = null;
    protected ItemBindListener<T> itemBindListener = null;


    /**
     * The given list is kept by reference, not copied, until setData replaces it.
     */
    public BaseItemAdapter(Context context, List<T> listItems) {
        this.inflater = LayoutInflater.from(context);
        this.items = listItems;
        shownItems = new ArrayList<>();
    }

    protected abstract RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType);

    protected abstract void bindItemHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemHolder(holder, position);

        if (itemBindListener != null) {
            T item = getItem(position);
            // The lookup uses equals, so duplicate items are reported once. shownItems is never
            // cleared, so after setData an item equal to one already reported is not reported
            // again.
            if (item != null && !shownItems.contains(item)) {
                int type = getItemViewType(position);
                itemBindListener.onBind(position, type, item);
                shownItems.add(item);
            }
        }
    }

    protected abstract int getViewType(int position);

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(position);
    }

    /**
     * A null list leaves the data unchanged, and an empty list clears it. Because the list is
     * copied, later changes to the caller's list do not reach the adapter.
     */
    public void setData(List<T> list) {
        if (list != null) {
            items = new ArrayList<T>(list);
            notifyDataSetChanged();
        }
    }

    public T getItem(int position) {
        // Returns null when there is no list or the position is at or past its end; for example,
        // with 3 items position 3 gives null.
        return items == null || items.size() <= position ? null : items
                .get(position);
    }
}
