/*
 * A Parcelable holder for the Twitter share's message, link and enabled flag. The flag has a
 * setter but no getter here and only travels through the parcel. The Parcel constructor reads the
 * fields in the same order that writeToParcel writes them.
 */
package com.obmeria.moviehunter.share.twitter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Twitter part of a share: message and link.
 */
public class TwitterShareContent implements Parcelable {

    private String message;
    private String link;
    private boolean enabled;

    public TwitterShareContent() {
    }

    private TwitterShareContent(Parcel in) {
        message = in.readString();
        link = in.readString();
        // The flag is stored as an int, 1 or 0; any non-zero value reads back as true.
        enabled = in.readInt() != 0;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public static final Creator<TwitterShareContent> CREATOR = new Creator<TwitterShareContent>() {
        @Override
        public TwitterShareContent createFromParcel(Parcel in) {
            return new TwitterShareContent(in);
        }

        @Override
        public TwitterShareContent[] newArray(int size) {
            return new TwitterShareContent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This must stay in step with the constructor's read order: message, then link, then the
        // flag.
        dest.writeString(message);
        dest.writeString(link);
        dest.writeInt(enabled ? 1 : 0);
    }
}
