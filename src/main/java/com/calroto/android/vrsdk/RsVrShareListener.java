package com.calroto.android.vrsdk;

/**
 * Asked first when an item of the share sheet is clicked; true means the host handled it.
 */
public interface RsVrShareListener {
    boolean onShareItemClick(RsBaseShareModel model);
}
