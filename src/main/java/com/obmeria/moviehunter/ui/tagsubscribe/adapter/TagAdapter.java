/*
 * Base adapter for a FlowLayout: it holds the item list and a set of selected positions, and a
 * subclass builds each item's view. Changes reach the layout only through notifyDataChanged(),
 * which calls the observer passed to setObserver(), so an observer must be set before any notify.
 * isSelectable() returns false unless overridden.
 */
package com.obmeria.moviehunter.ui.tagsubscribe.adapter;

import android.view.View;

import com.obmeria.moviehunter.common.view.FlowLayout;

import java.util.HashSet;
import java.util.List;

public abstract class TagAdapter<T> {
    /**
     * 数据
     */
    private List<T> items;
    /**
     * 选中的集合，每个int值是views的索引
     */
    private HashSet<Integer> selectedPositions = new HashSet<>();

    public abstract View getView(FlowLayout parent, int position, T t);

    public boolean isSelectable(int position, T item) {
        return false;
    }

    public int getCount() {
        // Reports 0 before any items are set.
        return items == null ? 0 : items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * Returns the live set, so callers' changes alter the adapter's selection.
     */
    public HashSet<Integer> getSelected() {
        return selectedPositions;
    }

    public void notifyDataChanged() {
        observer.onDataChanged();
    }

    public void setObserver(DataChangeListener listener) {
        observer = listener;
    }

    public void setItems(List<T> data) {
        items = data;
    }

    public interface DataChangeListener {
        void onDataChanged();
    }

    private DataChangeListener observer;
}
