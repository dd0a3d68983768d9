/*
 * Renders a topic card: a cover image loaded with Fresco and an optional title, both taken from
 * the ItemCard's TitledTag. Tapping the cover logs a click event and opens the label detail screen
 * for that tag's id. The cover, title text and title container are looked up once in createView
 * and reconfigured on every onBind.
 */
package com.obmeria.moviehunter.cardviews;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.taldatec.card.manager.CardType;
import com.taldatec.card.BaseCard;
import com.taldatec.cardx.model.CardModel;
import com.taldatec.statistic.StatCore;
import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.cardcatalog.CardTypes;
import com.obmeria.moviehunter.cardcatalog.card.ItemCard;
import com.obmeria.moviehunter.model.tag.TitledTag;
import com.obmeria.moviehunter.common.image.CustomDraweeView;
import com.obmeria.moviehunter.ui.label.LabelDetailActivity;

public class TopicCardView extends BaseCard {

    private CustomDraweeView coverView;
    private TextView titleText;
    private View titleContainer;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        final View root = inflater.inflate(R.layout.card_topic, parent, false);
        coverView = (CustomDraweeView) root.findViewById(R.id.iv_img);
        titleContainer = root.findViewById(R.id.title_view);
        titleText = (TextView) root.findViewById(R.id.header_txt);
        return root;
    }

    @Override
    protected void onBind(CardModel data, int position) {
        // A model of another type, or one without a TitledTag, returns early and leaves the
        // previous image, title and click listener in place.
        if (data == null || !(data instanceof ItemCard)) {
            return;
        }

        final TitledTag titledTag = ((ItemCard) data).item;
        if (titledTag == null) {
            return;
        }

        // show cover image
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(titledTag.artworks))
                .setProgressiveRenderingEnabled(true)
                .build();
        // Progressive rendering lets Fresco draw a progressive JPEG in stages as it arrives. A new
        // controller is built on each bind, so the view loads the current tag's artwork.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .build();
        coverView.setController(controller);
        // The listener is replaced on each bind and captures the final titledTag, so a tap uses
        // the tag from the most recent bind that reached this point.
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatCore.onEvent("se_topic_clk", titledTag.tagId);

                LabelDetailActivity.start(coverView.getContext(), titledTag.tagId);
            }
        });
        // Hidden when title is null or empty and shown again otherwise, because views are reused
        // across items.
        if (TextUtils.isEmpty(titledTag.title)) {
            titleContainer.setVisibility(View.GONE);
        } else {
            titleText.setText(titledTag.title);
            titleContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public CardType getCardType() {
        return CardTypes.topicCard;
    }
}
