/*
 * Draws a one-dp divider in the app's divider colour after each RecyclerView item: below items in
 * a vertical list, to the right of them in a horizontal one. getItemOffsets reserves the gap and
 * onDraw fills it, and both branch on the same orientation and dividerSize. setOrientation accepts
 * only 0 or 1 and throws IllegalArgumentException for anything else, so a bad value fails at
 * construction.
 */
package com.obmeria.moviehunter.common.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.obmeria.moviehunter.R;

public class DividerDecoration extends RecyclerView.ItemDecoration {
    private static final int HORIZONTAL = 0;
    private static final int VERTICAL = 1;

    private int orientation;
    private int dividerSize = 1;
    private Paint paint;
    private Context context;

    public DividerDecoration(Context context, int orientation) {
        this.context = context;
        setOrientation(orientation);
        // At this point dividerSize still holds 1 and is passed as the unit, which is
        // TypedValue.COMPLEX_UNIT_DIP. The result is one dp in pixels, truncated: 3 at density 3.0
        // and 1 at density 1.5.
        dividerSize = (int) TypedValue.applyDimension(dividerSize, 1,
                context.getResources().getDisplayMetrics());
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(context.getResources().getColor(R.color.divider));
        paint.setStyle(Paint.Style.FILL);
    }


    /*** 纵向列表：在每项下方画分隔线 */
    private void drawVertical(Canvas c, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        // The line spans the laid-out width minus padding, so it covers only the content area.
        int right = parent.getWidth() - parent.getPaddingRight();
        int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line begins just past the child's bottom margin, inside the reserved gap. For
            // example, bottom 80 plus margin 0 draws from 80 to 80 + dividerSize.
            int top = child.getBottom() + layoutParams.bottomMargin;
            c.drawRect(left, top, right, top + dividerSize, paint);
        }
    }

    /*** 横向列表：在每项右侧画分隔线 */
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();
        int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // This uses the same rule along x: with right edge 150 and margin 6, the line covers
            // 156 to 156 + dividerSize.
            int left = child.getRight() + layoutParams.rightMargin;
            c.drawRect(left, top, left + dividerSize, bottom, paint);
        }
    }


    /**
     * Only 0 (horizontal) and 1 (vertical) pass this check. Because the constructor calls it, an
     * invalid value fails before any drawing happens.
     */
    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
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
        // Every item, including the last, gets this gap, so the list also ends with a divider.
        if (orientation == VERTICAL) {
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }
}
