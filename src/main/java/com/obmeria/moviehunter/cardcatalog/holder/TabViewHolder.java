package com.obmeria.moviehunter.cardcatalog.holder;

import android.view.View;
import android.widget.TextView;

import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.model.tag.SimpleTag;

public class TabViewHolder {
	private TextView nameView;
	
	public TabViewHolder(View root) {
		nameView = (TextView)root.findViewById(R.id.tab_name);
	}
	
	public void bind(SimpleTag tag) {
		// Tag names are shown with a leading "#".
		nameView.setText("#" + tag.tagName);
	}
}
