/*
 * Describes the copy-link share option: an icon URL, an icon name and the link to copy, set
 * through chained setters. Its share type is fixed to COPY_LINK in both constructors and is not
 * parcelled, while the extraData from RsBaseShareModel travels ahead of the three strings.
 */
package com.calroto.android.vrsdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description: copy
 */
public class CopyData extends RsBaseShareModel implements Parcelable {

    /**
     * super(in) reads the base extraData first, then iconUrl, iconName and url, in writeToParcel's
     * order. shareType is never parcelled, so it is reset to COPY_LINK.
     */
    protected CopyData(Parcel in) {
        super(in);
        iconUrl = in.readString();
        iconName = in.readString();
        url = in.readString();
        shareType = RsVrShareType.COPY_LINK.getVal();
    }

    /**
     * A new instance has no extraData, so isOutSideImpl is false until extraData is filled from a
     * Parcel.
     */
    public CopyData() {
        shareType = RsVrShareType.COPY_LINK.getVal();
    }


    /**
     * The base extraData is written first. The order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(iconUrl);
        dest.writeString(iconName);
        dest.writeString(url);
    }


    public static final Creator<CopyData> CREATOR = new Creator<CopyData>() {
        @Override
        public CopyData createFromParcel(Parcel in) {
            return new CopyData(in);
        }

        @Override
        public CopyData[] newArray(int size) {
            return new CopyData[size];
        }
    };

    /**
     * Any of the three strings may be null, and writeString and readString carry a null through
     * unchanged.
     */
    private String iconUrl;
    private String iconName;


    private String url;

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Setters return this, so a caller can write new CopyData().setIconUrl(a).setUrl(b).
     */
    public CopyData setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
        return this;
    }

    public String getIconName() {
        return iconName;
    }

    public CopyData setIconName(String iconName) {
        this.iconName = iconName;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public CopyData setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * Unlike MiniProgramData, this leaves out extraData and shareType.
     */
    @Override
    public String toString() {
        return "CopyData{" +
                "iconUrl='" + iconUrl + '\'' +
                ", iconName='" + iconName + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
