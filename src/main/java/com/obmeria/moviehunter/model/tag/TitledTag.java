/*
 * Parses a titled tag with an image. The entry is valid when tag_id and the converted artworks URL
 * are non-empty, while title may be missing.
 */
package com.obmeria.moviehunter.model.tag;

import android.content.Context;
import android.text.TextUtils;

import com.taldatec.cardx.vo.CardVo;
import com.taldatec.common.json.DataObject;
import com.obmeria.moviehunter.common.config.ServerConfig;

/**
 * 标签标题
 */
public class TitledTag extends CardVo {
	public String title; // 标题
	public String tagId; // 标签id
	public String artworks; // 图片

	@Override
	public boolean onParseJson(Context context, DataObject json) {
		title = json.getString("title");
		tagId = json.getString("tag_id");
		artworks = ServerConfig.toImageUrl(json.getString("artworks"));
		return !TextUtils.isEmpty(tagId) && !TextUtils.isEmpty(artworks);
	}
}
