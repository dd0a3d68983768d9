/*
 * Shows a list of tags as wrapped, "#"-prefixed chips. Each setTags call drops all existing
 * children and inflates one chip for each tag with a non-empty name, colouring it from the tag's
 * resource ids when they are non-zero. A click goes to the registered listener if there is one;
 * otherwise it opens the label detail screen for that tag's label id.
 */
package com.obmeria.moviehunter.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.ui.label.LabelDetailActivity;

import java.util.List;

/**
 * @Description 标签视图
 */

public class TagsView<T extends TagsView.Tag> extends AutoWrapLayout {
    /**
     * A colour resource id of 0 keeps the colour from the inflated chip layout.
     */
    public interface Tag {

        String getName();

        int getTextColorRes();

        int getBackgroundColorRes();

        String getLabelId();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, String labelId);
    }

    /**
     * The listener is read when a click happens, so setting it after setTags still takes effect.
     */
    public OnItemClickListener itemClickListener;

    public TagsView(Context context) {
        this(context, null);
    }

    public TagsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private List<T> tags;

    private RoundTextView createTagView(int position) {
        return (RoundTextView) LayoutInflater.from(getContext()).inflate(R.layout.widget_card_tag_view, null);
    }

    public void setTags(List<T> tags) {
        this.tags = tags;
        if (this.tags == null || this.tags.isEmpty()) {
            // A null or empty list leaves the view with no children.
            removeAllViews();
        } else {
            removeAllViews();
            int count = this.tags.size();
            for (int i = 0; i < count; i++) {
                final Tag tag = this.tags.get(i);
                String tagText = tag.getName();
                // Tags with empty names get no chip, but position stays the index in the full
                // list. For names "a", "", "c", the chips report positions 0 and 2.
                if (!TextUtils.isEmpty(tagText)) {
                    final int position = i;
                    RoundTextView view = createTagView(position);
                    view.setText("#" + tagText);
                    if (tag.getTextColorRes() != 0)
                        view.setTextColor(getResources().getColor(tag.getTextColorRes()));
                    if (tag.getBackgroundColorRes() != 0) {
                        int bgColor = getResources().getColor(tag.getBackgroundColorRes());
                        view.updateBackground(bgColor, bgColor);
                    }
                    addView(view);
                    // Each chip carries its Tag object as the view tag.
                    view.setTag(tag);
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemClickListener != null)
                                itemClickListener.onItemClick(position, tag.getLabelId());
                            else
                                LabelDetailActivity.start(getContext(), tag.getLabelId());
                        }
                    });
                }
            }
            requestLayout();

        }
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        itemClickListener = l;
    }

}
