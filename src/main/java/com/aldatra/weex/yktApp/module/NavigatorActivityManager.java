/*
 * A static name-to-activity map: addActivity replaces any earlier entry under the same name.
 * finishActivity removes the entry and finishes that activity unless it is already finishing; an
 * unknown name does nothing.
 */
package com.aldatra.weex.yktApp.module;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * 按名称记录打开的页面，供 JS 或其他页面关闭
 */
public class NavigatorActivityManager {
    private static final Map<String, Activity> activities = new HashMap<>();

    public static void addActivity(String name, Activity activity) {
        activities.put(name, activity);
    }

    public static void finishActivity(String name) {
        Activity activity = activities.remove(name);
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
