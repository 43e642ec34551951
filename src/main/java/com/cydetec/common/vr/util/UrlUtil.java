package com.cydetec.common.vr.util;

import android.text.TextUtils;

public class UrlUtil {

    /**
     * The url with the params joined as its query: after "?", or after "&" when it has a query.
     * The url alone when there are no params.
     */
    public static String appendQuery(String url, String params) {
        if (TextUtils.isEmpty(params) || url == null) {
            return url;
        }
        if (params.startsWith("?") || params.startsWith("&")) {
            params = params.substring(1);
        }
        return url + (url.contains("?") ? "&" : "?") + params;
    }
}
