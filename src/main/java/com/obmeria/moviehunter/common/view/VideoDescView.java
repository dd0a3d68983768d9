/*
 * A compound view that shows a title line and a secondary line, with a divider, inflated from a
 * layout into this frame. Optional XML attributes override both text sizes and the divider width
 * in pixels. bindVideo fills the title, then either the video's engaged action or its duration and
 * watch count joined by a separator. Getters expose the child views for further styling by
 * callers.
 */
package com.obmeria.moviehunter.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.common.util.CommonUtils;
import com.obmeria.moviehunter.model.tag.VideoInfo;

/**
 * @Description 视频描述（标题+简介）
 */

public class VideoDescView extends FrameLayout {
    /**
     * These are pixel values, or -1 when the attribute is absent.
     */
    private int bigTextSize;
    private int smallTextSize;
    private int dividerWidth;

    private LinearLayout container;
    private TextView bigText;
    private TextView smallText;
    private View dividerLine;

    public VideoDescView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public VideoDescView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // -1 means unset, and the size from the layout is kept.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.VideoDescView);
        bigTextSize = attributes.getDimensionPixelOffset(R.styleable.VideoDescView_bigTextSize, -1);
        smallTextSize = attributes.getDimensionPixelOffset(R.styleable.VideoDescView_smallTextSize, -1);
        dividerWidth = attributes.getDimensionPixelOffset(R.styleable.VideoDescView_dividerWidth, -1);
        attributes.recycle();

        // Inflating with this as root attaches the layout's views to the frame. That is what lets
        // the findViewById calls below find them, and it must come before the size overrides.
        LayoutInflater.from(context).inflate(R.layout.widget_video_desc, this);
        container = (LinearLayout) findViewById(R.id.container);
        bigText = (TextView) findViewById(R.id.big_txt);
        smallText = (TextView) findViewById(R.id.small_txt);
        dividerLine = findViewById(R.id.divider_line);
        // The sizes are already pixel offsets, so COMPLEX_UNIT_PX keeps them from being scaled
        // again as sp.
        if (bigTextSize != -1) bigText.setTextSize(TypedValue.COMPLEX_UNIT_PX, bigTextSize);
        if (smallTextSize != -1) smallText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        if (dividerWidth != -1) {
            // Changing the existing params keeps the divider's other layout values.
            ViewGroup.LayoutParams lp = dividerLine.getLayoutParams();
            lp.width = dividerWidth;
            dividerLine.setLayoutParams(lp);
        }
    }

    public void bindVideo(VideoInfo video) {
        setBigText(video.title);
        // A non-empty engagedAction replaces the duration and count line entirely.
        if (!TextUtils.isEmpty(video.engagedAction)) {
            setSmallText(video.engagedAction);
            return;
        }

        // video.time is cast to int before it is multiplied by 1000.
        String vdTime = CommonUtils.formatDuration((int) video.time * 1000);
        String vdCount = getContext().getString(R.string.watch_count, CommonUtils.formatCount(video.watchCount));
        setSmallText(vdTime, vdCount);
    }

    public TextView getBigTextView() {
        return bigText;
    }

    public View getDividerView() {
        return dividerLine;
    }

    public TextView getSmallTextView() {
        return smallText;
    }

    public void setBigText(CharSequence txt) {
        bigText.setText(txt);
    }

    /**
     * Gravity applies to the inner container, which positions the text lines within it.
     */
    public void setGravity(int gravity) {
        container.setGravity(gravity);
    }

    /**
     * Parts are joined with "  |  ", so ("3:20", "12 views") gives "3:20  |  12 views". A null or
     * empty argument leaves the current text unchanged.
     */
    public void setSmallText(CharSequence... txt) {
        if (txt != null && txt.length > 0) {
            int len = txt.length;
            StringBuilder sb = new StringBuilder();
            sb.append(txt[0]);
            for (int i = 1; i < len; i++) {
                sb.append("  |  ");
                sb.append(txt[i]);
            }
            smallText.setText(sb.toString());
        }
    }
}
