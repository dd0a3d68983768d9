/*
 * Shows the fetched tags in a flow layout for the user to pick from, then records the picks and
 * moves on to the main screen. Tags come from the shared TagLoader either at once in onCreate, if
 * it has already loaded, or later through onTagsLoaded. If loading finished with no tags, the
 * screen closes and opens the main screen. The subscribe button caches each chosen tag's id and
 * name in TagCache and saves it. onCreate already marks tag subscription done, so leaving by any
 * path counts as done. onDestroy detaches from the loader.
 */
package com.obmeria.moviehunter.ui.tagsubscribe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.taldatec.common.app.Navigator;
import com.taldatec.common.logging.LogUtil;
import com.taldatec.common.network.NetworkUtils;
import com.taldatec.statistic.StatCore;
import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.app.AppPrefs;
import com.obmeria.moviehunter.common.base.BaseActivity;
import com.obmeria.moviehunter.common.view.RoundTextView;
import com.obmeria.moviehunter.common.view.TagsFlowLayout;
import com.obmeria.moviehunter.common.view.FlowLayout;
import com.obmeria.moviehunter.ui.main.MainActivity;
import com.obmeria.moviehunter.ui.tagsubscribe.adapter.TagAdapter;
import com.obmeria.moviehunter.ui.tagsubscribe.model.TagItem;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class TagSubscribeActivity extends BaseActivity implements TagsLoadedListener {
    private static final String TAG = TagSubscribeActivity.class.getSimpleName();

    private List<TagItem> tags;
    private TagLoader tagLoader;
    private LayoutInflater layoutInflater;

    private TagsFlowLayout tagFlowLayout;
    private RoundTextView subscribeButton;

    private TagCache tagCache;

    /**
     * Each tag is a TextView inflated without attaching, so the flow layout adds it itself;
     * layoutInflater is set in onCreate before any view is asked for.
     */
    private TagAdapter<TagItem> adapter = new TagAdapter<TagItem>() {
        @Override
        public View getView(FlowLayout parent, int position, TagItem item) {
            TextView textView = (TextView) layoutInflater.inflate(R.layout.layout_favorite_genres, tagFlowLayout, false);
            textView.setText(item.name);
            return textView;
        }
    };

    private void setupViews() {
        subscribeButton = (RoundTextView) findViewById(R.id.btn_first_subcribe);
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatCore.logEvent("fav_click");
                saveSelectedTags();
            }
        });

        tagFlowLayout = (TagsFlowLayout) findViewById(R.id.flowlayout);
        tagFlowLayout.setAdapter(adapter);
        tagFlowLayout.setOnTagClickListener(new TagsFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                return true;
            }
        });
        tagFlowLayout.setOnSelectListener(new TagsFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> set) {
            }
        });
    }

    /**
     * Three cases: loaded with tags fills the adapter now; loaded with none closes and opens the
     * main screen; still loading does nothing and relies on onTagsLoaded.
     */
    private void loadPreloadedTags() {
        List<TagItem> tags = tagLoader.getTags();
        if (tagLoader.isLoaded()) {
            if (tags == null || tags.isEmpty()) {
                LogUtil.logDebugTagged(TAG, "PreLoader has loaded, but no data");
                finish();
                Navigator.startActivity(this, MainActivity.class);
            } else {
                LogUtil.logDebugTagged(TAG, "PreLoader has loaded tags: " + tags);
                this.tags = tags;
                adapter.setItems(tags);
                adapter.notifyDataChanged();
            }
        } else {
            LogUtil.logDebugTagged(TAG, "PreLoader is loading, waiting load completely");
        }
    }

    private void saveSelectedTags() {
        // Selected values are positions in tags, the same order given to the adapter.
        HashSet<Integer> selectedPos = (HashSet<Integer>) tagFlowLayout.getSelectedList();
        Iterator<Integer> iterator = selectedPos.iterator();
        StringBuilder builder = new StringBuilder();
        boolean newlySubscribed = false;
        while (iterator.hasNext()) {
            int position = iterator.next();
            if (tags != null && tags.size() > 0) {
                TagItem item = tags.get(position);
                if (item != null) {
                    String tagId = Integer.toString(item.id);
                    // Keyed by the tag id as a string, so picking a tag already cached overwrites
                    // its name; earlier cached tags are kept.
                    tagCache.put(tagId, item.name);
                    if (builder.length() > 0) {
                        builder.append("_");
                    }
                    // Names are joined with "_" for the stat event; picking "Action" and "Drama"
                    // gives "Action_Drama" or "Drama_Action", by set iteration order.
                    builder.append(item.name);
                    newlySubscribed = true;
                }
            }
        }
        // With nothing picked, save() is skipped and the prefs file is not rewritten.
        if (newlySubscribed) {
            tagCache.save();
        }

        // save flag subscribed state
        AppPrefs.getInstance(this).setTagSubscribeDone(true);

        Navigator.startActivity(this, MainActivity.class);

        StatCore.logEventWithValue("fav_select_cate", builder.toString());

        finish();
    }

    @Override
    public void onTagsLoaded(List<TagItem> tags) {
        // Same handling as the loaded branch of loadPreloadedTags, for results that arrive after
        // the screen is shown.
        if (tags == null || tags.isEmpty()) {
            LogUtil.logDebugTagged(TAG, "PreLoader onLoaded, but no data");
            finish();
            Navigator.startActivity(this, MainActivity.class);
        } else {
            LogUtil.logDebugTagged(TAG, "PreLoader onLoaded tags: " + tags);
            this.tags = tags;
            adapter.setItems(tags);
            adapter.notifyDataChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass call closes this screen before the main screen is opened.
        super.onBackPressed();
        // save flag subscribed state
        AppPrefs.getInstance(this).setTagSubscribeDone(true);

        StatCore.logEvent("fav_skip_select");

        Navigator.startActivity(this, MainActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupViews looks up its views.
        setContentView(R.layout.activity_first_subcribe);

        tagCache = TagCache.getInstance();
        tagLoader = TagLoader.getInstance();
        // The listener is set before checking loaded state, so a result that arrives after the
        // check still reaches this screen.
        tagLoader.setListener(this);

        layoutInflater = getLayoutInflater();

        setupViews();
        loadPreloadedTags();

        StatCore.logEvent("fav_show_times", NetworkUtils.getNetworkType(getApplicationContext()));

        // save flag subscribed state
        AppPrefs.getInstance(this).setTagSubscribeDone(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detached so the shared loader stops calling back into, and holding, a destroyed screen.
        tagLoader.setListener(null);
    }
}
