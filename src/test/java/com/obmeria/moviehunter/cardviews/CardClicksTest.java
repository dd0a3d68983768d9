/*
 * Checks that explore cards open the right screens. A video card's tag, and each of the label,
 * item and genre cards, open the label detail for their tag id; the video card itself opens the
 * video detail and is recorded as a click. It also checks AutoWrapLayout's padding, spacing and
 * line limit on a row narrower than its parent. The fixed screen size keeps the list's layout and
 * card positions the same from run to run.
 */
package com.obmeria.moviehunter.cardviews;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.cardcatalog.card.GenreCard;
import com.obmeria.moviehunter.cardcatalog.card.ItemCard;
import com.obmeria.moviehunter.cardcatalog.card.LabelCard;
import com.obmeria.moviehunter.cardcatalog.card.StatCard;
import com.obmeria.moviehunter.common.view.AutoWrapLayout;
import com.obmeria.moviehunter.model.tag.VideoInfo;
import com.obmeria.moviehunter.testing.AppTestBase;
import com.obmeria.moviehunter.ui.detail.VideoDetailActivity;
import com.obmeria.moviehunter.ui.explore.ExploreFragmentTest;
import com.obmeria.moviehunter.ui.label.LabelDetailActivity;
import com.taldatec.card.adapter.CardRecycleAdapter;
import com.taldatec.cardx.model.CardModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "w411dp-h891dp")
public class CardClicksTest extends AppTestBase {

    /**
     * A one-slot array so that openExplore can hand back the activity it starts.
     */
    private Activity[] host = new Activity[1];

    private Intent next() {
        return shadowOf(host[0]).getNextStartedActivity();
    }

    /**
     * Each call consumes one started intent, so each check must follow its own click, in order.
     */
    private void assertLabel(String tagId) {
        Intent label = next();
        assertEquals(LabelDetailActivity.class.getName(), label.getComponent().getClassName());
        assertEquals(tagId, label.getStringExtra("label_id"));
    }

    private static View show(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Lets the scroll and binding run so that a holder exists for this position; without it,
        // findViewHolderForAdapterPosition gives null.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void tagCardsOpenLabelsAndVideoCardOpensDetail() {
        RecyclerView list = ExploreFragmentTest.openExplore(host);
        CardRecycleAdapter adapter = (CardRecycleAdapter) list.getAdapter();
        // Scans from 0 to the first StatCard, the video card whose tag and body are clicked.
        int video = 0;
        while (!(adapter.getCardItem(video) instanceof StatCard)) video++;
        VideoInfo info = ((StatCard) adapter.getCardItem(video)).entry;
        ((ViewGroup) show(list, video).findViewById(R.id.tags_container)).getChildAt(0).performClick();
        // The tag row's first child stands for the card's first tag.
        assertLabel(info.tags.get(0).tagId);
        Set<Class<?>> clicked = new HashSet<>();
        // Set.add returns false for a kind already clicked, so each kind is clicked once, and the
        // loop stops when all three are done.
        for (int i = 0; i < adapter.getItemCount() && clicked.size() < 3; i++) {
            CardModel model = adapter.getCardItem(i);
            if (model instanceof LabelCard && clicked.add(LabelCard.class)) {
                show(list, i).performClick();
                assertLabel(((LabelCard) model).label.tagId);
            } else if (model instanceof ItemCard && clicked.add(ItemCard.class)) {
                show(list, i).findViewById(R.id.iv_img).performClick();
                assertLabel(((ItemCard) model).item.tagId);
            } else if (model instanceof GenreCard && clicked.add(GenreCard.class)) {
                show(list, i).findViewById(R.id.top_view).performClick();
                assertLabel(((GenreCard) model).section.items.get(0).tagId);
                // Ranks count from 1, so the item at index 3 has rank 4.
                assertEquals(4, ((GenreCard) model).section.items.get(3).rank);
            }
        }
        // Fails if the list holds no card of one of the three kinds.
        assertEquals(3, clicked.size());
        // Last, as the shared-element start holds the list's layout.
        show(list, video).performClick();
        Intent detail = next();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail receives the whole VideoInfo as a parcelable extra, and its id must match the
        // card's.
        assertEquals(info.videoId, ((VideoInfo) detail.getParcelableExtra("video_info")).videoId);
        // The click is recorded under the card's tracking id.
        await(() -> clickedIds().contains(info.trackingId));
    }

    @Test
    public void tagRowsWrapInTheirOwnWidthAndFollowTheLineLimit() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Padding and spacing are 10: tags of 115 on a row of 240 take a line each.
        AutoWrapLayout row = new AutoWrapLayout(activity, null);
        for (int i = 0; i < 4; i++) {
            View tag = new View(activity);
            tag.setMinimumWidth(115);
            tag.setMinimumHeight(40);
            row.addView(tag);
        }
        // The row is 260 wide and sits 50 from its parent's left edge; child positions are
        // relative to the row, so the margin does not show in them.
        FrameLayout.LayoutParams at = new FrameLayout.LayoutParams(260, ViewGroup.LayoutParams.WRAP_CONTENT);
        at.leftMargin = 50;
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(row, at);
        activity.setContentView(parent);
        ShadowLooper.idleMainLooper();
        // The first tag starts after the left padding of 10.
        assertEquals(10, row.getChildAt(0).getLeft());
        // The last tag ends where the bottom padding begins, so the row is exactly as tall as its
        // lines need.
        assertEquals(row.getHeight() - 10, row.getChildAt(3).getBottom());
        row.setMaxLine(2);
        ShadowLooper.idleMainLooper();
        // Two lines of 40, plus top and bottom padding and one spacing: 10 + 40 + 10 + 40 + 10 =
        // 110.
        assertEquals(110, row.getHeight());
    }

    /**
     * Gathers the "param" of every recorded click.
     */
    private static Set<Object> clickedIds() {
        Set<Object> ids = new HashSet<>();
        for (Map<String, Object> click : stub.records("click")) ids.add(click.get("param"));
        return ids;
    }
}
