/*
 * Lays out tab items in a row, tracks the selected and previous index, and animates selection.
 * Tabs are queued through the Builder returned by begin and attached in build, which wires each
 * tab's click to selectTab and returns the host's controller. When any bit in mode's 0x0f mask is
 * set, the selected tab is wider (maxTabWidth) than the others (tabWidth) and onDraw widens and
 * narrows tabs one step per frame; otherwise all tabs share one width. Widths are computed at
 * measure time until the first draw, and the first measure with tabs also announces the initial
 * selection.
 */
package com.obmeria.moviehunter.common.view.widget.bottomtab;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obmeria.moviehunter.common.image.DensityUtils;
import com.obmeria.moviehunter.common.view.widget.bottomtab.listener.TabSelectedListener;

import java.util.ArrayList;
import java.util.List;

class TabContainer extends LinearLayout {
    private Context                  context;
    private TabHost                  host;
    public  TabSelectedListener tabListener;

    protected List<TabItem> tabs          = new ArrayList<>();
    public  int                   mode;
    public  int                   currentIndex  = 0;
    /**
     * onDraw compares this with currentIndex to decide whether a width transition applies.
     */
    public  int                   previousIndex = 0;
    /**
     * Pixel width of the selected tab; equals tabWidth when widths do not vary.
     */
    private int                   maxTabWidth   = 0;
    /**
     * Pixel width of the other tabs; stays 0 until the first measure, which animateToTab uses to
     * skip animation before layout.
     */
    private int                   tabWidth      = 0;
    /**
     * Set by the first onDraw; from then on onMeasure no longer recomputes widths, so the
     * animation's width changes are not overwritten.
     */
    private boolean measured    = false;
    private boolean initialized = false;

    public TabContainer(Context context) {
        super(context);
        initialize(context);
    }

    private void initialize(Context context) {
        this.context = context;
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundColor(0x00000000);
    }

    /**
     * Tap path. Tapping the selected tab reports onRepeat instead of reselecting, and an index at
     * or past the tab count is ignored. The ripple starts at the host's last recorded touch point
     * rather than a computed one.
     */
    private void selectTab(int index) {
        if (this.currentIndex == index) {
            if (tabListener != null) tabListener.onRepeat(this.currentIndex, tabs.get(currentIndex).getTag());
            return;
        }

        if (index < tabs.size()) {
            this.previousIndex = this.currentIndex;
            this.currentIndex = index;

            if (tabListener != null) tabListener.onSelected(this.currentIndex, tabs.get(currentIndex).getTag());

            host.showRippleAtTouch();

            for (int i = 0; i < tabs.size(); i++) {
                tabs.get(i).setChecked(i == this.currentIndex);
            }

            if ((this.mode & 0x0000000f) > 0) refreshView();
        }
    }

    private void setTabWidth(int width) {
        for (TabItem tab : tabs) {
            tab.getLayoutParams().width = width;
        }
    }

    /**
     * Empties the tab list and child views so a new builder starts clean; currentIndex and
     * previousIndex are kept.
     */
    protected TabBuilder begin(TabHost host) {
        tabs.clear();
        removeAllViews();
        this.host = host;
        return new Builder();
    }

