/*
 * Native actions that Weex JavaScript can call: dialing a number, reporting the app version,
 * sending an update-check broadcast, launching another app or opening its download link, showing a
 * centered toast, and showing or hiding a loading dialog. Most methods parse their JSON string
 * argument with fastjson and read one or two keys from it. The loading dialog is kept in a field,
 * so loadingHide can only dismiss the dialog that the latest loadingShow created.
 */
package com.aldatra.weex.module;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aldatra.weex.views.LoadingDialog;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class JyWxNativeFunctionModule extends WXModule {
    /**
     * Sent to the JS callback when the input or a required key is empty.
     */
    private static final String MSG_FAILED = "WX_FAILED";
    private static final String PHONE = "phone";
    private static final String UPDATE_URL = "update_url";
    private static final String THIRD_PACKAGE_NAME="packageName";
    private static final String THIRD_DOWNLOAD="downloadUrl";

    /**
     * Expects JSON carrying a "phone" key. Empty input or an empty phone value answers WX_FAILED.
     * On success it only opens the dialer with the number filled in and never invokes the
     * callback.
     */
    @JSMethod
    public void callPhone(String info, JSCallback callback) {
        if (TextUtils.isEmpty(info)) {
            if (null != callback) {
                callback.invoke(MSG_FAILED);
            }
            return;
        }
        JSONObject jsonObject = JSON.parseObject(info);
        String phone = jsonObject.getString(PHONE);
        if(!TextUtils.isEmpty(phone)){
            Intent intent   =   new    Intent(Intent.ACTION_DIAL,Uri.parse( "tel:" + phone));
            // Needed because the Weex context may not be an Activity, and Android requires
            // NEW_TASK to start an activity from any other context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mWXSDKInstance.getContext().startActivity( intent);
        }else {
            if (null != callback) {
                callback.invoke(MSG_FAILED);
            }
        }
    }
    /**
     * The info argument is ignored. A versionName of "2.3.0" is returned as "2.3.0-01". If the
     * package lookup fails, the callback receives "1.0.0" instead.
     */
    @JSMethod
    public void getVersionDesc(String info, JSCallback callback) {
        PackageManager pm = mWXSDKInstance.getContext().getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(mWXSDKInstance.getContext().getPackageName(), 0);
            String systemVersion = pi.versionName+"-01";
            if(null!=callback){
                callback.invoke(systemVersion);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            if(null!=callback){
                callback.invoke("1.0.0");
            }
        }
    }

    /**
     * Only fires a broadcast with action "checkUpdateVersion"; the callback is never invoked.
     */
    @JSMethod
    public void checkVersion(String info, JSCallback callback) {
        Intent intent=new Intent("checkUpdateVersion");
        mWXSDKInstance.getContext().sendBroadcast(intent);
    }

    /**
     * Reads "packageName" and "downloadUrl". If the package has no launch intent, the null intent
     * makes startActivity throw, and control moves to the catch block. The callback is never
     * invoked on either path.
     */
    @JSMethod
    public void startThirdApp(String info, JSCallback callback) {
        JSONObject jsonObject = JSON.parseObject(info);
        String packageName = jsonObject.getString(THIRD_PACKAGE_NAME);
        String downloadUrl = jsonObject.getString(THIRD_DOWNLOAD);
        try{
            Intent intent = mWXSDKInstance.getContext().getPackageManager().getLaunchIntentForPackage(packageName);
            mWXSDKInstance.getContext().startActivity(intent);
        }catch (Exception e){
            // Fallback that opens downloadUrl with ACTION_VIEW. An exception thrown here is not
            // caught and reaches the caller.
            Intent intent1 = new Intent();
            intent1.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(downloadUrl);
            intent1.setData(content_url);
            mWXSDKInstance.getContext().startActivity(intent1);
        }
    }

    /**
     * Holds the most recently created toast.
     */
    private Toast toast;

    @JSMethod
    public void toast(String info, JSCallback callback) {
        JSONObject jsonObject = JSON.parseObject(info);
        String text = jsonObject.getString("text");
        // The text comes from the "text" key; the toast is shown briefly at the screen center.
        toast = Toast.makeText(mWXSDKInstance.getContext(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Shared by loadingShow and loadingHide; a newer loadingShow replaces the reference.
     */
    private LoadingDialog dialog;

    @JSMethod
    public void loadingShow(JSCallback callback) {
        // Shows a fixed message and is built as cancelable.
        dialog = new LoadingDialog.Builder(mWXSDKInstance.getContext())
                .setMessage("加载中...")
                .setCancelable(true).create();
        dialog.show();
    }

    @JSMethod
    public void loadingHide(JSCallback callback) {
        // Does nothing when no dialog was created or it is already hidden; any exception from
        // dismiss is ignored.
        try{
            if(dialog!=null&&dialog.isShowing()){
                dialog.dismiss();
            }
        }catch (Exception e){}

    }
}
