/*
 * Builds one clickable text row for each item at construction, so the row views and the item list
 * share their order. A click updates the shared items' selected flags and records a choice. The
 * dismiss listener turns that choice into exactly one callback for each closing. Each showing
 * recolours the rows from the current flags.
 */
package com.obmeria.playerlibrary.ijkplayer.controller;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmeria.playerlibrary.R;

import java.util.List;

/**
 * Lists the resolutions, the selected one highlighted. Picking one marks it selected and reports
 * its name when the popup closes; closing without a pick reports null.
 */
public class ResolutionPopup extends PopupWindow {

    private final List<ResolutionOption.ResolutionItem> items;
    private final LinearLayout listView;
    private ResolutionChangeListener listener;
    /**
     * Name picked since the popup last opened; it stays null until a row is clicked and is cleared
     * again on every dismiss.
     */
    private String chosen;

    public ResolutionPopup(Context context, List<ResolutionOption.ResolutionItem> items) {
        super(context);
        this.items = items;
        Resources res = context.getResources();
        int padding = res.getDimensionPixelSize(R.dimen.player_resolution_item_padding);

        listView = new LinearLayout(context);
        listView.setOrientation(LinearLayout.VERTICAL);
        for (final ResolutionOption.ResolutionItem item : items) {
            TextView itemView = new TextView(context);
            itemView.setText(item.name);
            // Horizontal padding is twice the vertical padding; for example, a 6px dimension gives
            // 12px left and right and 6px top and bottom.
            itemView.setPadding(2 * padding, padding, 2 * padding, padding);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (ResolutionOption.ResolutionItem other : ResolutionPopup.this.items) {
                        // The identity comparison leaves exactly one item selected, even when two
                        // items carry the same name.
                        other.selected = other == item;
                    }
                    chosen = item.name;
                    dismiss();
                }
            });
            listView.addView(itemView);
        }

        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(res.getColor(R.color.player_popup_background)));
        setFocusable(true);
        // With a background set and outside touches enabled, a tap outside closes the popup, and
        // that closing reports null.
        setOutsideTouchable(true);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                String resolution = chosen;
                // Clearing the choice before the callback means a later dismiss without a click
                // reports null instead of repeating the last pick.
                chosen = null;
                if (listener != null) {
                    listener.onResolutionChanged(resolution);
                }
            }
        });
    }

    public void setResolutionChangeListener(ResolutionChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        Resources res = listView.getResources();
        // Child i is the row built for item i, so the list must keep its size and order after
        // construction.
        for (int i = 0; i < items.size(); i++) {
            ((TextView) listView.getChildAt(i)).setTextColor(res.getColor(items.get(i).selected
                    ? R.color.player_resolution_selected : R.color.player_resolution_normal));
        }
        super.showAtLocation(parent, gravity, x, y);
    }
}
