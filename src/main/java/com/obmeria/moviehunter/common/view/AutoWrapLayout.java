/*
 * Lays out children left to right and wraps to a new line when the running right edge passes the
 * available width. onMeasure and onLayout each run the same wrapping pass, using the spacing
 * values read once in the constructor: onMeasure counts lines to size the layout, and onLayout
 * places each child. The measured height is the line count, capped by maxLine when it is set,
 * times the line pitch, plus one extra lineSpacing.
 */
package com.obmeria.moviehunter.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.obmeria.moviehunter.R;

public class AutoWrapLayout extends ViewGroup {
    private int paddingHorizontal;
    private int lineSpacing;
    private int itemSpacing;
    private int maxLine;

    public AutoWrapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public AutoWrapLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.AutoWrapLayout);
        // Unset line spacing falls back to paddingHorizontal, and a maxLine of -1 means no limit.
        paddingHorizontal = attributes.getDimensionPixelOffset(R.styleable.AutoWrapLayout_paddingHorizontal, 10);
        lineSpacing = attributes.getDimensionPixelOffset(R.styleable.AutoWrapLayout_lineSpacing, -1);
        lineSpacing = lineSpacing == -1 ? paddingHorizontal : lineSpacing;
        itemSpacing = attributes.getDimensionPixelOffset(R.styleable.AutoWrapLayout_itemSpacing, 10);
        maxLine = attributes.getInt(R.styleable.AutoWrapLayout_maxLine, -1);
        attributes.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        // Lines count from 1, so the first row's bottom is lineSpacing + height, which leaves one
        // lineSpacing above it.
        int lineIndex = 1;
        // right is the right edge of the child just placed, in parent coordinates starting at l.
        int right = l;
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();

            if (i == 0) {
                right += (paddingHorizontal + width);
            } else {
                right += (itemSpacing + width);
            }

            if (right > r) {
                //换行
                right = l + width + paddingHorizontal;
                lineIndex++;
            }
            int diff = (lineSpacing + height) * lineIndex;
            // l and r are in the parent's coordinates; children are placed in this layout's own.
            view.layout(right - width - l, diff - height, right - l, diff);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredlineSpacing = 0;
        int lineIndex = 1;
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // The usable width excludes paddingHorizontal on both sides.
        widthSize -= paddingHorizontal * 2;
        int count = getChildCount();
        // height of the last measured child, used as the line height
        int itemHeight = 0;
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            // Passing 0 for both specs gives UNSPECIFIED mode, so each child measures at its own
            // preferred size, whatever the parent allows.
            view.measure(0, 0);
            int width = view.getMeasuredWidth();
            itemHeight = view.getMeasuredHeight();
            // Lines break as in onLayout: the first item and each new line start after
            // paddingHorizontal, the others after itemSpacing.
            int spacer = i == 0 ? paddingHorizontal : itemSpacing;
            measuredlineSpacing += (spacer + width);
            if (measuredlineSpacing > widthSize) {
                //换行
                measuredlineSpacing = paddingHorizontal + width;
                lineIndex++;
            }
        }

        // maxLine caps only the reported line count. Extra lines are still laid out beyond the
        // measured height.
        int height = maxLine != -1 ? Math.min(maxLine, lineIndex) : lineIndex;

        // With itemHeight 40, lineSpacing 10 and 3 lines: (40 + 10) * 3 + 10 = 160.
        height = (itemHeight + lineSpacing) * height + lineSpacing;

        setMeasuredDimension(widthSize, height);
    }

    /**
     * Non-positive values are ignored, so this cannot switch back to the unlimited -1.
     */
    public void setMaxLine(int l) {
        if (l > 0) {
            maxLine = l;
            requestLayout();
        }
    }
}
