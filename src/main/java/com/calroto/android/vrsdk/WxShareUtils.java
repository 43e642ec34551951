/*
 * Sends share requests to WeChat through its open SDK, loading a thumbnail with Glide first and
 * sending only once the image is ready. shareMiniProgram and shareWebPage map a share model onto
 * share, which picks a mini-program or web-page payload and a chat or timeline scene. share
 * shrinks the thumbnail to a byte limit before sending, while shareWeb attaches the bitmap
 * directly. Both share and shareWeb return without sending when WeChat is not installed.
 */
package com.calroto.android.vrsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

class WxShareUtils {

    /**
     * Mini-program shares always go to the chat scene; share still falls back to a web-page
     * payload if the name, path or type cannot be used.
     */
    public static void shareMiniProgram(Context activity, MiniProgramData data) {
        WxShareUtils.share(activity, data.getUserName(), data.getPath(), data.getTitle(),
                data.getDes(), data.getHdImageData(), data.getMiniprogramType(),
                data.getUrl(), SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * Passing -1 as the type forces share to build a web-page payload. The scene is the timeline
     * only when the derived share type is TIME_LINE; otherwise it is the chat session.
     */
    public static void shareWebPage(Context activity, WebPageData data) {
        WxShareUtils.share(activity, null, null, data.getTitle(), data.getDes(),
                data.getHdImageData(), -1, data.getUrl(),
                data.getShareType() == RsVrShareType.TIME_LINE.getVal() ?
                        SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession);
    }

    public static void share(Context activity, String userName, String path,
                              String title, String des, String hdImageData, int type,
                              String url, int scene) {
        // A new API handle is created on each call, using the key held by RsVrSdk.
        final IWXAPI wxAPI = WXAPIFactory.createWXAPI(activity, RsVrSdk.getWxShareKey());
        boolean installed = wxAPI.isWXAppInstalled();
        if (!installed) {
            // Shows a short toast and sends nothing; shareWeb returns silently in the same case.
            Toast.makeText(activity, "您还没有安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        WXMediaMessage.IMediaObject mediaObject;
        // A mini-program payload needs a non-empty user name and path and a type equal to one of
        // the three SDK mini-program constants. For example, type -1, or a valid type with an
        // empty path, gives a web-page object that carries only the url.
        if (type == -1 || TextUtils.isEmpty(userName) || TextUtils.isEmpty(path) ||
                (type != WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE && type != WXMiniProgramObject.MINIPROGRAM_TYPE_TEST
                        && type != WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW)) {
            mediaObject = new WXWebpageObject();
            ((WXWebpageObject) mediaObject).webpageUrl = url;
        } else {
            mediaObject = new WXMiniProgramObject();
            ((WXMiniProgramObject) mediaObject).webpageUrl = url;
            ((WXMiniProgramObject) mediaObject).miniprogramType = type;
            ((WXMiniProgramObject) mediaObject).userName = userName;
            ((WXMiniProgramObject) mediaObject).path = path;
        }
        final WXMediaMessage msg = new WXMediaMessage(mediaObject);
        msg.title = title;
        msg.description = des;
        // The request is built and sent only inside onResourceReady, so if the thumbnail fails to
        // load or is cleared first, no share is sent.
        CustomTarget<BitmapDrawable> customTarget = new CustomTarget<BitmapDrawable>() {
            @Override
            public void onResourceReady(@NonNull BitmapDrawable resource, @Nullable Transition<? super BitmapDrawable> transition) {
                // The thumbnail is capped at 31 * 1024 = 31744 bytes.
                msg.thumbData = WxShareUtils.bmpToByteArray(resource.getBitmap(), 31 * 1024);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // A millisecond timestamp gives each request its own transaction id.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = scene;
                wxAPI.sendReq(req);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {

            }
        };
        // The image is loaded asynchronously, and the target above receives it once it is ready.
        Glide.with(activity).as(BitmapDrawable.class).load(hdImageData).into(customTarget);
    }

    /**
     * Starts with a lossless PNG at full quality and moves to JPEG only if that PNG is larger than
     * maxSize. The JPEG qualities tried are 100, 90 and so on down to 20. The loop stops once the
     * output fits or after the quality-20 attempt, so the result can still exceed maxSize.
     */
    private static byte[] bmpToByteArray(final Bitmap bmp, final int maxSize) {
        int i;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        i = 100;
        // Recompress as JPEG with falling quality until the thumbnail fits
        while (baos.toByteArray().length > maxSize && i != 10) {
            baos.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, i, baos);
            i -= 10;
        }
        return baos.toByteArray();
    }


    /**
     * Builds a web-page payload only; the thumbnail has no size cap and is attached as a Bitmap
     * through setThumbImage.
     */
    public static void shareWeb(Context activity, String url, String title, String
            message, String imageUrl, int scene) {
        final IWXAPI wxAPI = WXAPIFactory.createWXAPI(activity, RsVrSdk.getWxShareKey());
        boolean installed = wxAPI.isWXAppInstalled();
        if (!installed) {
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        final WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = message;
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Every call uses the same fixed transaction id, unlike the timestamp used in share.
        req.transaction = "webpage";
        req.message = msg;
        req.scene = scene;

        // The request is fully built before loading starts; the callback only adds the thumbnail
        // and sends it, and nothing is sent unless loading succeeds.
        SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                msg.setThumbImage(resource);
                wxAPI.sendReq(req);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        };
        Glide.with(activity)
                .asBitmap()
                .load(imageUrl)
                .into(target);
    }
}
