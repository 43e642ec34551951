package com.cydetec.common.vr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.calroto.vr.R;

/**
 * The loading group with the logo in the middle of a circular progress.
 */
public class CircleLoadingGroup extends AbstractLoadingGroup {

    public CircleLoadingGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.cl_layout_circle_loading, this, true);
        setViews(findViewById(R.id.iv_loading_logo), findViewById(R.id.pb_loading));
    }
}
