/*
 * Lays out child items along an arc around an anchor point and animates them out from that point
 * and back into it. onMeasure derives the arc radius from the angle range, child count and child
 * size, and sizes the layout as a square. onLayout places each child at that radius when expanded,
 * or stacks them all at the center when collapsed. toggle(true) starts one staggered animation per
 * child. The child that starts last posts onAnimationsEnd, which clears the animations, relays out
 * with the flipped flag, reports to the listener and resets isAnimating so the next toggle can
 * run.
 */
package com.obmeria.moviehunter.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;

import com.obmeria.moviehunter.R;

/**
 * arc layout use for ArcMenu
 */
public class ArcLayout extends ViewGroup {

    /**
     * Angles are in degrees and run clockwise on screen because y grows downward: 270 points
     * straight up and 360 points right.
     */
    private float startAngle = 270;
    private float endAngle = 360;

    /**
     * Width and height in pixels forced on every child in onMeasure, and the side of each square
     * from computeItemRect.
     */
    private int childSize;

    /**
     * Written on each onMeasure and read by onLayout and animateItem, so it holds the radius from
     * the latest measure pass.
     */
    private int radius;
    private int childPadding = 10;
    private int menuPadding = 20;

    /**
     * When set, its center, converted into this layout's coordinates, replaces the layout's own
     * center as the arc origin.
     */
    private View anchorView;
    private boolean isAnimating;

    private boolean expanded = false;
    private ArcMenu.OnExpandListener listener;

    public ArcLayout(Context context) {
        super(context);
    }

