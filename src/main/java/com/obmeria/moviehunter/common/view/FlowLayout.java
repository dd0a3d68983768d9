/*
 * Lays children out left to right and starts a new row whenever the next child, margins included,
 * would pass the inner width. onMeasure runs the wrap once to size the view from the widest row
 * and the sum of the row heights. onLayout runs the same wrap again against the laid-out width and
 * records each row's views, width and height in the shared lists. It then places the rows top to
 * bottom, with each row's start set by gravity. Both passes skip GONE children, and the two wrap
 * rules must stay in step or rows overflow the measured height.
 */
package com.obmeria.moviehunter.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.obmeria.moviehunter.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps children into rows and aligns each row by gravity. Child margins count toward row width
 * and height.
 */
public class FlowLayout extends ViewGroup {
    //保存所有的控件
    protected List<List<View>> lineViews = new ArrayList<List<View>>();
    //保存每一行的高度
    protected List<Integer> lineHeights = new ArrayList<Integer>();
    /**
     * Width of each row, margins included, filled by onLayout and read for the gravity offsets.
     */
    protected List<Integer> lineWidths = new ArrayList<Integer>();

    /**
     * Row being filled while wrapping. On a wrap it is stored in lineViews and replaced, never
     * cleared in place, and the placing loop reuses this field to walk the stored rows.
     */
    private List<View> currentLine = new ArrayList<View>();