    /**
     * invalidate must be called on the main thread, so other threads use postInvalidate.
     */
    protected void refreshView() {
        if (android.os.Looper.getMainLooper() == android.os.Looper.myLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /**
     * Before the first measure (tabWidth 0) it only records the index and recolours the ripple
     * background, with no listener call; the first onMeasure then checks that tab and fires
     * onSelected. Afterwards x is the target tab's centre in the layout before widths change.
     * Example with tabs 96 and 168 wide, moving 0 to 2: x = 1.5 × 96 + 168 = 312, the centre of a
     * 96-wide tab at 264–360; moving 2 to 0 gives 0.5 × 96 = 48.
     */
    protected void animateToTab(int position) {
        if (this.currentIndex == position) return;
        if (position < tabs.size()) {
            if (this.tabWidth == 0) {
                this.currentIndex = position;
                host.setRippleColor(tabs.get(currentIndex).getTabColor());
            } else {
                this.previousIndex = this.currentIndex;
                this.currentIndex = position;

                if (tabListener != null) tabListener.onSelected(this.currentIndex, tabs.get(currentIndex).getTag());

                float x = (previousIndex > currentIndex)
                        ? ((float) this.currentIndex + 0.5f) * this.tabWidth
                        : ((float) this.currentIndex - 0.5f) * this.tabWidth + this.maxTabWidth;
                float y = DensityUtils.dpToPx(context, 28.0F);
                host.showRipple(x, y);

                for (int i = 0; i < tabs.size(); i++) {
                    tabs.get(i).setChecked(i == this.currentIndex);
                }

                if ((this.mode & 0x0000000f) > 0) refreshView();
            }
        }
    }

    /**
     * Each draw moves the two widths one step toward their targets and calls refreshView, so the
     * transition runs over successive frames until both are reached. The step is a tenth of the
     * width difference, or 1 px when that is under 10. Example with tabWidth 96 and maxTabWidth
     * 168 px: step 7, so after 10 frames the widths are 166 and 98, and the 11th clamps them to
     * 168 and 96.
     */
    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.measured = true;

        if (((this.mode & 0x0000000f) > 0) && (this.currentIndex != this.previousIndex)) {
            TabItem current = tabs.get(this.currentIndex);
            TabItem previous = tabs.get(this.previousIndex);
            int currentWidth = current.getWidth();
            int previousWidth = previous.getWidth();

            // Step the selected tab wider and the previous one narrower until both reach their target widths
            if ((previousWidth != this.tabWidth) || (currentWidth != this.maxTabWidth)) {
                int step = this.maxTabWidth - this.tabWidth;
                if (step < 10) step = 1;
                else step = step / 10;

                previousWidth = previousWidth - step;
                currentWidth = currentWidth + step;

                if (previousWidth < this.tabWidth) previousWidth = this.tabWidth;
                if (currentWidth > this.maxTabWidth) currentWidth = this.maxTabWidth;

                // A tab left mid-step by a quicker tap goes straight back to the normal width.
                for (TabItem tab : tabs) {
                    if ((tab != current) && (tab != previous)) tab.getLayoutParams().width = this.tabWidth;
                }

                ViewGroup.LayoutParams lp1 = current.getLayoutParams();
                lp1.width = currentWidth;
                current.setLayoutParams(lp1);

                ViewGroup.LayoutParams lp2 = previous.getLayoutParams();
                lp2.width = previousWidth;
                previous.setLayoutParams(lp2);

                refreshView();
            }
        }
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!measured && (tabs.size() > 0)) {
            // The arithmetic below works in dp and converts results back to px; the int cast drops
            // fractional dp.
            int width = (int) DensityUtils.pxToDp(context, getMeasuredWidth());

            if ((mode & 0x0000000f) > 0) {
                // With room to spare, the row is centred by left padding. Example with 4 tabs in
                // 480 dp: 3 × 96 + 168 = 456, so padding is 12 dp, the selected tab 168 dp and the
                // others 96 dp.
                if (width > (tabs.size() - 1) * 96 + 168) {
                    setPadding((int) DensityUtils.dpToPx(context, (width - ((tabs.size() - 1) * 96 + 168)) / 2f), 0, 0, 0);
                    this.maxTabWidth = (int) DensityUtils.dpToPx(context, 168.0F);
                    this.tabWidth = (int) DensityUtils.dpToPx(context, 96.0F);
                } else {
                    // Tight fit. Example with 4 tabs in 400 dp: 400 − 192 = 208, leftover 40,
                    // others 64 + 40/3 = 77, which is not over 80, so others become 93 and the
                    // selected tab 168 − 48 = 120, totalling 399. Under 168 dp of remainder,
                    // others stay 64 and the selected tab takes the rest.
                    int currentWidth = width - (tabs.size() - 1) * 64;
                    int previousWidth = 0;

                    if (currentWidth >= 168) {
                        currentWidth = currentWidth - 168;
                        previousWidth = 64 + currentWidth / (tabs.size() - 1);

                        if (previousWidth > 80) {
                            currentWidth = 168;
                        } else {
                            previousWidth = previousWidth + 16;
                            currentWidth = 168 - (tabs.size() - 1) * 16;
                        }
                    } else {
                        previousWidth = 64;
                    }

                    this.tabWidth = (int) DensityUtils.dpToPx(context, previousWidth);
                    this.maxTabWidth = (int) DensityUtils.dpToPx(context, currentWidth);
                }

                setTabWidth(this.tabWidth);
                tabs.get(currentIndex).getLayoutParams().width = this.maxTabWidth;
            } else {
                // Equal widths capped at 168 dp. Example with 3 tabs in 600 dp: 200 each, so the
                // tabs are 168 dp and left padding is 32 × 3 / 2 = 48 dp.
                width = width / tabs.size();

                if (width > 168) {
                    setPadding((int) DensityUtils.dpToPx(context, (width - 168) * tabs.size() / 2f), 0, 0, 0);
                    this.tabWidth = (int) DensityUtils.dpToPx(context, 168.0F);
                } else {
                    this.tabWidth = (int) DensityUtils.dpToPx(context, width);
                }

                this.maxTabWidth = this.tabWidth;
                setTabWidth(this.tabWidth);
            }

            // Announced once, so a listener set before layout still hears which tab starts
            // selected.
            if (!initialized) {
                initialized = true;
                tabs.get(currentIndex).setChecked(true);
                if (tabListener != null) tabListener.onSelected(this.currentIndex, tabs.get(currentIndex).getTag());
            }
        }
    }

    class Builder implements TabBuilder {
        private int normalColor;
        private int selectedColor;
        private int iconSize;

        @Override
        public TabLayoutController build() {
            for (int i = 0; i < tabs.size(); i++) {
                final int index = i;
                TabItem tabItem = tabs.get(i);

                // A value of 0 means unset, leaving the tab's own default.
                if (normalColor != 0) tabItem.setNormalColor(normalColor);
                if (selectedColor != 0) tabItem.setSelectedColor(selectedColor);
                if (iconSize != 0) tabItem.setIconSize(iconSize);
                // mode is copied into each tab here, so setMode must come before build.
                tabItem.setMode(mode);

                addView(tabItem);
                tabItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each listener captures its own index through the final local.
                        selectTab(index);
                    }
                });
            }

            return host.createController();
        }

        @Override
        public TabBuilder setMode(int mode) {
            TabContainer.this.mode = mode;
            return this;
        }

        @Override
        public TabBuilder addTab(TabItemProvider provider) {
            // Only queues the item; it becomes a child in build.
            tabs.add(provider.getTabItem());
            return this;
        }
    }
}
