package com.cydetec.common.vr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;

/**
 * The loading screen over the VR page's cover: the host's logo and the page's load progress.
 * Subclasses inflate the look and hand over its logo and progress views.
 */
public abstract class AbstractLoadingGroup extends FrameLayout {
    private ImageView mLogoView;
    private ProgressBar mProgressView;

    public AbstractLoadingGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void setViews(ImageView logoView, ProgressBar progressView) {
        mLogoView = logoView;
        mProgressView = progressView;
    }

    /**
     * Shows the group; the progress only when hideProgress is false.
     */
    public void show(boolean hideProgress) {
        setVisibility(View.VISIBLE);
        mProgressView.setVisibility(hideProgress ? View.GONE : View.VISIBLE);
    }

    /**
     * The page's progress, 0 to 1.
     */
    public void setProgress(float progress) {
        mProgressView.setProgress(Math.round(Math.max(0, Math.min(1, progress)) * mProgressView.getMax()));
    }

    public void initLogoWithUrl(String url) {
        mLogoView.setVisibility(View.VISIBLE);
        Glide.with(getContext()).load(url).into(mLogoView);
    }

    public void dismiss() {
        setVisibility(View.GONE);
    }

    public void release() {
        mLogoView.setImageDrawable(null);
    }
}
