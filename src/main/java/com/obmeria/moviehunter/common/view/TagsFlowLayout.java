/*
 * Builds one checkable container per adapter item inside the flow layout and keeps a set of
 * checked positions in step with the containers' checked state. setAdapter registers the layout as
 * the adapter's observer, so every data change rebuilds all views and resets the set from the
 * adapter's preset selection. Taps go through toggle, which applies the maxSelect rule and reports
 * a copy of the set, before the tag click listener is called.
 */
package com.obmeria.moviehunter.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.ui.tagsubscribe.adapter.TagAdapter;

import java.util.HashSet;
import java.util.Set;

/**
 * A FlowLayout filled from a TagAdapter. Each tag sits in a CheckableFrameLayout that a tap
 * checks or unchecks, up to max_select tags (-1: no limit; 1: a tap moves the check).
 */
public class TagsFlowLayout extends FlowLayout implements TagAdapter.DataChangeListener {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    private TagAdapter adapter;
    /**
     * When false, taps leave every check as it is and no selection is reported.
     */
    private boolean autoSelectEffect;
    private int maxSelect;
    /**
     * Holds positions, not views. A position is also the container's child index, because
     * containers are added in adapter order after removeAllViews.
     */
    private final Set<Integer> selected = new HashSet<>();
    private OnTagClickListener onTagClickListener;
    private OnSelectListener onSelectListener;

    public TagsFlowLayout(Context context) {
        this(context, null);
    }

    public TagsFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagsFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.TagsFlowLayout);
        autoSelectEffect = arr.getBoolean(R.styleable.TagsFlowLayout_autoSelectEffect, true);
        maxSelect = arr.getInt(R.styleable.TagsFlowLayout_maxSelect, -1);
        arr.recycle();
    }

    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        adapter.setObserver(this);
        onDataChanged();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    /**
     * Returns a copy, so callers can't change the layout's selection through it.
     */
    public Set<Integer> getSelectedList() {
        return new HashSet<>(selected);
    }

    /** Rebuilds the tag views; the adapter's preset selection is checked. */
    @Override
    @SuppressWarnings("unchecked")
    public void onDataChanged() {
        removeAllViews();
        // Checks made by taps are dropped on every rebuild.
        selected.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tagView = adapter.getView(this, i, adapter.getItem(i));
            final CheckableFrameLayout container = new CheckableFrameLayout(getContext());
            // The chip takes the container's checked and pressed states for its own drawables.
            tagView.setDuplicateParentStateEnabled(true);
            if (tagView.getLayoutParams() != null) {
                // The chip's margins now space the container; the chip fills it.
                container.setLayoutParams(tagView.getLayoutParams());
            }
            container.addView(tagView, new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            addView(container);
            if (adapter.getSelected().contains(i) || adapter.isSelectable(i, adapter.getItem(i))) {
                selected.add(i);
                container.setChecked(true);
            }
            // toggle runs before the click listener, so the listener already sees the new check
            // state.
            container.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(container, position);
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(container, position, TagsFlowLayout.this);
                    }
                }
            });
        }
    }

    /**
     * Example with maxSelect 3 and {0, 2, 5} checked: tapping 4 returns at the limit with no
     * report, while tapping 2 unchecks it and reports {0, 5}.
     */
    private void toggle(CheckableFrameLayout container, int position) {
        if (!autoSelectEffect) return;
        if (container.isChecked()) {
            container.setChecked(false);
            selected.remove(position);
        } else if (maxSelect == 1 && selected.size() == 1) {
            // With maxSelect 1 and {2} checked, tapping 4 unchecks child 2 and leaves {4}. The
            // child index lookup relies on positions matching child order.
            Integer previous = selected.iterator().next();
            ((CheckableFrameLayout) getChildAt(previous)).setChecked(false);
            selected.clear();
            selected.add(position);
            container.setChecked(true);
        } else if (maxSelect > 0 && selected.size() >= maxSelect) {
            return;
        } else {
            container.setChecked(true);
            selected.add(position);
        }
        if (onSelectListener != null) {
            onSelectListener.onSelected(new HashSet<>(selected));
        }
    }
}
