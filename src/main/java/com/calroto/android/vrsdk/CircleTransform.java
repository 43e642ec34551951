package com.calroto.android.vrsdk;

import android.content.Context;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

/**
 * Crops a share icon to a circle.
 */
class CircleTransform extends CircleCrop {

    CircleTransform(Context context) {
    }
}
