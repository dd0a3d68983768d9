/*
 * Declares the app's card kinds as shared CardType constants. Each one pairs a string id with the
 * view class that renders it, and through withOvRaw and withOvType links one number to a raw model
 * class and to a card model class. Every view class returns its own constant from getCardType, so
 * each constant and its view refer to each other. The constants are static and are built once,
 * when the class loads.
 */
package com.obmeria.moviehunter.cardcatalog;

import com.taldatec.card.manager.CardType;
import com.obmeria.moviehunter.cardviews.GenreCardView;
import com.obmeria.moviehunter.cardviews.SearchRankCardView;
import com.obmeria.moviehunter.cardviews.SubscribeCardView;
import com.obmeria.moviehunter.cardviews.TagCardView;
import com.obmeria.moviehunter.cardviews.TopBottomCardView;
import com.obmeria.moviehunter.cardviews.TopicCardView;
import com.obmeria.moviehunter.cardviews.VideoCardView;
import com.obmeria.moviehunter.cardcatalog.card.BannerCard;
import com.obmeria.moviehunter.cardcatalog.card.GenreCard;
import com.obmeria.moviehunter.cardcatalog.card.ItemCard;
import com.obmeria.moviehunter.cardcatalog.card.LabelCard;
import com.obmeria.moviehunter.cardcatalog.card.RankCard;
import com.obmeria.moviehunter.cardcatalog.card.StatCard;
import com.obmeria.moviehunter.cardcatalog.card.TabCard;
import com.obmeria.moviehunter.model.tag.SimpleTag;
import com.obmeria.moviehunter.model.tag.TagConfig;
import com.obmeria.moviehunter.model.tag.TagList;
import com.obmeria.moviehunter.model.tag.TagSection;
import com.obmeria.moviehunter.model.tag.TagVideo;
import com.obmeria.moviehunter.model.tag.TitledTag;
import com.obmeria.moviehunter.model.tag.VideoInfo;

public class CardTypes {

    /**
     * 顶部和底部加载更多的卡片, ordinal = 1
     */
    public static final CardType topBottomCard = new CardType("top_bottom_card", TopBottomCardView.class)
            .withOvRaw(1, TagConfig.class)
            .withOvType(1, BannerCard.class);

    /**
     * Within each entry, withOvRaw and withOvType take the same number, and the entries here each
     * use a different one (1 and 85 to 90). Keep the two calls in step when adding or changing an
     * entry.
     */
    public static final CardType videoCard = new CardType("video_card", VideoCardView.class)
            .withOvRaw(85, VideoInfo.class)
            .withOvType(85, StatCard.class);

    public static final CardType tagCard = new CardType("tag_card", TagCardView.class)
            .withOvRaw(86, TagVideo.class)
            .withOvType(86, LabelCard.class);

    public static final CardType genreCard = new CardType("genre_card", GenreCardView.class)
            .withOvRaw(87, TagList.class)
            .withOvType(87, GenreCard.class);

    public static final CardType subscribeCard = new CardType("subscribe_card", SubscribeCardView.class)
            .withOvRaw(90, SimpleTag.class)
            .withOvType(90, TabCard.class);

    public static final CardType topicCard = new CardType("topic_card", TopicCardView.class)
            .withOvRaw(89, TitledTag.class)
            .withOvType(89, ItemCard.class);

    /**
     * The numbers do not follow declaration order: topic uses 89 and search rank uses 88, so look
     * a number up by its entry, not by its position.
     */
    public static final CardType searchRankCard = new CardType("search_rank_card", SearchRankCardView.class)
            .withOvRaw(88, TagSection.class)
            .withOvType(88, RankCard.class);

}
