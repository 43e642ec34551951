package com.cydetec.common.vr.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calroto.vr.R;

/**
 * What shows where the VR page failed to load: why, and a button that tries again.
 */
public class ProgressLayout extends FrameLayout {
    private final TextView mMessage;
    private final View mRetry;

    public ProgressLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.cl_progresslayout_failed, this, true);
        mMessage = findViewById(R.id.tv_progress_message);
        mRetry = findViewById(R.id.btn_progress_retry);
    }

    /** The page failed to load while the network is up. */
    public void showFailed() {
        mMessage.setText(R.string.cl_progress_failed);
    }

    /** The page failed to load with no network. */
    public void showNetError() {
        mMessage.setText(R.string.cl_progress_net_error);
    }

    public void setOnRetryClickListener(View.OnClickListener listener) {
        mRetry.setOnClickListener(listener);
    }
}
