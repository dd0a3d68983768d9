/*
 * Builds the icon and title views in code and routes every state change through setChecked.
 * setChecked reapplies the colour tint and the title's visibility from the current checked flag,
 * colours and mode. The colour and mode setters store the value and call setChecked with the
 * unchanged flag, so changes show at once.
 */
package com.obmeria.moviehunter.common.view.widget.bottomtab;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab: an icon over a title, in the selected colour while checked. In a mode with a bit in
 * its lowest hex digit the title shows on the checked tab only. The tab colour fills the bar's
 * ripple when the tab is chosen.
 */
public class TabItem extends LinearLayout implements TabItemProvider {
    private final ImageView icon;
    private final TextView title;
    private final int tabColor;
    /**
     * Defaults: white at partial alpha for unchecked tabs, opaque white for the checked one.
     */
    private int normalColor = 0x99ffffff;
    private int selectedColor = 0xffffffff;
    private int mode;
    private boolean checked;

    public TabItem(Context context, int iconRes, CharSequence text, int tabColor, Object tag) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        icon = new ImageView(context);
        icon.setImageResource(iconRes);
        addView(icon);
        title = new TextView(context);
        title.setText(text);
        title.setTextSize(12);
        addView(title);
        this.tabColor = tabColor;
        setTag(tag);
        // Applies the initial unchecked colours. mode is still 0 here, so the title starts
        // visible.
        setChecked(false);
    }

    @Override
    public TabItem getTabItem() {
        return this;
    }

    public int getTabColor() {
        return tabColor;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        int color = checked ? selectedColor : normalColor;
        icon.setColorFilter(color);
        title.setTextColor(color);
        // Only the lowest hex digit of mode counts: with 0x10 the title always shows, with 0x01 it
        // shows on the checked tab alone.
        title.setVisibility(checked || (mode & 0x0000000f) == 0 ? VISIBLE : GONE);
    }

    public void setNormalColor(int color) {
        normalColor = color;
        setChecked(checked);
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        setChecked(checked);
    }

    public void setIconSize(int size) {
        // Sets a square icon of size px, replacing the icon's layout params.
        icon.setLayoutParams(new LayoutParams(size, size));
    }

    public void setMode(int mode) {
        this.mode = mode;
        setChecked(checked);
    }
}
