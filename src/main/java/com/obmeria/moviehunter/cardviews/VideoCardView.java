/*
 * Renders a video card with a thumbnail, a description and tag chips taken from the StatCard's
 * VideoInfo, which onBind stores in videoItem for later clicks. Tapping the card opens the video
 * detail screen, unless the video has a non-empty underShelf value. On Lollipop and later that
 * screen opens with a shared-element transition from the thumbnail. The click is reported either
 * way. Tapping a tag chip opens that tag's label detail screen through onItemClick.
 */
package com.obmeria.moviehunter.cardviews;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.taldatec.card.manager.CardType;
import com.taldatec.card.BaseCard;
import com.taldatec.cardx.model.CardModel;
import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.cardcatalog.CardTypes;
import com.obmeria.moviehunter.cardcatalog.card.StatCard;
import com.obmeria.moviehunter.model.tag.TagVideo;
import com.obmeria.moviehunter.model.tag.VideoInfo;
import com.obmeria.moviehunter.common.util.CommonUtils;
import com.obmeria.moviehunter.common.view.TagsView;
import com.obmeria.moviehunter.common.view.VideoDescView;
import com.obmeria.moviehunter.search.stats.ClickReporter;
import com.obmeria.moviehunter.stat.VideoStats;
import com.obmeria.moviehunter.ui.detail.VideoDetailActivity;
import com.obmeria.moviehunter.ui.label.LabelDetailActivity;

public class VideoCardView extends BaseCard implements TagsView.OnItemClickListener {
    private VideoDescView descView;
    private TagsView<TagVideo> tagsView;
    private SimpleDraweeView thumbView;

    private VideoInfo videoItem;

    private void openVideoDetail() {
        if (CommonUtils.isAtLeastLollipop()) {
            Intent intent = new Intent(activity, VideoDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("video_info", videoItem);
            intent.putExtras(bundle);

            // onBind set this transition name to the thumbnail URL. For the shared-element
            // animation to match, the target view needs that same name.
            android.support.v4.app.ActivityOptionsCompat activityOptions = android.support.v4.app.ActivityOptionsCompat.makeSceneTransitionAnimation(activity, thumbView, thumbView.getTransitionName());
            activity.startActivity(intent, activityOptions.toBundle());
        } else {
            VideoDetailActivity.start(activity, videoItem, null);
        }
        // Reported after either start path, with 2 as the first argument; onItemClick reports tag
        // clicks with 1.
        ClickReporter.reportClick(2, videoItem.videoId);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.card_video, null);
        descView = (VideoDescView) root.findViewById(R.id.video_desc);
        tagsView = (TagsView<TagVideo>) root.findViewById(R.id.tags_container);

        thumbView = (SimpleDraweeView) root.findViewById(R.id.video_thumb);

        return root;
    }

    @Override
    public void onItemClick(int position, String data) {
        // An empty tag string is ignored, so neither the screen opens nor the report is sent.
        if (!TextUtils.isEmpty(data)) {
            LabelDetailActivity.start(tagsView.getContext(), data);
            ClickReporter.reportClick(1, data);
        }

    }

    @Override
    protected void onBind(CardModel data, int position) {
        if (data != null && (data instanceof StatCard)) {
            videoItem = ((StatCard) data).entry;

            // bind data
            thumbView.setImageURI(videoItem.thumbnail);
            if (CommonUtils.isAtLeastLollipop()) {
                thumbView.setTransitionName(videoItem.thumbnail);
            }

            descView.bindVideo(videoItem);

            // When underShelf is non-empty, the tag row is hidden and onClicked skips the detail
            // screen, so the card opens nothing.
            if (TextUtils.isEmpty(videoItem.underShelf)) {
                tagsView.setTags(videoItem.tags);

                tagsView.setOnItemClickListener(this);

                tagsView.setVisibility(View.VISIBLE);
            } else {
                tagsView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public CardType getCardType() {
        return CardTypes.videoCard;
    }

    @Override
    protected void onClicked() {
        if (TextUtils.isEmpty(videoItem.underShelf)) {
            openVideoDetail();
        }
        // The tracking id is reported on every click, whether or not the detail screen opened.
        VideoStats.reportVideoClick(videoItem.trackingId);
    }
}
