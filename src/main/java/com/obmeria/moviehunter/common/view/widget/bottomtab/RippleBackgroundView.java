/*
 * Keeps a list of coloured circles fed by addRipple and grows them one step per onDraw, asking for
 * another frame on each pass. Once a circle reaches maxRadius, which onMeasure sets from the
 * view's diagonal, its colour is set as the view background and painted over the whole view for
 * that frame. The circle is then removed.
 */
package com.obmeria.moviehunter.common.view.widget.bottomtab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.obmeria.moviehunter.common.image.DensityUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Draws expanding circles; once a circle covers the whole view, its colour becomes the background
 * and the circle is dropped.
 */
class RippleBackgroundView extends View {
    private Context context;
    private float maxRadius;
    /**
     * Circles are drawn in the order added, so a newer ripple paints over older ones; each holds
     * its own colour and centre.
     */
    private List<RippleCircle> ripples;
    private Paint paint;

    public RippleBackgroundView(Context context) {
        super(context);
        initialize(context);
    }

    private void initialize(Context context) {
        this.context = context;
        ripples = new ArrayList<>();
        paint = new Paint();
        paint.setAntiAlias(true);
        setFitsSystemWindows(true);
    }

    /**
     * x and y are in this view's coordinates. The invalidate below starts the frame loop if no
     * ripple was running.
     */
    public void addRipple(int color, float x, float y) {
        RippleCircle ripple = new RippleCircle();
        ripple.color = color;
        // Every ripple starts with a radius of 2 dp.
        ripple.radius = DensityUtils.dpToPx(context, 2.0F);
        ripple.centerX = x;
        ripple.centerY = y;

        ripples.add(ripple);

        invalidate();
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (Iterator<RippleCircle> iterator = ripples.iterator(); iterator.hasNext(); ) {
            RippleCircle ripple = iterator.next();
            paint.setColor(ripple.color);

            // With maxRadius 1093 and a start of 6 px at density 3, each step adds about 36.4. The
            // 30th step reaches about 1099, and the next frame swaps in the background.
            if (ripple.radius < maxRadius) {
                // The radius grows by a thirtieth of maxRadius per frame, so a ripple fills the
                // view in about 30 frames.
                ripple.radius = ripple.radius + maxRadius / 30;
                RectF rect = new RectF(ripple.centerX - ripple.radius, ripple.centerY - ripple.radius, ripple.centerX + ripple.radius, ripple.centerY + ripple.radius);
                canvas.drawOval(rect, paint);
            } else {
                // A new background would only show from the next draw, so the rect paints the
                // colour now. Removing through the iterator keeps the loop valid.
                setBackgroundColor(ripple.color);
                canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);
                iterator.remove();
            }

            // Requesting another frame keeps the animation going while ripples remain; with an
            // empty list nothing is invalidated.
            invalidate();
        }
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This is the view's diagonal, so a circle of this radius covers the view from any centre
        // inside it; 1080 x 168 px gives about 1093. Before the first measure it is 0, so a ripple
        // becomes the background at once.
        maxRadius = (float) Math.sqrt((getMeasuredHeight() * getMeasuredHeight()) + (getMeasuredWidth() * getMeasuredWidth()));
    }

    class RippleCircle {
        public int  color;
        public float radius;
        public float centerX;
        public float centerY;
    }
}
