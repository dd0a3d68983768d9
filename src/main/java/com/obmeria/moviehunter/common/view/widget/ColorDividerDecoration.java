/*
 * Draws a solid divider in one colour after each item of a RecyclerView: below items in a vertical
 * list, to the right of them in a horizontal one. getItemOffsets reserves dividerSize pixels on
 * that side of every item, and onDraw paints a rectangle of the same size into that gap, so both
 * depend on the same orientation and dividerSize. The size is one unit of the caller's TypedValue
 * unit, converted to pixels.
 */
package com.obmeria.moviehunter.common.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

public class ColorDividerDecoration extends RecyclerView.ItemDecoration {

    private static final int HORIZONTAL = 0;
    private static final int VERTICAL = 1;

    /**
     * Callers pass 1 for vertical or 0 for horizontal, since the constants are private. In onDraw
     * and getItemOffsets, any value other than 1 takes the horizontal path.
     */
    private int orientation = VERTICAL;
    private int dividerSize = 1;
    private Paint paint;

    public ColorDividerDecoration(Context context, int orientation, int unit, int color) {
        this.orientation = orientation;
        if (orientation == VERTICAL || orientation == HORIZONTAL) {
            // This is one unit of the given TypedValue unit in pixels, truncated by the cast. With
            // dip at density 2.0 it is 2; at density 1.5 it is 1.
            dividerSize = (int) TypedValue.applyDimension(unit, 1,
                    context.getResources().getDisplayMetrics());
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);

        }
    }


    /*** 纵向列表：在每项下方画分隔线 */
    private void drawVertical(Canvas c, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        // The left and right padding are excluded, so the line spans only the content area of the
        // list.
        int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts below the child's bottom margin so it lands in the gap that
            // getItemOffsets reserves. For example, bottom 100, margin 8 and dividerSize 2 paint
            // rows 108 to 110.
            int top = child.getBottom() + layoutParams.bottomMargin;
            c.drawRect(left, top, right, top + dividerSize, paint);
        }
    }

    /*** 横向列表：在每项右侧画分隔线 */
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // This mirrors the vertical case along x. A child right edge of 200 with a right
            // margin of 4 draws from 204 to 204 + dividerSize.
            int left = child.getRight() + layoutParams.rightMargin;
            c.drawRect(left, top, left + dividerSize, bottom, paint);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == VERTICAL) {
            // Every item gets the gap, including the last one, so the list also ends with a
            // divider.
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }
}
