/*
 * Describes one web-page share entry and carries it across Parcel boundaries, on top of the fields
 * kept by RsBaseShareModel. Its share type is not stored independently but derived from
 * shareTarget. A value of 1 selects a friend share, and every other value, including the default
 * 0, selects the timeline. The Parcel constructor and writeToParcel must read and write the same
 * fields in the same order, with superclass fields first.
 */
package com.calroto.android.vrsdk;

import android.os.Parcel;
import android.os.Parcelable;

public class WebPageData extends RsBaseShareModel implements Parcelable {
    private String title;
    private String des;
    /**
     * WxShareUtils.shareWebPage passes this to Glide as the thumbnail load source.
     */
    private String hdImageData;
    private String iconUrl;
    private String iconName;
    private String iconBase64String;
    private String url;
    /**
     * Only 1 is treated specially; the class has no setter for this field.
     */
    private int shareTarget;

    @Override
    public int getShareType() {
        // Recomputed on every call so the inherited shareType field always matches shareTarget,
        // even if that field was set some other way.
        shareType = shareTarget == 1 ? RsVrShareType.WX_FRIEND.getVal() :
                RsVrShareType.TIME_LINE.getVal();
        return shareType;
    }

    protected WebPageData(Parcel in) {
        // Superclass fields are read first because writeToParcel writes them first.
        super(in);
        title = in.readString();
        des = in.readString();
        hdImageData = in.readString();
        iconUrl = in.readString();
        iconName = in.readString();
        iconBase64String = in.readString();
        url = in.readString();
        shareTarget = in.readInt();
        // shareType is derived from shareTarget after all reads rather than read from the parcel
        // here, so the copy's type follows its target.
        shareType = shareTarget == 1 ? RsVrShareType.WX_FRIEND.getVal() :
                RsVrShareType.TIME_LINE.getVal();
    }

    public static final Creator<WebPageData> CREATOR = new Creator<WebPageData>() {
        @Override
        public WebPageData createFromParcel(Parcel in) {
            return new WebPageData(in);
        }

        @Override
        public WebPageData[] newArray(int size) {
            return new WebPageData[size];
        }
    };

    public String getDes() {
        return des;
    }

    /**
     * Leaves shareTarget at 0, so getShareType reports a timeline share.
     */
    public WebPageData() {

    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public String getHdImageData() {
        return hdImageData;
    }

    public void setHdImageData(String hdImageData) {
        this.hdImageData = hdImageData;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public String getIconBase64String() {
        return iconBase64String;
    }

    public void setIconBase64String(String iconBase64String) {
        this.iconBase64String = iconBase64String;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "WebPageData{" +
                "title='" + title + '\'' +
                ", des='" + des + '\'' +
                ", hdImageData='" + hdImageData + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", iconName='" + iconName + '\'' +
                ", iconBase64String='" + iconBase64String + '\'' +
                ", url='" + url + '\'' +
                ", shareTarget=" + shareTarget +
                ", extraData='" + extraData + '\'' +
                ", shareType=" + shareType +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flag mask is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order below must stay in step with the Parcel constructor; a new field must be added
        // at the same position in both.
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(des);
        dest.writeString(hdImageData);
        dest.writeString(iconUrl);
        dest.writeString(iconName);
        dest.writeString(iconBase64String);
        dest.writeString(url);
        dest.writeInt(shareTarget);
    }
}
