/*
 * Stores and reads single values in the private share_data preferences file. put chooses the typed
 * accessor by the runtime type of the value, and get chooses it by the type of the default. A key
 * must therefore be read back with a default of the type it was written with. For example, a key
 * stored from an Integer and read with a Long default makes getLong throw ClassCastException. Both
 * methods need SampleApplicationLike.mContext to be set.
 */
package com.aldatra.weex.yktApp.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.aldatra.weex.yktApp.Application.SampleApplicationLike;

/**
 * SharedPreferences 工具，类型由默认值决定
 */
public class SPUtils {
    public static final String FILE_NAME = "share_data";

    /**
     * Looked up on every call; getSharedPreferences hands back the same cached instance for a file
     * name within a process.
     */
    private static SharedPreferences sp() {
        return SampleApplicationLike.mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, Object object) {
        SharedPreferences.Editor editor = sp().edit();
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else {
            // Any other type, including Double and null, is stored as its String.valueOf text,
            // e.g. 1.5d as "1.5" and null as "null".
            editor.putString(key, String.valueOf(object));
        }
        // apply writes to disk in the background, but get sees the new value at once.
        editor.apply();
    }

    public static Object get(String key, Object defaultObject) {
        SharedPreferences sp = sp();
        if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        }
        // A String default, or a default of any other type, reads a string. A null default returns
        // null when the key is absent, and a 1.5d default returns a String, not a Double.
        return sp.getString(key, defaultObject == null ? null : String.valueOf(defaultObject));
    }
}
