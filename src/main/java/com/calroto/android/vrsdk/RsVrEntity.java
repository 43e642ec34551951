/*
 * Holds the settings for showing one VR view: the VR URL, orientation, cover and logo images, a
 * target View, the loading style, and flags for the default cover, the loading progress, the
 * status bar and the back key. Each setter returns this so the settings can be chained, and the
 * getters hand the stored values back unchanged.
 */
package com.calroto.android.vrsdk;

import android.view.View;

/**
 * Description: RsVrEntity
 */
public class RsVrEntity {

    //vr url
    private String vrUrl;
    //支持方向
    private int orientation = 2;
    //封面图
    private String coverUrl;
    //logo
    private String logoUrl;
    //目标View
    private View targetView;
    //是否显示默认封面图
    private boolean showDefaultCover;
    //隐藏加载进度条
    private boolean hideLoadingProgress = false;

    /**
     * Starts as LOADING_COMMON unless setLoadingType replaces it.
     */
    private RsLoadingType loadingType = RsLoadingType.LOADING_COMMON;

    /**
     * Sets only the URL; every other field keeps its default.
     */
    public RsVrEntity(String vrUrl) {
        this.vrUrl = vrUrl;
    }

    /**
     * Leaves vrUrl null until setVrUrl is called.
     */
    public RsVrEntity() {
    }

    public String getVrUrl() {
        return vrUrl;
    }

    public RsVrEntity setVrUrl(String vrUrl) {
        this.vrUrl = vrUrl;
        return this;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public RsVrEntity setOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public int getOrientation() {
        return orientation;
    }

    public RsVrEntity setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
        return this;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public RsVrEntity setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
        return this;
    }

    public View getTargetView() {
        return targetView;
    }

    public RsVrEntity setTargetView(View targetView) {
        this.targetView = targetView;
        return this;
    }

    /**
     * showDefaultCover has no initializer, so it starts false.
     */
    public RsVrEntity setShowDefaultCover(boolean showDefaultCover) {
        this.showDefaultCover = showDefaultCover;
        return this;
    }

    public boolean isShowDefaultCover() {
        return showDefaultCover;
    }

    public RsVrEntity setHideLoadingProgress(boolean hideLoadingProgress) {
        this.hideLoadingProgress = hideLoadingProgress;
        return this;
    }

    public boolean isHideLoadingProgress() {
        return hideLoadingProgress;
    }

    public RsVrEntity setLoadingType(RsLoadingType loadingType) {
        this.loadingType = loadingType;
        return this;
    }

    public RsLoadingType getLoadingType() {
        return loadingType;
    }

    /**
     * Starts true, unlike the other flags, which start false.
     */
    private boolean hideStatusBar = true;

    public RsVrEntity setHideStatusBar(boolean hideStatusBar) {
        this.hideStatusBar = hideStatusBar;
        return this;
    }

    public boolean isHideStatusBar() {
        return this.hideStatusBar;
    }

    /**
     * Starts false; setSwallowKeyBack(true) changes the value that isSwallowKeyBack reports.
     */
    private boolean swallowKeyBack = false;

    public RsVrEntity setSwallowKeyBack(boolean swallowKeyBack) {
        this.swallowKeyBack = swallowKeyBack;
        return this;
    }

    public boolean isSwallowKeyBack() {
        return swallowKeyBack;
    }
}
