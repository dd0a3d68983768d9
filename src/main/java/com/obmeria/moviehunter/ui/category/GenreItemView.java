/*
 * A FrameLayout that inflates genre_item_view into itself and keeps its image and name views. bind
 * fills them from a TagItem and sets a click listener that opens LabelDetailActivity for that tag.
 * A caller that sets its own click listener after bind replaces this one.
 */
package com.obmeria.moviehunter.ui.category;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.common.image.CustomDraweeView;
import com.obmeria.moviehunter.model.tag.TagItem;
import com.obmeria.moviehunter.ui.label.LabelDetailActivity;

/**
 * A genre tile: artwork with the name over it; a tap opens the genre's label page.
 */
public class GenreItemView extends FrameLayout {
    private CustomDraweeView imageView;
    private TextView nameView;

    public GenreItemView(Context context) {
        // The code-only constructor passes no attributes, so both paths inflate the same layout.
        this(context, null);
    }

    public GenreItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.genre_item_view, this);
        imageView = (CustomDraweeView) findViewById(R.id.genre_img);
        nameView = (TextView) findViewById(R.id.genre_name);
    }

    public void bind(final TagItem item) {
        nameView.setText(item.tagName);
        imageView.setImageURI(item.artworks);
        // A fresh listener on each bind, so a reused view opens the tag it was last bound to.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LabelDetailActivity.start(v.getContext(), item.tagId);
            }
        });
    }
}
