/*
 * Binds a RankCard's tags into a TagsView in one of two layouts, chosen by rankType. Style 1 shows
 * four tags at a time, with a switch button that cycles the pages and logs each page's impressions
 * once. Style 2 shows the first four, with a fold button that expands to all ranks. Taps go to
 * search or to a label screen, also by style, and the page, logged pages and expansion state
 * outlast a single bind.
 */
package com.obmeria.moviehunter.cardcatalog.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatec.statistic.StatCore;
import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.cardcatalog.card.RankCard;
import com.obmeria.moviehunter.common.view.TagsView;
import com.obmeria.moviehunter.search.suggest.TagItem;
import com.obmeria.moviehunter.search.suggest.SearchItem;
import com.obmeria.moviehunter.search.stats.ClickReporter;
import com.obmeria.moviehunter.search.view.SearchActivity;
import com.obmeria.moviehunter.ui.label.LabelDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class RankViewHolder implements TagsView.OnItemClickListener {
	
	private TagsView tagsView;
	private ImageView switchView;
	private TextView  titleView;
	private TextView  foldView;
	
	private List<TagItem> ranks;
	private boolean expanded;
	private int style;
	/**
	 * bind does not reset this, so a rebound holder resumes at the last page shown, and pageItems
	 * falls back to page 0 if that page is past the end.
	 */
	private int pageIndex = 0;
	private int pageCount = 0;
	/**
	 * Holds page indexes whose impressions were already logged. Nothing here clears it, so each
	 * page is logged at most once per holder.
	 */
	private List<Integer> shownPages = new ArrayList<>();
	
	public RankViewHolder(View v) {
		tagsView = (TagsView)v.findViewById(R.id.tags_container);
		titleView = (TextView)v.findViewById(R.id.header_txt);
		switchView = (ImageView)v.findViewById(R.id.search_switch);
		foldView = (TextView)v.findViewById(R.id.search_more_fold);
	}
	
	/**
	 * Expanded shows every rank across up to 30 lines, and collapsed returns to two lines and the
	 * first four ranks. Neither branch logs impressions.
	 */
	private void toggleExpanded() {
		expanded = !expanded;
		if (expanded) {
			tagsView.setMaxLine(30);
			tagsView.setTags(ranks);
			foldView.setText(R.string.search_rank_hide);
		} else {
			tagsView.setMaxLine(2);
			tagsView.setTags(pageItems(0));
			foldView.setText(R.string.search_rank_expand);
		}
	}
	
	private void showPage(int page) {
		List<TagItem> items = pageItems(page);
		trackImpressions(page, items);
		tagsView.setTags(items);
	}
	
	private void trackImpressions(int page, List<TagItem> items) {
		if(!shownPages.contains(page)
				&& (items != null && items.size() > 0)) {
			for (TagItem rank : items) {
				StatCore.onEvent("se_rank_imp", rank.getText());
			}
			shownPages.add(page);
		}
	}
	
	private void trackClick(SearchItem tag) {
		if (tag != null && tag.getText() != null) {
			StatCore.onEvent("se_rank_clk", tag.getText());
		}
	}
	
	private List<TagItem> pageItems(int page) {
		int count = ranks.size();
		List<TagItem> items = null;
		// Four or fewer ranks make one page, whatever page is asked for. With 10 ranks, page 2
		// gives start 8 and end 12, which is clamped to 10, so two items. Page 3 starts at 12,
		// past the end, and wraps to 0.
		if (count <= 4) {
			items = ranks;
		} else {
			int start = 4 * page;
			if (start >= count) {
				start = 0;
			}
			int end = start + 4;
			if (end >= count) {
				end = count;
			}
			items = ranks.subList(start, end);
		}
		return items;
	}
	
	public void bind(RankCard rank) {
		List<TagItem> ranks = rank.ranks;
    	// An empty card returns before any field changes, so the views keep the previous binding.
    	if (ranks == null || ranks.isEmpty()) {
    		return;
    	}

    	expanded = false;
		this.ranks = ranks;
		String customTitle = rank.title;
		// Rounded up: 10 ranks give 3 pages, the last one partial.
		pageCount = (this.ranks.size() + 3) / 4;
		
		tagsView.setOnItemClickListener(this);
		
		this.style = rank.rankType;
		// rankType values other than 1 and 2 only set the click listener and leave the title,
		// switch and fold views untouched.
		if (style == 1) {
			//首屏搜索
			tagsView.setMaxLine(2);
			showPage(pageIndex);
			
			if (this.ranks.size() > 4) {
				switchView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// There are more than four ranks here, so pageCount is at least 2. With 10
						// ranks the index cycles 0, 1, 2, 0.
						pageIndex = (pageIndex + 1) % pageCount;
						RankViewHolder.this.showPage(pageIndex);
						
					}
				});
				switchView.setVisibility(View.VISIBLE);
			} else {
				switchView.setVisibility(View.GONE);
			}
			
			if(TextUtils.isEmpty(customTitle)) {
				titleView.setText(R.string.search_rank);
			} else {
				titleView.setText(customTitle);
			}

			foldView.setVisibility(View.GONE);
		} else if (style == 2) {
			//搜索结果页
			
			tagsView.setMaxLine(2);
			// Style 2 sets page 0 directly, so no impressions are logged for it.
			tagsView.setTags(pageItems(0));
			
			if(this.ranks.size() > 4) {
				foldView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						toggleExpanded();
					}
				});
				foldView.setVisibility(View.VISIBLE);
			} else {
				foldView.setVisibility(View.GONE);
			}
			
			if (TextUtils.isEmpty(customTitle)) {
				// The default title is the search_result_rank format string, filled with the rank
				// count as text.
				String rankTitle = String.format(titleView.getContext().getString(R.string.search_result_rank), String.valueOf(this.ranks.size()));
				titleView.setText(rankTitle);
			} else {
				titleView.setText(customTitle);
			}
			
			switchView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onItemClick(int position, String tag) {
		if(TextUtils.isEmpty(tag)){
			return;
		}
		//home rank
		if(style == 1) {
			// Style 1 wraps the tag text in a SearchItem before starting search, and only this
			// path logs se_rank_clk.
			SearchItem tmp = new SearchItem();
			tmp.name = tag;
			tmp.type = 4;
			tmp.from = "explore";
			trackClick(tmp);
			SearchActivity.start(tagsView.getContext(), tmp);
			ClickReporter.reportTitleClick(tag);
		}
		//result rank
		else if(style == 2) {
			LabelDetailActivity.start(tagsView.getContext(), tag);
			ClickReporter.reportTitleClick(tag);
		}
	}

}
