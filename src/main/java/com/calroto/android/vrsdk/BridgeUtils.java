/*
 * Reports share-button clicks to the VR layer: each public method tags the click with a share_type
 * and passes the JSON string built by eventJson to VrBase.bridgeEvent.
 */
package com.calroto.android.vrsdk;

import com.cydetec.common.vr.base.VrBase;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: share
 */
class BridgeUtils {

    /**
     * 点击分享小程序
     */
    public static void bridgeShareXcxClicked() {
        HashMap<String, String> extraData = new HashMap<>();
        extraData.put("share_type", "xcx");
        // This yields JSON such as {"type":"click_share","message":{"share_type":"xcx"}}.
        String eventMsg = eventJson("click_share", extraData);
        VrBase.bridgeEvent(eventMsg);
    }

    /**
     * 点击分享copy
     */
    public static void bridgeShareCopyClicked() {
        HashMap<String, String> extraData = new HashMap<>();
        extraData.put("share_type", "copy");
        String eventMsg = eventJson("click_share", extraData);
        VrBase.bridgeEvent(eventMsg);
    }


    /**
     * Nests every extraData entry under "message" beside "type". putOpt skips an entry whose key
     * or value is null, and a JSONException is only logged, so the caller still gets whatever had
     * been added so far.
     */
    private static String eventJson(String eventType, Map<String, String> extraData) {
        JSONObject jsonObject = new JSONObject();
        JSONObject message = new JSONObject();
        try {
            jsonObject.putOpt("type", eventType);
            Set<Map.Entry<String, String>> entries = extraData.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                message.putOpt(entry.getKey(), entry.getValue());
            }
            jsonObject.putOpt("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
