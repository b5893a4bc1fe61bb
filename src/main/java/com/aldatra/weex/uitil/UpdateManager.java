/*
 * Checks a remote version.txt for a newer app build and, if the user agrees, downloads and
 * installs the APK. checkVersion fetches the JSON file through NetworkTools and compares
 * app.appVersion with the installed versionCode. If the server version is newer, it posts a
 * NEED_UPDATE_APP message, and the handler then shows a confirmation dialog. Confirming starts a
 * DownloadManager request, shows a progress dialog and registers DownloadCompleteReceiver. When
 * the completion broadcast arrives, the receiver closes the dialog, checks the download status and
 * opens the package installer for a successful .apk; the manager, receiver and dialog fields carry
 * state between these steps.
 */
package com.aldatra.weex.uitil;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.HashMap;

public class UpdateManager {

    private Context mContext;

    /**
     * "version.txt" is appended with no separator, so this prefix must already end with one.
     */
    private String mUpdateRootPath;

    private String mLocalResPath;

    /**
     * Theme resource id used by both the update AlertDialog and the downloading ProgressDialog.
     */
    private int dialogTheme;

    /**
     * When true, a "latest version" toast is shown both when no newer build exists and when the
     * version file cannot be fetched.
     */
    private boolean needToastNewest;

    /**
     * Handler codes: NEED_UPDATE_APP carries a String[] of version, time, log and URL, while
     * NEED_UPDATE_RES carries a single download URL String.
     */
    private static final int NEED_UPDATE_APP = 10;

    private static final int NEED_UPDATE_RES = 11;

    private static String versionDescFileDESPassword = "DES_PASSWORD_PLACEHOLDER";

    /**
     * Must run on a thread that has a Looper, because the handler field is created here and binds
     * to the current thread's looper.
     */
    public UpdateManager(Context context, String updateRootPath, int dialogTheme, boolean needToastNewest) {
        this.mContext = context;
        this.mUpdateRootPath = updateRootPath;
        this.dialogTheme = dialogTheme;
        this.needToastNewest = needToastNewest;
    }

