/*
 * Holds one debug row's title, description and optional time for CommonDebugAdapter; the time is
 * taken once when the entry is built, not when it is shown.
 */
package com.cydetec.common.vr.floatview.debug;

import com.cydetec.common.vr.cache.utils.TimeUtils;

/**
 * 描述：通用的Debug Model
 */
public class CommonDebugModel {

    private String title;
    private String des;
    /**
     * Stays empty unless the three-argument constructor gets showTime true; there is no setter, so
     * it never changes afterwards.
     */
    private String timeStr = "";

    private boolean showTime;

    public CommonDebugModel(String title, String des) {
        this.title = title;
        this.des = des;
    }

    public CommonDebugModel(String title, String des, boolean showTime) {
        this(title, des);
        this.showTime = showTime;
        if (showTime) {
            // Taken at construction, so the row shows when the entry was created.
            timeStr = TimeUtils.getCurrentTimeFull();
        }
    }

    public String getTimeStr() {
        return timeStr;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    @Override
    public String toString() {
        // Leaves out timeStr and showTime.
        return "CommonDebugModel{" +
                "title='" + title + '\'' +
                ", des='" + des + '\'' +
                '}';
    }
}
