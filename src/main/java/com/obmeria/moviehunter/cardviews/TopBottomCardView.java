/*
 * Renders a header or end-of-list row chosen by the model's subtype: 1 shows a top row, 2 a bottom
 * row and 3 a title row. Each row sits behind a ViewStub found in createView. It is inflated only
 * the first time its subtype is bound, and the inflated view is then cached in a field. One card
 * instance can be bound with different subtypes, so updateVisibility shows the current row and
 * hides any other row that was already inflated.
 */
package com.obmeria.moviehunter.cardviews;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.taldatec.card.manager.CardType;
import com.taldatec.card.BaseCard;
import com.taldatec.cardx.model.CardModel;
import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.cardcatalog.CardTypes;
import com.obmeria.moviehunter.cardcatalog.card.BannerCard;
import com.obmeria.moviehunter.model.tag.TagConfig;

public class TopBottomCardView extends BaseCard {

    private View topView;
    private ViewStub topStubView;

    private View bottomView;
    private ViewStub bottomStubView;

    private View titleView;
    private ViewStub titleStubView;

    /**
     * Each flag is true for one subtype only, so at most one row is visible, and rows never
     * inflated stay null and are skipped. For example, a card bound first with subtype 1 and then
     * with 2 inflates the bottom row and hides the top one, while the title row, still null, is
     * left alone.
     */
    private void updateVisibility(int subtype) {
        boolean showBottom = subtype == 2;
        boolean showTop = subtype == 1;
        boolean showTitle = subtype == 3;

        if (bottomView != null) {
            bottomView.setVisibility(showBottom ? View.VISIBLE : View.GONE);
        }

        if (topView != null) {
            topView.setVisibility(showTop ? View.VISIBLE : View.GONE);
        }

        if (titleView != null) {
            titleView.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        View v = inflater.inflate(R.layout.card_top_bottom_view, parent, false);
        // The stubs are only looked up here. A ViewStub can be inflated just once, which is why
        // onBind keeps the result in topView, bottomView and titleView and reuses it.
        topStubView = (ViewStub) v.findViewById(R.id.vs_top);
        bottomStubView = (ViewStub) v.findViewById(R.id.vs_bottom);
        titleStubView = (ViewStub) v.findViewById(R.id.vs_title);
        return v;
    }

    @Override
    public CardType getCardType() {
        return CardTypes.topBottomCard;
    }

    @Override
    protected void onBind(CardModel data, int position) {
        if (data != null && (data instanceof BannerCard)) {
            TagConfig config = ((BannerCard) data).item;
            if (config != null) {
                int subtype = config.subtype;
                if (subtype == 2) { // show bottom
                    if (bottomView == null) {
                        bottomView = bottomStubView.inflate();
                    }
                    // The bottom row's height is reset from a dimension resource on every bind,
                    // overriding whatever the inflated layout set.
                    bottomView.getLayoutParams().height = activity.getResources().getDimensionPixelOffset(R.dimen.load_end_height);
                    // set text
                    TextView endTextView = (TextView) bottomView.findViewById(R.id.tv_end);
                    // Text falls back from title to the string resource whose id is maxCount,
                    // when positive; with neither, the previous text stays.
                    String text = config.title;
                    if (TextUtils.isEmpty(text)) {
                        if (config.maxCount > 0) {
                            text = bottomView.getContext().getResources().getString(config.maxCount);
                        }
                    }
                    if (!TextUtils.isEmpty(text)) {
                        endTextView.setText(text);
                    }

                    if (topView != null) {
                        topView.setVisibility(View.GONE);
                    }

                    updateVisibility(subtype);
                } else if (subtype == 1) { // top
                    if (topView == null) {
                        topView = topStubView.inflate();
                    }

                    TextView textView = (TextView) topView.findViewById(R.id.tv_top);
                    String text = config.title;
                    if (TextUtils.isEmpty(text)) {
                        // For example, an empty title with maxCount 0 leaves the TextView
                        // unchanged, so a reused row keeps the text from its earlier bind.
                        if (config.maxCount > 0) {
                            text = topView.getContext().getResources().getString(config.maxCount);
                        }
                    }
                    if (!TextUtils.isEmpty(text)) {
                        textView.setText(text);
                    }

                    updateVisibility(subtype);
                } else if (config.subtype == 3) {
                    if (titleView == null) {
                        titleView = titleStubView.inflate();
                    }

                    TextView textView = (TextView) titleView.findViewById(R.id.header_txt);
                    String text = config.title;
                    if (TextUtils.isEmpty(text)) {
                        if (config.maxCount > 0) {
                            text = titleView.getContext().getResources().getString(config.maxCount);
                        }
                    }
                    if (!TextUtils.isEmpty(text)) {
                        textView.setText(text);
                    }

                    updateVisibility(subtype);
                }
            }
        }
    }
}
