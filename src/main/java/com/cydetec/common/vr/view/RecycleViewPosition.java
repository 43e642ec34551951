/*
 * Holds a list scroll position as an adapter position plus a pixel offset and carries it through a
 * Parcel. writeToParcel writes the position, then the offset. The Parcel constructor (reached
 * through CREATOR) and readFromParcel read them back in that same order, so all three must stay in
 * step. Both values start at 0.
 */
package com.cydetec.common.vr.view;

import android.os.Parcel;
import android.os.Parcelable;

public class RecycleViewPosition implements Parcelable {

    /**
     * Adapter position of the item to bring back into view; RestorePositionRecycleView fills it
     * from its first attached child.
     */
    private int mLastPosition = 0;
    /**
     * Top edge of that child in pixels, negative when the item is partly scrolled off the top.
     */
    private int mLastOffset = 0;

    public RecycleViewPosition() {
    }

    public RecycleViewPosition(int mLastPosition, int mLastOffset) {
        this.mLastPosition = mLastPosition;
        this.mLastOffset = mLastOffset;
    }

    protected RecycleViewPosition(Parcel in) {
        mLastPosition = in.readInt();
        mLastOffset = in.readInt();
    }


    public int getLastPosition() {
        return mLastPosition;
    }

    public void setLastPosition(int mLastPosition) {
        this.mLastPosition = mLastPosition;
    }

    public int getLastOffset() {
        return mLastOffset;
    }

    public void setLastOffset(int mLastOffset) {
        this.mLastOffset = mLastOffset;
    }

    @Override
    public String toString() {
        return "RecycleViewPosition{" +
                "mLastPosition=" + mLastPosition +
                ", mLastOffset=" + mLastOffset +
                '}';
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mLastPosition);
        dest.writeInt(mLastOffset);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Overwrites this existing instance in place, reading in the same order writeToParcel wrote.
     */
    public void readFromParcel(Parcel in) {
        mLastPosition = in.readInt();
        mLastOffset = in.readInt();
    }

    public static final Creator<RecycleViewPosition> CREATOR = new Creator<RecycleViewPosition>() {
        @Override
        public RecycleViewPosition createFromParcel(Parcel in) {
            return new RecycleViewPosition(in);
        }

        @Override
        public RecycleViewPosition[] newArray(int size) {
            return new RecycleViewPosition[size];
        }
    };
}
