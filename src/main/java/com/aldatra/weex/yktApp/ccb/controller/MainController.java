/*
 * Routes network calls through one shared instance. get, post and postSecurity first show the
 * loading dialog for the given context, then hand the request to HttpXutils against
 * HostAddress.host. postSecurity also passes an encoded security body. uploadFiles shows no
 * dialog, and sends the file with the caller's cookie store to a URL built from the picture host.
 */
package com.aldatra.weex.yktApp.ccb.controller;

import android.content.Context;

import com.aldatra.weex.yktApp.ccb.constant.HostAddress;
import com.aldatra.weex.yktApp.ccb.entity.BaseReq;
import com.aldatra.weex.yktApp.ccb.entity.FileUploadEntity;
import com.aldatra.weex.yktApp.ccb.entity.SecurityReqBody;
import com.aldatra.weex.yktApp.ccb.utils.HttpXutils;
import com.aldatra.weex.yktApp.ccb.utils.LoadingDialogUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

import org.apache.http.client.CookieStore;

public class MainController {

    private static MainController controller;

    /**
     * Created lazily on the first call, then the same instance is returned on every later call.
     */
    public static MainController getInstance() {
        if (controller == null) {
            controller = new MainController();
        }
        return controller;
    }

    public void get(Context context, BaseReq baseReq, RequestCallBack callBack) {
        LoadingDialogUtils.getInstance().showLoading(context);
        HttpXutils.getInstance().get(context, HostAddress.host, baseReq, callBack);
    }

    public void postSecurity(Context context, BaseReq baseReq, SecurityReqBody securityReqBody, RequestCallBack callBack) {
        LoadingDialogUtils.getInstance().showLoading(context);
        HttpXutils.getInstance().postEncode(context, HostAddress.host, baseReq,
                securityReqBody, callBack);
    }

    public void post(Context context, BaseReq requset, RequestCallBack callBack) {
        LoadingDialogUtils.getInstance().showLoading(context);
        HttpXutils.getInstance().post(context, HostAddress.host, requset, callBack);
    }

    public void uploadFiles(CookieStore cookieStore, File filePath, BaseReq req, RequestCallBack callBack) {
        // req must be a FileUploadEntity or the cast throws ClassCastException; ACTION is appended
        // with no separator, so ACTION "X" gives pichost followed directly by "X".
        String url = HostAddress.pichost + ((FileUploadEntity)(req)).ACTION;
        HttpXutils.getInstance().uploadFiles(cookieStore, url, filePath, req, callBack);
    }
}
