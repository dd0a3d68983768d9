/*
 * Provides the top bar of the search pages. Depending on the configured mode, it inflates either
 * the rotating-hint entry view or the search input view from a ViewStub. The remaining public
 * methods forward to whichever of the two views exists and do nothing when it is absent. In mode
 * 1, window focus changes and detaching from the window start or stop hint cycling through
 * updateHintState, and resetHints reports hint impressions before stopping the cycle.
 */
package com.obmeria.moviehunter.search.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.search.suggest.SearchItem;
import com.obmeria.moviehunter.search.widget.SearchMainView.SearchActionListener;

import java.util.List;

/**
 * 搜索页面顶部导航Bar
 */
public class SearchNavigatorBar extends RelativeLayout {

    private ViewStub enterStub;
    private ViewStub mainStub;

    private SearchMainView mainView;
    private SearchEnterView enterView;

    /**
     * Focus flag last passed to updateHintState. Every call from inside this class passes the
     * stored value back, so only an outside caller changes it.
     */
    private boolean hasFocus = false;
    private int mode;

    /**
     * Declares nothing of its own; it lets the config hold a SearchActionListener under the bar's
     * own type.
     */
    public interface NavigatorCallback extends SearchActionListener {

    }

    public static class NavigatorConfig {
        /**
         * Zero leaves the current background unchanged.
         */
        public int backgroundRes = 0;
        public int mode;
        public NavigatorCallback listener;
    }

    public SearchNavigatorBar(Context context) {
        super(context);
    }

    public SearchNavigatorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchNavigatorBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        enterStub = (ViewStub) findViewById(R.id.vs_enter);
        mainStub = (ViewStub) findViewById(R.id.vs_main);
    }

    // mode 1 shows the entry view with rotating hints, mode 2 the search input
    public void setupNavigator(NavigatorConfig navigator) {
        if (navigator != null) {
            mode = navigator.mode;
            switch (navigator.mode) {
                case 1:
                    // A ViewStub can be inflated only once, so a second setupNavigator call with
                    // the same mode throws. A mode other than 1 or 2 inflates neither view.
                    enterView = (SearchEnterView) enterStub.inflate();
                    break;
                case 2:
                    mainView = (SearchMainView) mainStub.inflate();
                    mainView.setAction(navigator.listener);
                    break;
            }
            if (navigator.backgroundRes != 0) {
                setBackgroundResource(navigator.backgroundRes);
            }
        }
    }

    public void setInputText(SearchItem item) {
        if (mainView != null && item != null) {
            mainView.setInputText(item);
        }
    }

    public void resetHints() {
        if (enterView != null) {
            enterView.reportHintImpressions();
        }
        // Passing autoPlay as false always stops the cycle, after the impressions are logged.
        updateHintState(false, hasFocus);
    }

    public void showHints(List<SearchItem> hints) {
        if (enterView != null && hints != null && !hints.isEmpty()) {
            enterView.setList(hints);
            enterView.runHintChange();
        }
    }

    public void updateHintState(boolean autoPlay, boolean hasFocus) {
        this.hasFocus = hasFocus;
        if (enterView != null) {
            // Hints cycle only when both flags are true. With hasFocus still false,
            // onWindowFocusChanged(true) stops the cycle rather than starting it.
            if (autoPlay && this.hasFocus) {
                enterView.runHintChange();
            } else {
                enterView.cancelHintChange();
            }
        }
    }

    public void setMainHint(SearchItem item) {
        if (mainView != null && item != null) {
            mainView.showHint(item);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the handler from reposting hint changes once the bar leaves the window.
        if (mode == 1) {
            updateHintState(false, hasFocus);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (mode == 1) {
            updateHintState(hasWindowFocus, hasFocus);
        }
    }

}
