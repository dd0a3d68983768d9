/*
 * Parses a tag attached to a video and exposes it to TagsView through the Tag interface, returning
 * the tag id as the label id and 0 for both colour resources. Parsing requires tagId and tagName,
 * while artworks is converted with ServerConfig.toImageUrl.
 */
package com.obmeria.moviehunter.model.tag;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.taldatec.cardx.vo.CardVo;
import com.taldatec.common.json.DataObject;
import com.obmeria.moviehunter.common.config.ServerConfig;
import com.obmeria.moviehunter.common.view.TagsView;

public class TagVideo extends CardVo implements Parcelable, TagsView.Tag {
	public String tagId;
	public String artworks;
	public String tagName;
	public int videoCount;
	public String directors;
	public int year;

	public TagVideo() {
	}

	/**
	 * Reads the three strings in the order writeToParcel writes them. videoCount, directors and
	 * year are not parcelled and come back as 0, null and 0.
	 */
	protected TagVideo(Parcel in) {
		this.tagId = in.readString();
		this.artworks = in.readString();
		this.tagName = in.readString();
	}

	@Override
	public boolean onParseJson(Context context, DataObject json) {
		tagId = json.getString("tag_id");
		artworks = ServerConfig.toImageUrl(json.getString("artworks"));
		tagName = json.getString("tag_name");
		// video_count and year are read with 0 as the fallback, and neither affects validity.
		videoCount = json.getIntOr("video_count", 0);
		directors = json.getString("directors");
		year = json.getIntOr("year", 0);
		return !TextUtils.isEmpty(tagId) && !TextUtils.isEmpty(tagName);
	}

	@Override
	public String getName() {
		return tagName;
	}

	@Override
	public String getLabelId() {
		return tagId;
	}

	@Override
	public int getTextColorRes() {
		return 0;
	}

	@Override
	public int getBackgroundColorRes() {
		return 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.tagId);
		dest.writeString(this.artworks);
		dest.writeString(this.tagName);
	}

	public static final Parcelable.Creator<TagVideo> CREATOR = new Parcelable.Creator<TagVideo>() {
		public TagVideo createFromParcel(Parcel source) {
			return new TagVideo(source);
		}

		public TagVideo[] newArray(int size) {
			return new TagVideo[size];
		}
	};
}
