/*
 * Starts a version check through UpdateManager, passing the folder part of the version file URL.
 */
package com.aldatra.weex.yktApp.Utils.update;

import android.app.Activity;

import com.aldatra.weex.uitil.UpdateManager;
import com.aldatra.weex.yktApp.R;

/**
 * 版本检查：读取版本文件，服务器版本较新时提示更新
 */
public class UpdateHelper {
    public static void checkVersion(Activity activity, String versionFileUrl, boolean needToastNewest) {
        // Keeps everything up to and including the last slash, e.g. a/b/version.json becomes a/b/.
        // A URL with no slash gives an empty string.
        String root = versionFileUrl.substring(0, versionFileUrl.lastIndexOf('/') + 1);
        new UpdateManager(activity, root, R.style.updateDialog, needToastNewest).checkVersion();
    }
}
