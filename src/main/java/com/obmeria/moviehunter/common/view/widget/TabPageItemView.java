/*
 * A tab item view that holds a title TextView and the tab's index. It also declares an interface
 * that a caller implements to supply each position's title and text style. titleView is looked up
 * only in onFinishInflate, so the view must be inflated from a layout that contains that id.
 */
package com.obmeria.moviehunter.common.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmeria.moviehunter.R;

public class TabPageItemView extends RelativeLayout {
    private TextView titleView;
    private int index;

    public TabPageItemView(Context context) {
        super(context);
    }

    public TabPageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabPageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.tv_tab_top_title);
    }

    public void setTextStyle(int style) {
        // There is no null check, so calling this before inflation finishes throws a
        // NullPointerException, unlike setTitle.
        titleView.setTextAppearance(getContext(), style);
    }

    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        // The index is only stored here, for the caller to read back through getIndex.
        this.index = index;
    }

    /**
     * The title and style are both looked up by position, matching the values that setTitle and
     * setTextStyle take.
     */
    public interface TabTitleProvider {
        CharSequence getTitle(int position);

        int getTextStyle(int position);
    }
}
