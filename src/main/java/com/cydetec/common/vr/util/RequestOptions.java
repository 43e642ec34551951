/*
 * Builds and starts a runtime permission request. with() binds an Activity, one of the
 * requestPermissions overloads sets the permission names, onCallBack sets the receiver, and
 * begin() runs it. begin either hands the whole options object to a headless LjPermissionFragment
 * attached to the activity, or reports every permission straight to the callback with null as the
 * second argument.
 */
package com.cydetec.common.vr.util;

import android.app.Activity;
import android.os.Build;

import java.util.Arrays;
import java.util.List;

/**
 * 权限request构造器
 */
public class RequestOptions {

    String [] permissions;
    Activity activity;
    LjPermissionUtil.PermissionCallBack reqCallBack;

    public static RequestOptions with(Activity activity){
        return new RequestOptions(activity);
    }

    public RequestOptions(Activity activity) {
        this.activity = activity;
    }

    public RequestOptions requestPermissions(String [] array){
        this.permissions = array;
        return this;
    }

    /**
     * Wraps the single name in a one-element array, replacing any permissions set earlier.
     */
    public RequestOptions requestPermissions(String  str){
        permissions=new String[1];
        permissions[0]=str;
        return this;
    }

    public RequestOptions requestPermissions(List<String> array){
        // The typed array is sized to the list; a null list throws NullPointerException here.
        this.permissions = array.toArray(new String[array.size()]);
        return this;
    }

    public RequestOptions onCallBack(LjPermissionUtil.PermissionCallBack callBack){
        this.reqCallBack = callBack;
        return  this;
    }

    public void begin(){

        // A finishing or destroyed activity returns silently without calling the callback, and
        // this check runs before validation so that case never throws.
        if (activity != null && ( activity.isFinishing() ||  activity.isDestroyed())) {
            return;
        }

        // Activity, callback and at least one permission are all required; an empty array counts
        // as invalid, just like null.
        if (activity == null || reqCallBack == null || permissions == null || permissions.length == 0) {
            throw  new IllegalArgumentException("参数无效");
        }

        /*
         * 判断实际设备API是否大于６．０
         *
         * 以及TARGET_VERSION if Android6.0 以上使用动态申请
         */
        if (activity.getApplication().getApplicationContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //将权限检查放到fragment,并设置Listener
            if (!LjPermissionUtil.hasPermission(activity.getApplication().getApplicationContext(), permissions)) {
                // A fragment already added under TAG is reused, so repeated begin calls go through
                // one fragment; a detached one is replaced with a new instance.
                LjPermissionFragment fragment = (LjPermissionFragment) activity.getFragmentManager().findFragmentByTag(LjPermissionFragment.TAG);
                if (fragment == null || fragment.isDetached()) {
                    fragment = new LjPermissionFragment();
                }
                // 将请求交给对应activity内的fragment
                fragment.doRequestPermission(this);

                // The isAdded check keeps a reused fragment from being added twice, and
                // commitAllowingStateLoss lets the add go through even after the activity has
                // saved its state.
                if (!fragment.isAdded()) {
                    activity.getFragmentManager().beginTransaction().add(fragment, LjPermissionFragment.TAG).commitAllowingStateLoss();
                }
                return;
            }
        }
        // Reached when the device or the target SDK is below API 23, or when
        // LjPermissionUtil.hasPermission returned true.
        reqCallBack.onPermissionResult(Arrays.asList(permissions),null);

    }

}
