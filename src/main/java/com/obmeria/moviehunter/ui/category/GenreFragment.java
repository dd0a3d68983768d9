/*
 * Replaces CategoryListFragment's default adapter, for the top-level genre path, with one whose
 * cells are GenreItemViews at full width and genre_item_height tall. A tap on a cell opens
 * GenreActivity for that genre's tag.
 */
package com.obmeria.moviehunter.ui.category;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.common.view.adapter.HeaderFooterAdapter;
import com.obmeria.moviehunter.ui.category.model.CategoryItem;

import java.util.List;

/**
 * Grid of the top-level genres; a genre opens its tag's pages.
 */
public class GenreFragment extends CategoryListFragment {

    @Override
    protected String getPath() {
        return "/Video/Genre";
    }

    @Override
    protected HeaderFooterAdapter<CategoryItem> createAdapter(List<CategoryItem> items) {
        return new HeaderFooterAdapter<CategoryItem>(activity, items) {
            @Override
            protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
                GenreItemView view = new GenreItemView(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        parent.getResources().getDimensionPixelSize(R.dimen.genre_item_height)));
                // ViewHolder is abstract, so an empty anonymous subclass wraps the view.
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
                // bind() takes a TagItem and sets its own listener for the label page. The
                // listener set just after it replaces that one, so a tap in this grid opens
                // GenreActivity instead.
                final CategoryItem item = getItem(position);
                ((GenreItemView) holder.itemView).bind(item);
                // On the category page a genre opens its own pages.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GenreActivity.start(v.getContext(), item.tagId);
                    }
                });
            }
        };
    }
}