    private int gravity;    // 0：居中  -1：居左  1：居右

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs,
                      int defStyle) {
        super(context, attrs, defStyle);

        // Reads from the TagsFlowLayout styleable, the same attribute set the TagsFlowLayout
        // subclass reads.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.TagsFlowLayout);
        // Defaults to 0, which is centered. Values other than -1, 0 and 1 match no case in
        // onLayout.
        gravity = arr.getInt(R.styleable.TagsFlowLayout_gravity, 0);
        arr.recycle();
    }

    /**
     * onMeasure and onLayout cast every child's params to MarginLayoutParams, so all three
     * factories must build that type or the casts throw ClassCastException.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        /**
         * 每次都重新清空，不这样做会导致之后的数据累加上来
         */
        lineViews.clear();
        lineHeights.clear();
        lineWidths.clear();
        currentLine.clear();

        //记录当前行的宽度，判断是否需要换行
        int rowWidth = 0;
        //当前行的最大高度
        int rowHeight = 0;

        // This is the full width including padding. The wrap test and the gravity offsets below
        // subtract the padding.
        int width = getWidth();

        //遍历所有的孩子
        int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            // GONE children take no row space and get no layout call, as in onMeasure.
            if (child.getVisibility() == View.GONE)
                continue;
            MarginLayoutParams lp = (MarginLayoutParams) child
                    .getLayoutParams();

            // Wrapping must follow the same rule as onMeasure, or the rows laid out won't match
            // the measured height. A child too wide for any row sits alone. If it is the first
            // child, an empty zero-height row is recorded before it, which shifts nothing.
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // 如果已经需要换行
            if (rowWidth + childWidth + lp.leftMargin

                    + lp.rightMargin > width - getPaddingLeft()
                    - getPaddingRight()) {

                // 记录当前行的高度，宽度，以及所有View
                lineHeights.add(rowHeight);
                // This list object itself is stored, so a wrap starts a new list instead of
                // clearing this one.
                lineViews.add(currentLine);
                lineWidths.add(rowWidth);

                //对界定值进行重置
                // 重置行宽
                rowWidth = 0;
                // 重置行高
                rowHeight = lp.topMargin + childHeight + lp.bottomMargin;
                // 重置view的集合
                currentLine = new ArrayList<View>();
            }

            // Example: with an inner width of 300 and children taking 140 each with margins, the
            // row grows to 140 and then 280. The third child would make 420, so it wraps and opens
            // the next row at 140.
            rowWidth += childWidth + lp.leftMargin + lp.rightMargin;
            rowHeight = Math.max(rowHeight, childHeight + lp.topMargin
                    + lp.bottomMargin);
            currentLine.add(child);
        }
        //处理最后一行
        lineHeights.add(rowHeight);
        // The last row is closed here whatever its size, so with no visible children a single
        // empty row of width and height 0 is placed, which moves nothing.
        lineWidths.add(rowWidth);
        lineViews.add(currentLine);

        // 设置子View的位置
        //记录单前绘制的left和top
        int left = getPaddingLeft();
        int top = getPaddingTop();
        //行数
        int lineNum = lineViews.size();
        for (int i = 0; i < lineNum; i++) {
            // 设置每行的子view的位置
            currentLine = lineViews.get(i);
            int lineHeight = lineHeights.get(i);
            int lineWidth = lineWidths.get(i);

            // 开始对左边进行了重置
            switch (gravity) {
                // Left gravity starts every row at the left padding.
                case -1:
                    left = getPaddingLeft();
                    break;
                case 0:
                    // With width 300, a 200 row and no padding, the row starts at 50. Row width
                    // already includes margins.
                    left = (width - getPaddingLeft() - getPaddingRight() - lineWidth) / 2 + getPaddingLeft();
                    break;
                // Right gravity: with width 300, a 280 row and no padding, the row starts at 20.
                case 1:
                    left = width - lineWidth - getPaddingRight();
                    break;
            }

            for (int j = 0; j < currentLine.size(); j++) {
                View child = currentLine.get(j);
                // 判断child的状态
                if (child.getVisibility() == View.GONE) {
                    continue;
                }

                MarginLayoutParams lp = (MarginLayoutParams) child
                        .getLayoutParams();
                //计算childView的left,top,right,bottom
                int lc = left + lp.leftMargin;
                int tc = top + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();

                child.layout(lc, tc, rc, bc);

                left += child.getMeasuredWidth() + lp.leftMargin

                        + lp.rightMargin;
            }

            // Rows stack by their recorded height, which already includes the tallest child's
            // vertical margins.
            top += lineHeight;
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        // width ends as the widest row and height as the sum of the row heights, both without
        // padding.
        int width = 0;
        int height = 0;

        // 记录每一行的宽度与高度
        int lineWidth = 0;
        int lineHeight = 0;
        int cCount = getChildCount();

        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            // 测量子View的宽和高
            if (child.getVisibility() == View.GONE) {
                // The last line is normally closed when the last child is handled. If that child
                // is GONE, it is closed here instead.
                if (i == cCount - 1) {
                    width = Math.max(lineWidth, width);
                    height += lineHeight;
                }
                continue;
            }
            // measureChild does not account for margins, so they are added to the child size
            // below.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // 得到child的lp
            MarginLayoutParams lp = (MarginLayoutParams) child
                    .getLayoutParams();

            // 当前子空间实际占据的宽度
            int childWidth = child.getMeasuredWidth() + lp.leftMargin

                    + lp.rightMargin;
            // 当前子空间实际占据的高度
            int childHeight = child.getMeasuredHeight() + lp.topMargin
                    + lp.bottomMargin;

            //如果加入当前child,则超出最大巨宽度，则的到目前最大宽度给width，类加height
            if (lineWidth + childWidth > sizeWidth - getPaddingLeft() - getPaddingRight()) {

                // On a wrap, the closed row's width competes for the maximum and its height is
                // added to the total; the child then opens the new row.
                width = Math.max(width, lineWidth);

                lineWidth = childWidth;

                // 记录行高
                height += lineHeight;

                lineHeight = childHeight;
            } else

            {

                //否则累加值lineWidth,lineHeight取最大高度

                lineWidth += childWidth;

                lineHeight = Math.max(lineHeight, childHeight);
            }

            //如果是最后一个，则将当前记录的最大宽度和当前lineWidth作比较

            if (i == cCount - 1) {
                // Example: AT_MOST 300 wide with 10 px side padding and rows of 280 and 140
                // reports a width of 300. With rows 50 and 40 high and no vertical padding, it
                // reports a height of 90.
                width = Math.max(lineWidth, width);
                height += lineHeight;
            }
        }
        // EXACTLY keeps the given size. Any other mode reports content size plus padding.
        setMeasuredDimension(modeWidth == MeasureSpec.EXACTLY ? sizeWidth
                : width + getPaddingLeft() + getPaddingRight(), modeHeight == MeasureSpec.EXACTLY ? sizeHeight
                : height + getPaddingTop() + getPaddingBottom());
    }
}
