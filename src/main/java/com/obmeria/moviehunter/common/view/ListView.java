/*
 * Extends the platform list so it measures tall enough for all of its rows, and so a touch that
 * lands on no row is processed but not reported as consumed.
 */
package com.obmeria.moviehunter.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ListView extends android.widget.ListView {

    public ListView(Context context) {
        super(context);
    }

    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * lets the list grow to show all of its items
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in its top two bits, so the size is shifted right by two to
        // fit the remaining 30. AT_MOST with that huge bound makes the list report the height of
        // all its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            // Follows the platform rule for disabled views: they still consume the touch when
            // clickable or long-clickable.
            return isClickable() || isLongClickable();
        }
        // touches outside any item are passed on but not consumed
        final int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        if (position == INVALID_POSITION) {
            super.onTouchEvent(ev);
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }
}
