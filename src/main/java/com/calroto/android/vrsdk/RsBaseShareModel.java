/*
 * Base for share options: carries an int shareType that subclasses set, and an extraData string
 * that is the only field this class parcels. When extraData holds text, convertToShareModel hands
 * it to DataParseUtil.fromJson to build an object of a class the caller chooses.
 */
package com.calroto.android.vrsdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cydetec.common.vr.browser.util.DataParseUtil;

/**
 * Description: RsBaseShareModel
 */
public class RsBaseShareModel implements Parcelable {

    protected int shareType;

    protected String extraData;

    /**
     * Returns null for a null class or for null or empty extraData; otherwise the parsed result is
     * returned as is.
     */
    public <T> T convertToShareModel(Class<T> clazz) {
        if (clazz == null || !isOutSideImpl()) {
            return null;
        }
        return DataParseUtil.fromJson(extraData, clazz);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(extraData);
    }

    /**
     * Reads only extraData and leaves shareType untouched.
     */
    public void readFromParcel(Parcel source) {
        this.extraData = source.readString();
    }

    public RsBaseShareModel() {
    }

    /**
     * True when extraData is neither null nor empty.
     */
    public boolean isOutSideImpl() {
        return !TextUtils.isEmpty(extraData);
    }

    public int getShareType() {
        return shareType;
    }

    protected RsBaseShareModel(Parcel in) {
        super();
        this.extraData = in.readString();
    }

    public static final Creator<RsBaseShareModel> CREATOR = new Creator<RsBaseShareModel>() {
        @Override
        public RsBaseShareModel createFromParcel(Parcel source) {
            return new RsBaseShareModel(source);
        }

        @Override
        public RsBaseShareModel[] newArray(int size) {
            return new RsBaseShareModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
