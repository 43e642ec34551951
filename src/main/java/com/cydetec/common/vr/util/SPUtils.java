/*
 * Stores and reads typed values by key in SharedPreferences. put chooses the editor method from
 * the runtime type of the value, falling back to a JSON string from JsonUtil, and get chooses the
 * getter from the type of the default. The short overloads use the FILE_NAME file with the context
 * from VrBase, while the InProcess variants take the context from VrBaseInProcess; remove, clear,
 * contains and getAll always use VrBase's context. Every write goes through apply, so the disk
 * write is queued rather than finished on return.
 */
package com.cydetec.common.vr.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.base.VrBaseInProcess;

import java.util.Map;

/**
 * SP存储工具类
 */
public class SPUtils {

    /**
     * 保存在手机里面的文件名
     */
    private static final String FILE_NAME = "vr_share_data";

    /**
     * debug options保存在手机里面的文件名
     */
    public static final String DEBUG_OPTIONS_FILE_NAME = "vr_debug_options_share_data";

    /**
     * 保存数据的方法，我们需要拿到保存数据的具体类型，然后根据类型调用不同的保存方法
     */
    public static void put(String key, Object object) {
        put(key, object, FILE_NAME, VrBase.getApplicationContext());
    }

    public static void putInProcess(String key, Object object) {
        put(key, object, FILE_NAME, VrBaseInProcess.getApplicationContext());
    }

    /**
     * A null context makes the write a no-op.
     */
    public static void put(String key, Object object, String fileName, Context context) {
        if (context == null) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Example: put("k", 5) goes through putInt, while put("k", 5.0) is a Double, matches none
        // of these checks, and is stored as the JsonUtil string, so reading it back needs a String
        // default.
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, JsonUtil.jsonFromObject(object));
        }

        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after put already sees the new value.
        editor.apply();
    }

    /**
     * 得到保存数据的方法，我们根据默认值得到保存的数据的具体类型，然后调用相对于的方法获取值
     */
    public static Object get(String key, Object defaultObject) {
        return get(key, defaultObject, FILE_NAME, VrBase.getApplicationContext());
    }

    public static Object getInProcess(String key, Object defaultObject) {
        return get(key, defaultObject, FILE_NAME, VrBaseInProcess.getApplicationContext());
    }

    /**
     * The default's type picks the getter. A key stored with a different type makes
     * SharedPreferences throw ClassCastException, and a default of any other type, including null
     * or a Double, returns null without reading.
     */
    public static Object get(String key, Object defaultObject, String filename, Context context) {
        SharedPreferences sp = context.getSharedPreferences(filename, Context.MODE_PRIVATE);

        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }

        return null;
    }

    /**
     * 移除某个key值已经对应的值
     */
    public static void remove(String key) {
        remove(key, FILE_NAME);
    }

    public static void remove(String key, String fileName) {
        // Uses VrBase's context even when called from code that wrote through the InProcess
        // variants.
        SharedPreferences sp = VrBase.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * 清除所有数据
     */
    public static void clear() {
        clear(FILE_NAME);
    }

    public static void clear(String fileName) {
        SharedPreferences sp = VrBase.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // clear empties the whole named file, not only the keys written through this class.
        editor.clear();
        editor.apply();
    }

    /**
     * 查询某个key是否存在
     */
    public static boolean contains(String key) {
        return contains(key, FILE_NAME);
    }

    public static boolean contains(String key, String fileName) {
        SharedPreferences sp = VrBase.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    /**
     * 返回所有的键值对
     */
    public static Map<String, ?> getAll() {
        return getAll(FILE_NAME);
    }

    public static Map<String, ?> getAll(String fileName) {
        SharedPreferences sp = VrBase.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // Values come back in their stored types, so objects saved through the JSON fallback
        // appear as Strings.
        return sp.getAll();
    }

}
