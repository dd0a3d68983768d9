/*
 * A Parcelable holder for the Facebook share: message text, picture, link URL, title and
 * description, plus a share style and a native-share flag. The style and the flag have setters but
 * no getters here, and they only travel through the parcel. The private Parcel constructor reads
 * the fields in exactly the order writeToParcel writes them, and CREATOR uses it to rebuild
 * instances.
 */
package com.obmeria.moviehunter.share.facebook;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Facebook part of a share: text and the link card.
 */
public class ShareContent implements Parcelable {

    private String text;
    private String pictureUrl;
    private int shareStyle;
    private String linkTitle;
    private String linkDescription;
    private boolean allowNativeShare;
    private String linkUrl;

    public ShareContent() {
    }

    private ShareContent(Parcel in) {
        text = in.readString();
        pictureUrl = in.readString();
        shareStyle = in.readInt();
        linkTitle = in.readString();
        linkDescription = in.readString();
        // The boolean crosses the parcel as an int: writeToParcel writes 1 for true and 0 for
        // false, and any non-zero value read back gives true.
        allowNativeShare = in.readInt() != 0;
        linkUrl = in.readString();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setShareStyle(int shareStyle) {
        this.shareStyle = shareStyle;
    }

    public String getLinkTitle() {
        return linkTitle;
    }

    public void setLinkTitle(String linkTitle) {
        this.linkTitle = linkTitle;
    }

    public String getLinkDescription() {
        return linkDescription;
    }

    public void setLinkDescription(String linkDescription) {
        this.linkDescription = linkDescription;
    }

    public void setAllowNativeShare(boolean allowNativeShare) {
        this.allowNativeShare = allowNativeShare;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    /**
     * Parcel finds this factory by the public static field named CREATOR, and it rebuilds through
     * the private constructor.
     */
    public static final Creator<ShareContent> CREATOR = new Creator<ShareContent>() {
        @Override
        public ShareContent createFromParcel(Parcel in) {
            return new ShareContent(in);
        }

        @Override
        public ShareContent[] newArray(int size) {
            return new ShareContent[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor field for field. A field added in one
        // place only shifts every later read into the wrong slot.
        dest.writeString(text);
        dest.writeString(pictureUrl);
        dest.writeInt(shareStyle);
        dest.writeString(linkTitle);
        dest.writeString(linkDescription);
        dest.writeInt(allowNativeShare ? 1 : 0);
        dest.writeString(linkUrl);
    }
}
