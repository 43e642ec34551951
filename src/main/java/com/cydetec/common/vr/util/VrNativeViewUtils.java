package com.cydetec.common.vr.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.cydetec.common.vr.VrImageCache;
import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.bean.CacheSettingBean;
import com.cydetec.common.vr.cache.WebViewCacheInterceptorInst;
import com.cydetec.common.vr.dao.VrCacheConfig;
import com.cydetec.common.vr.panorama.PanoramaManager;
import com.cydetec.common.vr.view.NativeVRView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The native panorama preview shown in a container while the VR page loads: a work whose config
 * the host handed over (saved in the database by its work code, with its six faces in the web
 * cache) is shown from that config while its page is not ready. A work's config is
 * {"data":{"work_code":..,"panorama":{"faces":{"right","left","up","down","back","front": url},
 * "fov","latitude","longitude","position":[x,y,z],"quaternion":{"x","y","z","w"}}}}.
 */
public class VrNativeViewUtils {
    private static final String[] FACES = {"right", "left", "up", "down", "back", "front"};

    /** The config that checkShowNativeVr found, for showNativeVr. */
    private static VrCacheConfig sNativeConfig;

    /**
     * Whether the work of the url has a saved config with its faces cached (and native rendering
     * is on in the cache settings).
     */
    public static boolean checkShowNativeVr(Context context, String url, Integer pano) {
        sNativeConfig = null;
        CacheSettingBean settings = WebViewCacheInterceptorInst.getInstance().getSettings();
        DbUtils dbUtils = VrBaseInProcess.isInit() ? VrBaseInProcess.getDbUtils() : VrBase.getDbUtils();
        if (settings == null || !settings.getConfig().isNavive_render_enable() || dbUtils == null) {
            return false;
        }
        VrCacheConfig config = dbUtils.getVrCacheConfig(getCacheId(url, pano), pano);
        Map<String, String> faces = config == null ? null : getFaceUrls(config.getConfigJson());
        if (faces == null) {
            return false;
        }
        for (String face : faces.values()) {
            if (VrImageCache.getInstance().get(face) == null) {
                return false;
            }
        }
        sNativeConfig = config;
        return true;
    }

    /**
     * The cache id of the work a VR url shows, as DbUtils.saveVrCacheConfig makes it from the
     * work code: the url's last path segment (its work code), and the pano index if any.
     */
    public static String getCacheId(String url, Integer pano) {
        String workCode = url == null ? null : Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(workCode)) {
            return null;
        }
        return pano == null ? workCode : workCode + pano;
    }

    /**
     * The face urls of a work's config by face name, or null when it is not JSON or lacks one.
     */
    public static Map<String, String> getFaceUrls(String json) {
        JSONObject panorama = getPanorama(json);
        JSONObject faces = panorama == null ? null : panorama.optJSONObject("faces");
        if (faces == null) {
            return null;
        }
        Map<String, String> urls = new LinkedHashMap<>();
        for (String face : FACES) {
            String url = faces.optString(face);
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            urls.put(face, url);
        }
        return urls;
    }

    private static JSONObject getPanorama(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject data = new JSONObject(json).optJSONObject("data");
            return data == null ? null : data.optJSONObject("panorama");
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Builds the preview of the config checkShowNativeVr found into the container, turning with the
     * gyroscope while the Activity is registered.
     */
    public static void showNativeVr(Context context, Activity activity, ViewGroup container, NativeVRView.VRViewListener listener) {
        JSONObject panorama = sNativeConfig == null ? null : getPanorama(sNativeConfig.getConfigJson());
        if (panorama == null) {
            listener.onLoadTextureFail();
            return;
        }
        JSONObject faces = panorama.optJSONObject("faces");
        JSONObject quaternion = panorama.optJSONObject("quaternion");
        if (quaternion == null) {
            quaternion = new JSONObject();
        }
        List<Double> position = new ArrayList<>();
        JSONArray xyz = panorama.optJSONArray("position");
        for (int i = 0; xyz != null && i < xyz.length(); i++) {
            position.add(xyz.optDouble(i));
        }
        NativeVRView view = new NativeVRView.Builder()
                .mRightCubeMap(faces.optString("right"))
                .mLeftCubeMap(faces.optString("left"))
                .mUpCubeMap(faces.optString("up"))
                .mDownCubeMap(faces.optString("down"))
                .mBackCubeMap(faces.optString("back"))
                .mFrontCubeMap(faces.optString("front"))
                .mFov(panorama.optInt("fov", 80))
                .mPosition(position)
                .mQuaternionX(quaternion.optDouble("x", 0))
                .mQuaternionY(quaternion.optDouble("y", 0))
                .mQuaternionZ(quaternion.optDouble("z", 0))
                .mQuaternionW(quaternion.optDouble("w", 1))
                .mLatitude((float) panorama.optDouble("latitude", 0))
                .mLongitude((float) panorama.optDouble("longitude", 0))
                .mVRViewListener(listener)
                .build(context);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        PanoramaManager.getInstance().register(activity);
    }

    /**
     * The container's first NativeVRView, or null.
     */
    public static NativeVRView getNativeVRView(ViewGroup container) {
        if (container == null) {
            return null;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof NativeVRView) {
                return (NativeVRView) child;
            }
        }
        return null;
    }

    public static void enableTouchMove(ViewGroup container, boolean enable) {
        NativeVRView view = getNativeVRView(container);
        if (view != null) {
            view.enableTouchMove(enable);
        }
    }

    public static void stopAutoRotation(ViewGroup container) {
        NativeVRView view = getNativeVRView(container);
        if (view != null) {
            view.stopAutoMove();
        }
    }

    public static void doAnimRotation(ViewGroup container) {
        NativeVRView view = getNativeVRView(container);
        if (view != null) {
            view.doAutoMove(0);
        }
    }

    public static void destroyView(ViewGroup container) {
        NativeVRView view = getNativeVRView(container);
        if (view != null) {
            container.removeView(view);
            unregister(container);
        }
    }

    public static void onPause(ViewGroup container) {
        NativeVRView view = getNativeVRView(container);
        if (view != null) {
            view.onPause();
            unregister(container);
        }
    }

    public static void onResume(ViewGroup container) {
        NativeVRView view = getNativeVRView(container);
        if (view != null) {
            view.onResume();
            if (container.getContext() instanceof Activity) {
                PanoramaManager.getInstance().register((Activity) container.getContext());
            }
        }
    }

    private static void unregister(ViewGroup container) {
        if (container.getContext() instanceof Activity) {
            PanoramaManager.getInstance().unregister((Activity) container.getContext());
        }
    }
}
