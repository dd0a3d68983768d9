/*
 * Data for one share, parsed from a JSON object and passed between components as a Parcelable.
 * fromJson fills the titles and icon plus a Facebook ShareContent and a TwitterShareContent from
 * the same object, so keys such as linkUrl and allowNativeShare feed both. The parcel constructor
 * reads fields in the order writeToParcel writes them.
 */
package com.obmeria.moviehunter.share;

import android.os.Parcel;
import android.os.Parcelable;

import com.taldatec.common.app.AppContext;
import com.taldatec.common.json.DataObject;
import com.taldatec.common.json.Json;
import com.taldatec.common.json.JsonException;
import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.common.config.ServerConfig;
import com.obmeria.moviehunter.share.facebook.ShareContent;
import com.obmeria.moviehunter.share.twitter.TwitterShareContent;

import org.json.JSONObject;

public class ShareInfo implements Parcelable {

    private String barTitle;

    private String title;

    private String icon;

    private ShareContent facebookInfo;

    private TwitterShareContent twitterInfo;

    /**
     * Set only through setExtra and not written to the parcel, so it is null after unparceling.
     */
    private Object extra;

    private ShareInfo() {
    }

    private ShareInfo(Parcel in) {
        barTitle = in.readString();
        title = in.readString();
        icon = in.readString();
        // The class loader is needed to rebuild the nested Parcelable types.
        facebookInfo = in.readParcelable(ShareInfo.class.getClassLoader());
        twitterInfo = in.readParcelable(ShareInfo.class.getClassLoader());
    }

    /**
     * Returns null when unwrapping throws; the error is only printed.
     */
    public static ShareInfo fromData(DataObject json) {
        ShareInfo info = null;
        try {
            info = fromJson(Json.unwrap(json));
        } catch (JsonException e) {
            e.printStackTrace();
        }
        return info;
    }

    public static ShareInfo fromJson(JSONObject json) {
        ShareInfo info = new ShareInfo();
        // shareTitle falls back to the app name; other missing string keys give "" through
        // optString.
        String defaultTitle = AppContext.get().getResources().getString(R.string.app_name);
        info.barTitle = json.optString("shareBarTitle");
        info.title = json.optString("shareTitle", defaultTitle);
        info.icon = json.optString("appIcon");

        info.facebookInfo = new ShareContent();
        info.facebookInfo.setText(json.optString("fbtext"));
        info.facebookInfo.setPictureUrl(ServerConfig.toImageUrl(json.optString("linkImg")));
        info.facebookInfo.setShareStyle(json.optInt("share_style", -1));
        info.facebookInfo.setLinkTitle(json.optString("linkTitle"));
        info.facebookInfo.setLinkDescription(json.optString("linkDesc"));
        // allowNativeShare is an int flag: any non-zero value enables it here and enables
        // twitterInfo below, and a missing key counts as 0.
        info.facebookInfo.setAllowNativeShare(json.optInt("allowNativeShare", 0) != 0);
        info.facebookInfo.setLinkUrl(json.optString("linkUrl"));

        info.twitterInfo = new TwitterShareContent();
        info.twitterInfo.setMessage(json.optString("desc"));
        info.twitterInfo.setEnabled(json.optInt("allowNativeShare", 0) != 0);
        info.twitterInfo.setLink(json.optString("linkUrl"));

        return info;
    }

    public String getTitle() {
        return title;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public Object getExtra() {
        return extra;
    }

    public ShareContent getFacebookInfo() {
        return facebookInfo;
    }

    public TwitterShareContent getTwitterInfo() {
        return twitterInfo;
    }

    public static final Creator<ShareInfo> CREATOR = new Creator<ShareInfo>() {
        @Override
        public ShareInfo createFromParcel(Parcel in) {
            return new ShareInfo(in);
        }

        @Override
        public ShareInfo[] newArray(int size) {
            return new ShareInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match the Parcel constructor: three strings, then the Facebook content, then
     * the Twitter content.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(barTitle);
        dest.writeString(title);
        dest.writeString(icon);
        dest.writeParcelable(facebookInfo, flags);
        dest.writeParcelable(twitterInfo, flags);
    }
}
