/*
 * Gson-mapped share settings: a "miniprogram" list, a "webpage" list and a single "copy" entry.
 * ShareRecycleAdapter shows them in that order, with the copy item last. Any field missing from
 * the JSON stays null, and the adapter checks each one.
 */
package com.calroto.android.vrsdk;

import com.google.gson.annotations.SerializedName;

import java.util.List;

class ShareModel {

    @SerializedName("miniprogram")
    private List<MiniProgramData> miniProgram;

    public void setMiniProgram(List<MiniProgramData> miniProgram) {
        this.miniProgram = miniProgram;
    }

    public List<MiniProgramData> getMiniProgram() {
        return miniProgram;
    }

    @SerializedName("copy")
    private CopyData copyData;

    public void setCopyData(CopyData copyData) {
        this.copyData = copyData;
    }

    public CopyData getCopyData() {
        return copyData;
    }

    @SerializedName("webpage")
    private List<WebPageData> webPage;

    public List<WebPageData> getWebPage() {
        return webPage;
    }

    public void setWebPage(List<WebPageData> webPage) {
        this.webPage = webPage;
    }
}
