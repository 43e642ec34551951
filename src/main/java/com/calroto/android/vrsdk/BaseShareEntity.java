/*
 * Holds the share options offered together: a list of mini-program entries, one copy-link entry
 * and a list of web-page entries, and moves them between components as a Parcelable (it is also
 * marked Serializable). writeToParcel writes the three fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order, so the two must change
 * together.
 */
package com.calroto.android.vrsdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * Description: 分享相关实体
 */
class BaseShareEntity implements Serializable, Parcelable {
    private static final long serialVersionUID = -5256704943567100512L;

    private List<MiniProgramData> miniprogram;
    private CopyData copy;
    private List<WebPageData> webpage;

    protected BaseShareEntity(Parcel in) {
        // Each read here matches a write in writeToParcel, and the element class loaders let the
        // Parcel rebuild MiniProgramData and WebPageData items.
        miniprogram = in.readArrayList(MiniProgramData.class.getClassLoader());
        // A copy entry that writeParcelable wrote as null comes back as null here.
        copy = in.readParcelable(CopyData.class.getClassLoader());
        webpage = in.readArrayList(WebPageData.class.getClassLoader());
    }

    public List<MiniProgramData> getMiniprogram() {
        return miniprogram;
    }

    public void setMiniprogram(List<MiniProgramData> miniprogram) {
        this.miniprogram = miniprogram;
    }

    public void setCopy(CopyData copy) {
        this.copy = copy;
    }

    public CopyData getCopy() {
        return copy;
    }

    public List<WebPageData> getWebPage() {
        return webpage;
    }

    public void setWebPage(List<WebPageData> webPage) {
        this.webpage = webPage;
    }

    @Override
    public String toString() {
        return "BaseShareEntity{" +
                "miniprogram=" + miniprogram +
                ", copy=" + copy +
                ", webpage=" + webpage +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(miniprogram);
        dest.writeParcelable(copy, flags);
        dest.writeList(webpage);
    }

    public static final Creator<BaseShareEntity> CREATOR = new Creator<BaseShareEntity>() {
        @Override
        public BaseShareEntity createFromParcel(Parcel in) {
            return new BaseShareEntity(in);
        }

        @Override
        public BaseShareEntity[] newArray(int size) {
            return new BaseShareEntity[size];
        }
    };

}
