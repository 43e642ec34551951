/*
 * Describes the mini-program share option: a mini-program type number, path, title, description,
 * user name, an HD image string, a link and three icon fields. Like CopyData, it fixes shareType
 * to MINI_PROGRAM in both constructors and never parcels it. The base class writes extraData
 * first, then writeToParcel appends the ten fields, and the Parcel constructor, reached through
 * CREATOR, reads them back in exactly that order. Setters return nothing, so unlike CopyData's
 * setters they cannot be chained.
 */
package com.calroto.android.vrsdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description: 分享小程序
 */
public class MiniProgramData extends RsBaseShareModel implements Parcelable {

    protected MiniProgramData(Parcel in) {
        // super(in) must run first because the base extraData string sits at the front of the
        // Parcel.
        super(in);
        // The int comes first, then nine strings; reading any field out of order would shift every
        // later value into the wrong field.
        miniprogramType = in.readInt();
        path = in.readString();
        title = in.readString();
        des = in.readString();
        userName = in.readString();
        hdImageData = in.readString();
        iconUrl = in.readString();
        iconName = in.readString();
        iconBase64String = in.readString();
        url = in.readString();
        // shareType is not in the Parcel, so it is restored here rather than read.
        shareType = RsVrShareType.MINI_PROGRAM.getVal();
    }

    /**
     * A new instance has no extraData, so isOutSideImpl returns false and convertToShareModel
     * returns null for it.
     */
    public MiniProgramData() {
        shareType = RsVrShareType.MINI_PROGRAM.getVal();
    }

    public int getMiniprogramType() {
        return miniprogramType;
    }

    public void setMiniprogramType(int miniprogramType) {
        this.miniprogramType = miniprogramType;
    }

    public String getDes() {
        return des;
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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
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

    /**
     * miniprogramType is 0 when never set, and that 0 is what gets parcelled.
     */
    private int miniprogramType;
    private String path;
    private String title;
    private String des;

    private String userName;

    private String hdImageData;
    private String url;

    private String iconUrl;
    private String iconName;
    private String iconBase64String;

    /**
     * Lists every field, including the inherited extraData and shareType.
     */
    @Override
    public String toString() {
        return "MiniProgramData{" +
                "miniprogramType=" + miniprogramType +
                ", path='" + path + '\'' +
                ", title='" + title + '\'' +
                ", des='" + des + '\'' +
                ", userName='" + userName + '\'' +
                ", hdImageData='" + hdImageData + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", iconName='" + iconName + '\'' +
                ", iconBase64String='" + iconBase64String + '\'' +
                ", url='" + url + '\'' +
                ", extraData='" + extraData + '\'' +
                ", shareType=" + shareType +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in the Parcel constructor; a field added to one
        // needs the same slot in the other.
        super.writeToParcel(dest, flags);
        dest.writeInt(miniprogramType);
        dest.writeString(path);
        dest.writeString(title);
        dest.writeString(des);
        dest.writeString(userName);
        dest.writeString(hdImageData);
        dest.writeString(iconUrl);
        dest.writeString(iconName);
        dest.writeString(iconBase64String);
        dest.writeString(url);
    }


    public static final Creator<MiniProgramData> CREATOR = new Creator<MiniProgramData>() {
        @Override
        public MiniProgramData createFromParcel(Parcel in) {
            return new MiniProgramData(in);
        }

        @Override
        public MiniProgramData[] newArray(int size) {
            return new MiniProgramData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
