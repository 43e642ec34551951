/*
 * Gives uni-app JavaScript a set of utility actions chosen by an action string, answering each
 * with a JSONObject that carries either a value or an error message. executeOnUI dispatches to
 * DeathlessService start and stop, the signing-certificate fingerprint and a reflective read of
 * the host app's BuildConfig; execute has no actions of its own. The module is also a
 * LifecycleOwner, driven by the activity resume hook and by destroy, and is passed to
 * DeathlessService.launch as such.
 */
package com.calreza.tool.android;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;
import io.dcloud.feature.uniapp.utils.UniLogUtils;

import java.lang.reflect.Field;

/**
 * @description 通用方法
 */
public class ToolModule extends UniDestroyableModule implements LifecycleOwner {

    /**
     * The module is its own LifecycleOwner and is handed to DeathlessService.launch. It starts
     * CREATED, so that destroy can move it down even when no resume came first; then only resume
     * and destroy move this registry's state.
     */
    private final LifecycleRegistry mLifecycleRegistry = new LifecycleRegistry(this);

    {
        mLifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        // Setting RESUMED from CREATED makes the registry dispatch ON_START and then ON_RESUME to
        // observers.
        mLifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
    }

    @UniJSMethod
    public JSONObject executeOnUI(JSONObject param) {
        JSONObject result = new JSONObject();
        String action = param.getString("action");
        if (TextUtils.isEmpty(action)) {
            setErrorMsg(result, new Throwable("action is null!"));
        } else {
            switch (action) {
                case "startDeathlessService":
                    // The service is launched only when the context is an Activity; otherwise
                    // nothing happens and the result stays empty, with no error.
                    if (mUniSDKInstance.getContext() instanceof Activity) {
                        DeathlessService.launch((Activity) mUniSDKInstance.getContext(), this);
                    }
                    break;
                case "stopDeathlessService":
                    DeathlessService.stop(mUniSDKInstance.getContext());
                    break;
                case "getSignatureSHA1Md5":
                    // The value is the colon-separated SHA-1 fingerprint itself; no MD5 is applied
                    // despite the action name.
                    String sha1Md5 = SignatureUtil.getCertificateSHA1Fingerprint(mUniSDKInstance.getContext());
                    result.put("value", sha1Md5);
                    break;
                case "getBuildConfigData":
                    String configKey = param.getString("key");
                    String packageName = mUniSDKInstance.getContext().getPackageName();
                    try {
                        // The class is looked up under the host app's package name, not this
                        // library's, and the field must be public and static since get is called
                        // with null; key DEBUG returns that class's DEBUG flag. A null key makes
                        // getField throw NullPointerException, which is caught below.
                        Class bcClass = Class.forName(packageName + ".BuildConfig");
                        Field configField = bcClass.getField(configKey);
                        Object value = configField.get(null);
                        result.put("value", value);
                    } catch (IllegalAccessException | NoSuchFieldException | NullPointerException | ClassNotFoundException e) {
                        e.printStackTrace();
                        setErrorMsg(result, e);
                    }
                    break;
                default:
                    setErrorMsg(result, new Throwable("action no match!:" + action));
                    break;
            }
        }
        return result;
    }

    @UniJSMethod(uiThread = false)
    public JSONObject execute(JSONObject param) {
        JSONObject result = new JSONObject();
        String action = param.getString("action");
        // With no case besides default, every call ends in an error entry, either for a missing
        // action or for no match.
        if (TextUtils.isEmpty(action)) {
            setErrorMsg(result, new Throwable("action is null!"));
        } else {
            switch (action) {
                default:
                    setErrorMsg(result, new Throwable("action no match!:" + action));
                    break;
            }
        }
        return result;
    }

    @UniJSMethod(uiThread = false)
    public JSONObject getBuildTime() {
        JSONObject result = new JSONObject();
        // This reads the library's own BuildConfig, not the host app's one that getBuildConfigData
        // reads.
        result.put("buildTime", BuildConfig.Build_Time);
        return result;
    }

    private void setErrorMsg(JSONObject result, Throwable t) {
        result.put("error", t.getMessage());
        // Only the message goes back to JS; the full throwable is logged.
        UniLogUtils.e("GeneralModule", t);
    }

    @Override
    public void destroy() {
        // Dispatches ON_DESTROY to observers of this owner, whether or not a resume came first.
        mLifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return mLifecycleRegistry;
    }
}