    public void checkVersion() {
        PackageManager manager = mContext.getPackageManager();
        // If the package lookup fails, versionCode stays 0, so any positive server version counts
        // as newer.
        int versionCode = 0;
        try {
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        System.out.println("versionCode:[" + versionCode + "]");
        // For example, a root of "update/" gives "update/version.txt".
        String versionDescFileUrl = mUpdateRootPath.concat(
                "version.txt");
        // Copied into a final local so the anonymous callback can read it.
        final int versionCodeFinal = versionCode;
        NetworkTools.netGet(mContext, versionDescFileUrl, null, new NetworkTools.NetResult() {
            @Override
            public void onSuccess(String url, int code, Header[] headers, String response) {
                System.out.println("resp:[" + response + "]");
                TypeReference<HashMap<String, Object>> type = new TypeReference<HashMap<String, Object>>() {
                };
                // Nested objects come back from fastjson as JSONObject, which is why app is cast
                // to that type; genTime and log must be JSON strings for their casts to work.
                HashMap<String, Object> jsonObj = JSON.parseObject(response, type);

                String genTime = (String) jsonObj.get("genTime");
                String log = (String) jsonObj.get("log");
                JSONObject app = (JSONObject) jsonObj.get("app");
                JSONObject res = (JSONObject) jsonObj.get("res");
                JSONObject resMd5 = (JSONObject) jsonObj.get("resMd5");
                // The file must contain an app object whose appVersion is an integer that fits in
                // an int; otherwise this cast and unboxing fail.
                int appVersion = (int) app.get("appVersion");
                System.out.println("appVersion:[" + appVersion + "]");
                // 服务器版本较新时拼出点分版本号
                if (versionCodeFinal < appVersion) {
                    char[] versionCharArr = String.valueOf(appVersion).toCharArray();
                    StringBuilder versionSB = new StringBuilder();
                    for (int i = 0; i < versionCharArr.length; i++) {
                        versionSB.append(versionCharArr[i]).append(".");
                    }
                    versionSB.deleteCharAt(versionSB.length() - 1);
                    // The array order must match the indexes the handler reads, and sending
                    // through the handler moves the dialog onto the handler's looper thread.
                    handler.obtainMessage(NEED_UPDATE_APP, new String[]{versionSB.toString(), genTime, log, (String) app.get("url")}).sendToTarget();
                } else {
                    if (needToastNewest) {
                        Toast.makeText(mContext, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void showError(String url, String error) {
                System.out.println("url:[" + url + "]");
                System.out.println("err:[" + error + "]");
                // A failed fetch is shown to the user the same way as "already latest", and only
                // when toasts are enabled.
                if (needToastNewest) {
                    Toast.makeText(mContext, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Set by download and later read by the receiver to query the finished download's status.
     */
    DownloadManager manager = null;

    private void download(String url) {
        try {
            // 创建下载任务
            manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            // Each download call stores a new receiver in the receiver field.
            receiver = new DownloadCompleteReceiver();

            DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse(url));
            // 允许的网络连接，默认是wifi和流量。
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                    | DownloadManager.Request.NETWORK_MOBILE);
            // 设置下载过程中，进度条是否显示
            request.setShowRunningNotification(true);

            // 设置通知的可视性
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // 设置该下载对于Downloads应用程序是否可见
            request.setVisibleInDownloadsUi(true);
            // No download is made over a roaming connection.
            request.setAllowedOverRoaming(false);


            // Below Android N the APK goes to a file under the external cache dir; from N on no
            // destination is set, so DownloadManager picks its default location.
            if (Build.VERSION.SDK_INT<Build.VERSION_CODES.N) {
                String path = mContext.getExternalCacheDir() +
                        "/apkUpdate";
                // The current time in milliseconds in the file name gives each download a distinct
                // file.
                String apkName = path + File.separator + "hcykt_" + System.currentTimeMillis() + ".apk";
                File file = new File(apkName);
                // Creates the apkUpdate directory the first time it is needed.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                //限制下载文件位置
                request.setDestinationUri(Uri.fromFile(file));
            }

            // The receiver is registered after enqueue and listens for every
            // ACTION_DOWNLOAD_COMPLETE broadcast; it finds its row using the id carried in the
            // broadcast.
            manager.enqueue(request);
            // 注册广播接收器，当下载完成时自动安装(即监听下载完成的广播)
            mContext.registerReceiver(receiver, new IntentFilter(
                    DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        } catch (Exception e) {
            // Any failure while building, enqueueing or registering is only printed and is not
            // reported to the caller.
            e.printStackTrace();
        }
    }

    DownloadCompleteReceiver receiver = null;

    /**
     * Runs on the looper of the thread that built this UpdateManager, so the dialogs and downloads
     * it starts happen on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String[] params;
            switch (msg.what) {
                case NEED_UPDATE_APP:
                    // The indexes follow the order of the array built in checkVersion.
                    params = (String[]) msg.obj;
                    String version = params[0];
                    String genTime = params[1];
                    String log = params[2];
                    String downloadUrl = params[3];
                    UpdateManager.this.showUpdateDialog(version, genTime, log, downloadUrl);
                    break;
                // Starts a download straight from a URL String, with no confirmation dialog.
                case NEED_UPDATE_RES:
                    download((String) msg.obj);

                    break;
            }
        }
    };

    private void showUpdateDialog(final String version, String genTime, String log, final String url) {
        // Back and outside touches do not close the dialog, so only the two buttons do; the cancel
        // button just dismisses it with no other action.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, dialogTheme).setTitle("新版本更新提示").setCancelable(false)
                .setMessage("版本:　" + version + "\n" + "\n" + "日志:　" + log + "\n" + "\n" + "时间:　" + genTime + "\n" + "\n")
                .setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The download is enqueued before the progress dialog appears, and the
                        // receiver closes that dialog when a completion broadcast arrives.
                        download(url);
                        showDownloadingDialog();
                    }
                });
        builder.show();
    }

    ProgressDialog downLoadingDialog;

    private void showDownloadingDialog() {
        // Reuses a dialog that is still held; dismissDownloadingDialog clears the field, so the
        // next call builds a new one.
        if (downLoadingDialog == null) {
            downLoadingDialog = new ProgressDialog(mContext, dialogTheme);
            downLoadingDialog.setMessage("下载中");
            downLoadingDialog.setCancelable(false);
        }
        downLoadingDialog.show();
    }

    private void dismissDownloadingDialog() {
        if (downLoadingDialog != null) {
            downLoadingDialog.dismiss();
            downLoadingDialog = null;
        }
    }

    /**
     * Registered at run time in download, and uses the outer manager field to look up the
     * completed download by id.
     */
    private class DownloadCompleteReceiver extends BroadcastReceiver {
        // 下载完成监听器
        @Override
        public void onReceive(Context context, Intent intent) {

            // Runs first on every completion broadcast received, whether or not the download
            // succeeded.
            dismissDownloadingDialog();
            String action = intent.getAction();
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // getLongExtra returns -1 when the broadcast has no download id.
                long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                try {
                    // 获取下载任务的查询结果
                    DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadApkId);
                    Cursor cursor = null;
                    cursor = manager.query(query);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            // 下载任务当前状态
                            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                            int status = cursor.getInt(columnIndex);
                            // 判断下载任务是否下载完成，如果完成就调用系统的安装进行安装
                            if (DownloadManager.STATUS_SUCCESSFUL == status) {
                                // 文件路径的Uri
                                String uriString = cursor.getString(cursor
                                        .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                                // 文件名称
                                String fileName = cursor.getString(cursor
                                        .getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));

                                // Only a successful download whose local file name ends in .apk is
                                // passed to the installer.
                                if (fileName.endsWith(".apk")) {
                                    installAPK(uriString);
                                }
                            }
                        }
                        // Closed after the status check, whether or not a row matched.
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        /**
         * 安装apk
         */
        private void installAPK(String uriString) {
            // The value comes from COLUMN_LOCAL_URI; below Android N it is the file URI of the
            // cache APK chosen in download.
            Uri uri = Uri.parse(uriString);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // 由于没有在Activity环境下启动Activity,设置下面的标签
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // The read-permission flag lets the installer open the URI handed over from
            // DownloadManager.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }
}
