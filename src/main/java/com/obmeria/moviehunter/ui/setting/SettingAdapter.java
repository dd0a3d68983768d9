/*
 * Adapts setting rows to a RecyclerView with two view types: regular rows inflated from a layout,
 * and an invisible fixed-height spacer for the empty item. Each regular row shows its icon and
 * title plus either right-hand text or the arrow icon. The cache row's text comes from the size
 * last passed to setCacheSize, and row taps go to the click listener held by the base adapter.
 */
package com.obmeria.moviehunter.ui.setting;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatec.common.util.MainHandler;
import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.common.view.adapter.BaseItemAdapter;

import java.util.List;

public class SettingAdapter extends BaseItemAdapter<SettingItemFactory.SettingItem> {

    private Context context;
    private String cacheSize;

    public SettingAdapter(Context context, List<SettingItemFactory.SettingItem> items) {
        super(context, items);
        this.context = context;
    }

    /**
     * Linear scan for the cache row, returning 0 when none is found. With the logged-in list it
     * finds position 4; with the logged-out list, position 3.
     */
    private int findCacheItemPosition() {
        int count = getItemCount();
        for (int i=0; i<count; i++) {
            SettingItemFactory.SettingItem item = getItem(i);
            if (item.type == SettingItemFactory.SETTING_ITEM_CACHE) {
                return i;
            }
        }
        return 0;
    }

    public void setCacheSize(String size) {
        this.cacheSize = size;
        final int position = findCacheItemPosition();
        // notifyItemChanged runs through the main handler, so setCacheSize may be called off the
        // UI thread; the position is captured before posting.
        MainHandler.get().post(new Runnable() {
            @Override
            public void run() {
                notifyItemChanged(position);
            }
        });
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            // Type 1 is a regular row and type 2 the spacer, matching getViewType; any other type
            // leaves holder null.
            case 1:
                View root = inflater.inflate(R.layout.setting_item_view, parent, false);
                holder = new ItemViewHolder(root);
                break;

            case 2:
                // The spacer is a plain invisible View whose minimum height comes from a dimension
                // resource, so it takes up space without drawing anything.
                View emptyView = new View(context);
                int emptyHeight = context.getResources().getDimensionPixelSize(R.dimen.setting_empty_item_height);
                emptyView.setMinimumHeight(emptyHeight);
                emptyView.setVisibility(View.INVISIBLE);
                holder = new FooterViewHolder(emptyView);
                break;
        }
        return holder;
    }

    @Override
    protected void bindItemHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder holderImpl = (ItemViewHolder) holder;
            SettingItemFactory.SettingItem item = getItem(position);
            if (item == null) {
                return;
            }

            //if cache, set cache size
            if (item.type == SettingItemFactory.SETTING_ITEM_CACHE) {
                item.rightText = TextUtils.isEmpty(cacheSize)?"0B":cacheSize;
            }

            // The icon is set even when it is null, as for the debug row, so a recycled holder
            // does not keep an earlier row's icon.
            holderImpl.iconView.setImageDrawable(item.icon);
            holderImpl.titleView.setText(item.title);

            // Right text and arrow are mutually exclusive. Both visibilities are set in each
            // branch because holders are reused.
            if (!TextUtils.isEmpty(item.rightText)) {
                // rightText
                holderImpl.rightIconView.setVisibility(View.GONE);
                holderImpl.rightTextView.setVisibility(View.VISIBLE);
                holderImpl.rightTextView.setText(item.rightText);
            } else {
                holderImpl.rightIconView.setVisibility(View.VISIBLE);
                holderImpl.rightTextView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected int getViewType(int position) {
        SettingItemFactory.SettingItem item = getItem(position);
        // A null item falls back to the regular type.
        return item != null && item.type == SettingItemFactory.SETTING_ITEM_EMPTY ? 2 : 1;
    }

    final class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconView;
        TextView titleView;
        ImageView rightIconView;
        TextView rightTextView;

        public ItemViewHolder(View root) {
            super(root);
            iconView = (ImageView) root.findViewById(R.id.setting_icon);
            titleView = (TextView) root.findViewById(R.id.setting_main_title);
            rightIconView = (ImageView) root.findViewById(R.id.setting_right_icon);
            rightTextView = (TextView) root.findViewById(R.id.setting_right_title);
            root.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Clicks report the holder's current adapter position, and SettingActivity reads the
            // item at that index.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    final class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
