/*
 * Fills a four-cell genre grid. The constructor finds the four GenreItemViews once, and bind hands
 * each item of a TagList to a fixed cell.
 */
package com.obmeria.moviehunter.cardcatalog.holder;

import android.view.View;

import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.model.tag.TagItem;
import com.obmeria.moviehunter.model.tag.TagList;
import com.obmeria.moviehunter.ui.category.GenreItemView;

import java.util.List;

public class GenreGridHolder {
	
	private GenreItemView topView;
	private GenreItemView leftTopView;
	private GenreItemView leftBottomView;
	private GenreItemView rightView;
	
	public GenreGridHolder(View view) {
		topView = (GenreItemView) view.findViewById(R.id.top_view);
		leftTopView = (GenreItemView) view.findViewById(R.id.left_top_view);
		leftBottomView = (GenreItemView) view.findViewById(R.id.left_bottom_view);
		rightView = (GenreItemView) view.findViewById(R.id.right_view);
	}
	
	public void bind(TagList tagList) {
		int count = 0;
		if (tagList != null && tagList.items != null) {
			count = tagList.items.size();
		}
		
		// Only a list of exactly four items is drawn, in the order top, left top, left bottom,
		// right. A null list, null items or any other size leaves every cell as it was.
		if (count == 4) {
			List<TagItem> items = tagList.items;
			topView.bind(items.get(0));
			leftTopView.bind(items.get(1));
			leftBottomView.bind(items.get(2));
			rightView.bind(items.get(3));
		}
	}
	
}
