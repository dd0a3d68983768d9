/*
 * Caps profile lists at 100 cards: after each fill it trims any extras and, at the cap, stops
 * paging and appends an end marker.
 */
package com.obmeria.moviehunter.ui.profile;

import android.content.Context;

import com.taldatec.common.release.ReleaseManager;
import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.model.tag.TagConfig;
import com.obmeria.moviehunter.ui.cardlist.CardListPresenterImpl;

public class ProfileListPresenter extends CardListPresenterImpl {

    private ProfileListContract.ProfileListListener listener;

    public ProfileListPresenter(Context context, ReleaseManager releaseManager, ProfileListContract.ProfileListListener listener) {
        super(context, releaseManager, listener);
        this.listener = listener;
    }

    private void trimToLimit(int count) {
        // Removing at index 100 again and again shifts the next extra into that slot. Example:
        // count 120 runs 20 removals, leaving 100 items.
        for (int index = 100; index < count; index++) {
            dataLoader.removeAt(100);
        }
    }

    // 列表最多保留100条，超出部分移除并追加到底提示
    private void checkLoadLimit() {
        int count = dataLoader.getCount();
        if (count > 100) {
            trimToLimit(count);
            showLoadLimitEnd();
        } else if (dataLoader.getCount() == 100) {
            showLoadLimitEnd();
        }
    }

    private void showLoadLimitEnd() {
        // Tells the view to stop loading more, then appends a tag whose maxCount carries a string
        // resource id.
        listener.onLoadComplete();
        TagConfig tagConfig = new TagConfig();
        tagConfig.subtype = 2;
        tagConfig.type = 1;
        tagConfig.maxCount = R.string.load_more_limit_end;
        dataLoader.addTags(tagConfig);
    }

    @Override
    public void onLoadFilled(int cardCount, boolean loadMore) {
        super.onLoadFilled(cardCount, loadMore);
        checkLoadLimit();
    }
}