    public ArcLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ArcLayout, 0, 0);
            startAngle = typedArray.getFloat(R.styleable.ArcLayout_fromDegrees, 270);
            endAngle = typedArray.getFloat(R.styleable.ArcLayout_toDegrees, 360);
            childSize = Math.max(typedArray.getDimensionPixelSize(R.styleable.ArcLayout_childSize, 0), 0);
            typedArray.recycle();
        }
    }

    /**
     * Picks the radius at which neighbouring children, spaced evenly over the arc, sit childSize +
     * childPadding apart along the chord: half that gap divided by the sine of half the step
     * angle. Example: 90 degrees, 4 children, size 40, padding 10 gives integer 50 / 2 = 25 and a
     * step of 30 degrees. Half the step is 15 degrees, with a sine of about 0.2588, so 25 / 0.2588
     * is about 96.6, truncated to 96 and raised to minRadius 100. Fewer than two children have no
     * gap, so minRadius is returned.
     */
    private static int computeRadius(float arcAngle, int childCount, int childSize, int childPadding, int minRadius) {
        if (childCount < 2) {
            return minRadius;
        }
        int computeRadius = (int) (((childSize + childPadding) / 2) / Math.sin(Math.toRadians((arcAngle / (childCount - 1)) / 2)));
        return Math.max(computeRadius, minRadius);
    }

    /**
     * Reverses the order while closing so the item that opened last closes first; with 4 items,
     * index 0 maps to 3.
     */
    private static int mapIndex(boolean expanded, int count, int index) {
        return expanded ? (count - 1 - index) : index;
    }

    /**
     * The raw delay grows by delayPercent * duration per mapped position and is then reshaped by
     * the interpolator over the whole span. Example, closing with 4 children, 200 ms, 0.1 and
     * AccelerateInterpolator (t squared): index 1 maps to 2, the raw delay is 40 of a total 80,
     * the fraction is 0.5, and the result is 80 * 0.25 = 20 ms.
     */
    private static long computeDelay(int childCount, boolean expanded, int index, float delayPercent, long duration, Interpolator interpolator) {
        float delayPerChild = delayPercent * duration;
        long delay = (long) (delayPerChild * mapIndex(expanded, childCount, index));
        float totalDelay = delayPerChild * childCount;
        float delayPercentage = delay / totalDelay;
        return (long) (totalDelay * interpolator.getInterpolation(delayPercentage));
    }

    /**
     * Returns a childSize square centered on the point at angle level and distance radius. With
     * center (150,150), radius 100, level 270 and size 40, the point is (150,50) and the rect is
     * (130,30,170,70).
     */
    private static Rect computeItemRect(int centerX, int centerY, int radius, float level, int childSize) {
        double x = centerX + radius * Math.cos(Math.toRadians(level));
        double y = centerY + radius * Math.sin(Math.toRadians(level));
        return new Rect((int) (x - childSize / 2), (int) (y - childSize / 2),
                (int) (x + childSize / 2), (int) (y + childSize / 2));
    }

    private static Animation createOpenAnimation(float x1, float x2, float y1, float y2, long offset, long duration, Interpolator interpolator) {
        Animation animation = new RotateTranslateAnimation(x1, x2, y1, y2, 0, 360 * 2);
        animation.setStartOffset(offset);
        animation.setDuration(duration);
        animation.setInterpolator(interpolator);
        // Keeps the end transform so the item stays at its target until onAnimationsEnd clears it
        // and the relayout puts it there for real.
        animation.setFillAfter(true);
        return animation;
    }

    private static Animation createCloseAnimation(float x1, float x2, float y1, float y2, long offset, long duration, Interpolator interpolator) {
        // false lets each part keep its own interpolator instead of sharing the set's.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setFillAfter(true);
        // The first half spins the item once in place at a constant rate; the second part starts
        // only after it and moves the item with the caller's interpolator. For 200 ms that is a
        // 100 ms spin, then a 100 ms move.
        long preDuration = duration / 2;
        Animation preTranslateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        preTranslateAnimation.setStartOffset(offset);
        preTranslateAnimation.setDuration(preDuration);
        preTranslateAnimation.setInterpolator(new LinearInterpolator());
        preTranslateAnimation.setFillAfter(true);
        animationSet.addAnimation(preTranslateAnimation);
        Animation translateAnimation = new RotateTranslateAnimation(x1, x2, y1, y2, 360, 360 * 2);
        translateAnimation.setStartOffset(offset + preDuration);
        translateAnimation.setDuration(duration - preDuration);
        translateAnimation.setInterpolator(interpolator);
        translateAnimation.setFillAfter(true);
        animationSet.addAnimation(translateAnimation);
        return animationSet;
    }

    /**
     * called after the item animations of an open or close have ended
     */
    private void onAnimationsEnd() {
        // Clearing the animations drops the fill-after transforms; requestLayout then places the
        // children from the already flipped expanded flag, so they don't jump back. isAnimating is
        // reset last so the next toggle is accepted only after the listener has run.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).clearAnimation();
        }
        requestLayout();
        if (this.listener != null) {
            this.listener.onExpandChanged(expanded);
        }
        this.isAnimating = false;
    }

    /**
     * arc layout item animation
     *
     * @param view     the view animation work on
     * @param index    the location for menu item
     * @param duration animation duration
     */
    private void animateItem(final View view, int index, long duration) {
        // Read before toggle flips the flag, so false means opening: the target radius is
        // this.radius while the children are still stacked at the center. true means closing
        // toward radius 0.
        boolean expanded = this.expanded;

        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        if (this.anchorView != null) {
            // The anchor's left and top are relative to its parent; subtracting this layout's left
            // and top gives local coordinates when both share that parent, as in ArcMenu.
            centerX = this.anchorView.getWidth() / 2 + this.anchorView.getLeft() - this.getLeft();
            centerY = this.anchorView.getHeight() / 2 + this.anchorView.getTop() - this.getTop();
        }

        int radius = expanded ? 0 : this.radius;

        int childCount = getChildCount();
        float startAngle = this.startAngle;
        float diff = (this.endAngle - this.startAngle) / (childCount - 1);
        float level = startAngle + diff * index;

        Rect rect = computeItemRect(centerX, centerY, radius, level, childSize);
        // The translation runs from the child's current laid-out corner to the target square's
        // corner.
        int tranX = rect.left - view.getLeft();
        int tranY = rect.top - view.getTop();

        // Closing accelerates into the center; opening overshoots with tension 1.5 and settles.
        Interpolator interpolator = expanded ? new AccelerateInterpolator() : new OvershootInterpolator(1.5f);

        long delay = computeDelay(childCount, expanded, index, 0.1f, duration, interpolator);

        Animation animation = expanded ?
                createCloseAnimation(0, tranX, 0, tranY, delay, duration, interpolator) :
                createOpenAnimation(0, tranX, 0, tranY, delay, duration, interpolator);

        index = mapIndex(expanded, childCount, index);

        // After mapping, the last mapped index carries the longest delay, so its end marks the end
        // of the whole sweep; the pre-decrement turns childCount into that last index.
        if (index == --childCount) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // Posted so the relayout and the listener run after the animation framework's
                    // callback has returned rather than inside it.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onAnimationsEnd();
                        }
                    });
                }
            });
        }

        // setAnimation only attaches the animation; it starts on the next draw, which the
        // invalidate in toggle triggers.
        view.setAnimation(animation);
    }

    public void setAngleRange(float startAngle, float endAngle) {
        if (this.startAngle != startAngle || this.endAngle != endAngle) {
            this.startAngle = startAngle;
            this.endAngle = endAngle;
            requestLayout();
        }
    }

    /**
     * menu open or close toggle
     *
     * @param show menu will show
     */
    public void toggle(boolean show) {
        if (isAnimating) {
            // let it complete the cycle before accepting
            // another toggle request
            return;
        }

        isAnimating = true;
        // true animates and flips expanded each time, so repeated toggle(true) calls alternate
        // between open and close. false requests a layout that runs after the flag below flips, so
        // the items jump straight to the new state.
        if (show) {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View item = getChildAt(i);
                animateItem(item, i, 200);
            }
        } else {
            requestLayout();
            isAnimating = false;
        }
        expanded = !expanded;
        invalidate(); // force draws
    }

    public int getChildPadding() {
        return childPadding;
    }

    public int getChildSize() {
        return childSize;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        if (this.anchorView != null) {
            centerX = this.anchorView.getWidth() / 2 + this.anchorView.getLeft() - this.getLeft();
            centerY = this.anchorView.getHeight() / 2 + this.anchorView.getTop() - this.getTop();
        }

        int radius = expanded ? this.radius : 0;
        int childCount = getChildCount();
        // Step between neighbours. With 270 to 360 and 4 children it is 30, giving levels 270,
        // 300, 330 and 360.
        float degree = (endAngle - startAngle) / (childCount - 1);
        float level = startAngle;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            Rect rect = computeItemRect(centerX, centerY, radius, level, this.childSize);
            level += degree;
            child.layout(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The absolute value makes a reversed range give the same radius.
        float arcAngel = Math.abs(endAngle - startAngle);
        int childCount = getChildCount();
        int minRadius = 100;
        radius = computeRadius(arcAngel, childCount, childSize, childPadding, minRadius);
        // Incoming measure specs are ignored. Example: radius 100, childSize 40, childPadding 10
        // and menuPadding 20 give 200 + 40 + 10 + 40 = 290 for both sides.
        int width = 2 * radius + childSize + childPadding + menuPadding * 2;
        setMeasuredDimension(width, width);
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            // EXACTLY forces every child to childSize whatever its own layout params say.
            child.measure(MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY));
        }
    }

    public void setAnchorView(View view) {
        this.anchorView = view;
    }

    public void setChildPadding(int childPadding) {
        if (this.childPadding == childPadding || childPadding < 0) {
            return;
        }

        this.childPadding = childPadding;
        requestLayout();
    }

    public void setChildSize(int childSize) {
        // Negative sizes and unchanged values are ignored, so no needless relayout happens.
        if (this.childSize != childSize && childSize >= 0) {
            this.childSize = childSize;
            requestLayout();
        }
    }

    /**
     * Only stores the flag; no layout or animation follows until something else requests a layout.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setOnExpandListener(final ArcMenu.OnExpandListener listener) {
        this.listener = listener;
    }
}
