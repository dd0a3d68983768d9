/*
 * Animates a view by rotating it about its own center while moving it, with both driven by the
 * same interpolated time. The constructor stores pixel deltas and start/end degrees. initialize
 * turns them into pixel values once the view size is known, and the framework calls it before the
 * first frame. applyTransformation then builds each frame's matrix: the rotation first, then the
 * translation.
 */
package com.obmeria.moviehunter.common.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * @Description 自定义动画类
 */

public class RotateTranslateAnimation extends Animation {

    /**
     * Type/value pairs feed resolveSize. ABSOLUTE values are used as pixels as they stand.
     */
    private int fromXType = ABSOLUTE;
    private int toXType = ABSOLUTE;
    private int fromYType = ABSOLUTE;
    private int toYType = ABSOLUTE;

    private float fromXValue = 0.0f;
    private float toXValue = 0.0f;
    private float fromYValue = 0.0f;
    private float toYValue = 0.0f;

    private int pivotXType = ABSOLUTE;
    private int pivotYType = ABSOLUTE;
    private float pivotXValue = 0.0f;
    private float pivotYValue = 0.0f;

    /**
     * Resolved pixel values, filled by initialize and read on every frame.
     */
    private float startX;
    private float endX;
    private float startY;
    private float endY;
    private float fromDegrees;
    private float toDegrees;
    private float pivotX;
    private float pivotY;

    public RotateTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, float fromDegrees, float toDegrees) {
        this.fromXValue = fromXDelta;
        this.toXValue = toXDelta;
        this.fromYValue = fromYDelta;
        this.toYValue = toYDelta;
        this.fromXType = ABSOLUTE;
        this.toXType = ABSOLUTE;
        this.fromYType = ABSOLUTE;
        this.toYType = ABSOLUTE;

        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;

        // RELATIVE_TO_SELF with 0.5 resolves to half the view's size, so a 200x100 view pivots at
        // (100, 50).
        pivotXValue = 0.5f;
        pivotXType = RELATIVE_TO_SELF;
        pivotYValue = 0.5f;
        pivotYType = RELATIVE_TO_SELF;

    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        //旋转的角度
        float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
        // A pivot of exactly (0, 0) rotates about the origin, which is the same result as passing
        // that pivot.
        if (pivotX == 0.0f && pivotY == 0.0f) {
            t.getMatrix().setRotate(degrees);
        } else {
            t.getMatrix().setRotate(degrees, pivotX, pivotY);
        }

        float dx = startX;
        float dy = startY;

        if (startX != endX) {
            dx = startX + ((endX - startX) * interpolatedTime);
        }
        if (startY != endY) {
            dy = startY + ((endY - startY) * interpolatedTime);
        }
        // The translation is post-applied, so the view turns about its center and then shifts. For
        // a 0 to 100 move at time 0.5, dx is 50.
        t.getMatrix().postTranslate(dx, dy);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        // The base class is initialized before the endpoints and pivot are resolved from the given
        // sizes.
        super.initialize(width, height, parentWidth, parentHeight);
        this.startX = resolveSize(this.fromXType, this.fromXValue, width, parentWidth);
        this.endX = resolveSize(this.toXType, this.toXValue, width, parentWidth);
        this.startY = resolveSize(this.fromYType, this.fromYValue, height, parentHeight);
        this.endY = resolveSize(this.toYType, this.toYValue, height, parentHeight);
        this.pivotX = resolveSize(this.pivotXType, this.pivotXValue, width, parentWidth);
        this.pivotY = resolveSize(this.pivotYType, this.pivotYValue, height, parentHeight);
    }
}
