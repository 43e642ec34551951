/*
 * Builds a WeChat mini-program message whose path carries the room number, the invited role and
 * the URL-encoded inviter name, with the app icon as a 150x150 JPEG thumbnail. It sends the
 * message to a chat through the given IWXAPI. Toasts go through runOnUiThread because callers may
 * be on any thread, and an exception while building or sending is only logged.
 */
package com.example.mylibrary.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.example.mylibrary.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.net.URLEncoder;

/**
 * Invites someone into the room over WeChat: a mini-program card, sent to a chat, that opens the
 * room for the invited role ("1" customer, "2" account manager, "3" expert).
 */
public class WXChatInvitationUtil {
    private static final String TAG = "WXChatInvitationUtil";
    private static final int THUMB_SIZE = 150;
    /** Opened instead of the mini program by WeChat versions that have none. */
    private static final String FALLBACK_URL = "https://weixin.qq.com";

    /**
     * type: the mini program's kind (0 release, 1 test, 2 preview); originId: its original id
     * (gh_...). May be called off the UI thread.
     */
    public static void invitation(final Activity activity, String which, int roomNumber, String type, String originId,
                                  String userName, IWXAPI wxAPI) {
        // Without WeChat installed nothing is built and the user is told.
        if (!wxAPI.isWXAppInstalled()) {
            toast(activity, "\u60a8\u8fd8\u672a\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef");
            return;
        }
        try {
            WXMiniProgramObject program = new WXMiniProgramObject();
            program.webpageUrl = FALLBACK_URL;
            program.userName = originId;
            // An empty or null type means release. Any other text must be a number, or parseInt
            // throws and the catch only logs it, so nothing is sent and no toast shows.
            program.miniprogramType = TextUtils.isEmpty(type) ? WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE : Integer.parseInt(type);
            // Only the inviter name is encoded. For example, room 12, which "2" and name "A B"
            // give pages/index/index?roomId=12&role=2&inviter=A+B.
            program.path = "pages/index/index?roomId=" + roomNumber + "&role=" + which
                    + "&inviter=" + URLEncoder.encode(userName == null ? "" : userName, "UTF-8");
            WXMediaMessage message = new WXMediaMessage(program);
            message.title = userName + "\u9080\u8bf7\u60a8\u52a0\u5165\u89c6\u9891\u901a\u8bdd";
            Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.sxyb);
            Bitmap thumb = Bitmap.createScaledBitmap(icon, THUMB_SIZE, THUMB_SIZE, true);
            // createScaledBitmap may return the source itself when the size already matches, and
            // recycling it then would also kill thumb.
            if (thumb != icon) {
                icon.recycle();
            }
            message.thumbData = Util.bmpToByteArray(thumb, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // A time-based transaction tells this request's answer apart from others.
            req.transaction = "miniProgram" + System.currentTimeMillis();
            req.message = message;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            boolean sent = wxAPI.sendReq(req);
            Log.d(TAG, "sendReq " + sent + " " + program.path);
            if (!sent) {
                toast(activity, "\u5fae\u4fe1\u9080\u8bf7\u53d1\u9001\u5931\u8d25");
            }
        } catch (Exception e) {
            Log.e(TAG, "invitation", e);
        }
    }

    private static void toast(final Activity activity, final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
