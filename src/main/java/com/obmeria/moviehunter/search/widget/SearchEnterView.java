/*
 * Displays a tappable search entry bar that cycles through hint texts every 4 seconds and opens
 * the search screen when tapped. setList appends hints and allows cycling. runHintChange and
 * cancelHintChange start and stop a self-reposting runnable, and their flag checks keep only one
 * chain queued. Each shown text is collected once into pendingHints until reportHintImpressions
 * logs and clears them. A tap passes the last shown hint, or an empty item, to SearchActivity.
 */
package com.obmeria.moviehunter.search.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldatec.common.logging.LogUtil;
import com.taldatec.statistic.StatCore;
import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.search.suggest.SearchItem;
import com.obmeria.moviehunter.search.view.SearchActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchEnterView extends RelativeLayout implements View.OnClickListener {

    private TextView hintView;
    /**
     * Only ever appended to, so an index taken modulo its size stays valid.
     */
    private List<SearchItem> hints = new ArrayList<>();
    /**
     * Index of the next hint to show; the runnable advances it after each display and wraps it at
     * the list size.
     */
    private int hintIndex = 0;
    private boolean isHintRunning = false;
    private boolean hasHintInited = false;
    /**
     * A Handler created without arguments posts to the looper of the thread that built this view.
     */
    private Handler handler = new Handler();
    /**
     * Distinct hint texts shown since the last impression report.
     */
    private List<String> pendingHints = new ArrayList<>();

    private void recordHint(String hint) {
        // The duplicate check means a hint shown on several cycles is logged once per report.
        if (!pendingHints.contains(hint)) {
            pendingHints.add(hint);
        }
    }

    private void openSearch() {
        SearchItem item = getCurHint();
        if (item == null) {
            // With no hints, an empty item still opens the search screen.
            item = new SearchItem();
        }
        // When a hint exists, this sets the field on the list's own entry, not on a copy.
        item.from = "explore";
        SearchActivity.start(getContext(), item);
    }

    private SearchItem getCurHint() {
        int size = hints != null ? hints.size() : -1;
        SearchItem target = null;
        if (size > 0) {
            // hintIndex has already moved past the shown hint, so this steps back one, across the
            // wrap too; e.g. size 3 and hintIndex 0 gives index 2.
            int index = (hintIndex - 1 + size) % size;
            target = hints.get(index);
        }
        return target;
    }

    public SearchEnterView(Context context) {
        super(context);
    }

    public SearchEnterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchEnterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        hintView = (TextView) findViewById(R.id.tv_search_hint);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        openSearch();
    }

    private Runnable hintRunnable = new Runnable() {
        @Override
        public void run() {
            int size = hints.size();
            if (size > 0) {
                // Wraps the index in case hintIndex is not below size; after the first run it
                // always is.
                int index = hintIndex % size;
                SearchItem item = hints.get(index);
                String hint = item.getText();
                // Empty texts are not shown or recorded, but the index still advances past them.
                if (!TextUtils.isEmpty(hint)) {
                    hintView.setText(hint);
                    recordHint(hint);
                }
                hintIndex = (hintIndex + 1) % size;
                // The runnable reposts itself only while the flag is set; cancelHintChange clears
                // the flag and removes the pending post.
                if (isHintRunning) {
                    handler.postDelayed(this, 4000);
                }
            }
        }
    };

    public void runHintChange() {
        // Does nothing before any hints arrive or while already running, so repeated calls never
        // queue a second chain.
        if (!hasHintInited || isHintRunning) return;
        // The first hint is shown as soon as the handler runs; the 4-second delay applies only
        // between later changes.
        handler.post(hintRunnable);
        isHintRunning = true;
        LogUtil.logDebugTagged("search_tag", "runHintChange");
    }

    public void cancelHintChange() {
        if (!hasHintInited || !isHintRunning) return;
        handler.removeCallbacks(hintRunnable);
        isHintRunning = false;
        LogUtil.logDebugTagged("search_tag", "cancelHintChange");
    }

    public void reportHintImpressions() {
        if (pendingHints.size() > 0) {
            for (String hint : pendingHints) {
                StatCore.logLabeledEvent("se_hint_imp", hint);
            }
            pendingHints.clear();
        }
    }

    public void setList(List<SearchItem> list) {
        if (list != null && list.size() > 0 && hints != null) {
            // Duplicates are kept, so a hint passed twice appears twice in the cycle.
            hints.addAll(list);
            hasHintInited = true;
        }
    }
}
