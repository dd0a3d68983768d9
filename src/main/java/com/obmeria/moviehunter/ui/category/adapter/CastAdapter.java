/*
 * Shows cast tags as grid cells: each CategoryItem supplies a name and an artwork URL that Fresco
 * loads progressively into the cell's image view. The HeaderFooterAdapter base calls cell creation
 * and binding, and it owns the item list and the inflater. Tapping a cell opens the label detail
 * screen for the item's tagId and records a click event with that id.
 */
package com.obmeria.moviehunter.ui.category.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.taldatec.statistic.StatCore;
import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.common.image.CustomDraweeView;
import com.obmeria.moviehunter.common.view.adapter.HeaderFooterAdapter;
import com.obmeria.moviehunter.ui.category.model.CategoryItem;
import com.obmeria.moviehunter.ui.label.LabelDetailActivity;

import java.util.List;

public class CastAdapter extends HeaderFooterAdapter<CategoryItem> {

    public CastAdapter(Context context, List<CategoryItem> list) {
        super(context, list);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView attach the cell itself while the
        // parent's layout params still apply.
        View v = inflater.inflate(R.layout.cast_gv_item_view, parent, false);
        return new CastViewHolder(v);
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A holder of another type is left untouched, and so is any holder whose item at this
        // position is null.
        if (holder instanceof CastViewHolder) {
            final CastViewHolder mh = (CastViewHolder) holder;
            final CategoryItem item = getItem(position);
            if (item != null) {
                mh.nameView.setText(item.tagName);
                ImageRequest imageRequest = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(item.artworks))
                        .setProgressiveRenderingEnabled(true)
                        .build();
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(imageRequest)
                        .build();
                mh.imageView.setController(controller);
                // A new listener is set on every bind, so a recycled cell opens the item it now
                // shows, not the one it showed before.
                mh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCastLabel(v.getContext(), item);
                    }
                });
            }
        }
    }

    private final class CastViewHolder extends RecyclerView.ViewHolder {

        /**
         * Looks up the name and image views once per cell, so binding needs no further
         * findViewById calls.
         */
        public CastViewHolder(View v) {
            super(v);
            itemView = v;
            nameView = (TextView) v.findViewById(R.id.cast_name);
            imageView = (CustomDraweeView) v.findViewById(R.id.cast_img);
        }

        View itemView;
        TextView nameView;
        CustomDraweeView imageView;
    }

    private void openCastLabel(Context context, CategoryItem category) {
        // The detail screen and the statistics event both take the item's tagId as their only
        // value.
        LabelDetailActivity.start(context, category.tagId);
        StatCore.onEventValue("ca_cast_clk", category.tagId);
    }
}
