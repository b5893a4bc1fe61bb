/*
 * Checks a set of Android runtime permissions for an activity, then reports them granted or asks
 * the system for the missing ones. A caller starts with with(), sets the request code, the
 * permissions and an optional debug flag, and then calls request(). The setters only store values,
 * so they must come before request(). When every permission is already held, onPermissionsGranted
 * is called at once, but only if the activity implements IPermissionsCallback. Otherwise
 * ActivityCompat.requestPermissions shows the system dialog, and the answer goes to the activity's
 * own onRequestPermissionsResult.
 */
package com.aldatra.weex.yktApp.Utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请：with(activity).requestCode(..).permissions(..).request()；
 * 已全部授权时直接回调 activity 的 IPermissionsCallback，否则向系统申请缺少的权限
 */
public class PermissionsUtil {
    private final Activity mActivity;
    /**
     * Stays 0 when requestCode() is never called; the value passed to requestPermissions should be
     * 0 or more.
     */
    private int mRequestCode;
    private boolean mIsDebug;
    /**
     * Empty by default, so request() with no permissions set finds none missing and reports a
     * grant with an empty list.
     */
    private String[] mPermissions = new String[0];

    public interface IPermissionsCallback {
        void onPermissionsGranted(int requestCode, String... permissions);

        void onPermissionsDenied(int requestCode, String... permissions);
    }

    private PermissionsUtil(Activity activity) {
        mActivity = activity;
    }

    public static PermissionsUtil with(Activity activity) {
        return new PermissionsUtil(activity);
    }

    public PermissionsUtil requestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    /** 是否打印申请过程 */
    public PermissionsUtil isDebug(boolean isDebug) {
        mIsDebug = isDebug;
        return this;
    }

    public PermissionsUtil permissions(String... permissions) {
        mPermissions = permissions;
        return this;
    }

    public PermissionsUtil request() {
        List<String> missing = new ArrayList<>();
        for (String permission : mPermissions) {
            // Each entry is checked on its own, so a duplicate that is missing is added, and
            // requested, twice.
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (mIsDebug) {
            LogUtils.log("PermissionsUtil", "缺少权限：" + missing);
        }
        if (missing.isEmpty()) {
            // The granted callback receives the full requested list. If the activity does not
            // implement the interface, nothing is reported.
            if (mActivity instanceof IPermissionsCallback) {
                ((IPermissionsCallback) mActivity).onPermissionsGranted(mRequestCode, mPermissions);
            }
        } else {
            // Only the missing permissions are asked for; the result arrives later through the
            // activity, not through this object.
            ActivityCompat.requestPermissions(mActivity, missing.toArray(new String[0]), mRequestCode);
        }
        return this;
    }
}
