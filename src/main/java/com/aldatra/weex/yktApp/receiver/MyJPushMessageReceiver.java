/*
 * Logs the error code of each JPush alias operation result, then passes the message on to the base
 * receiver.
 */
package com.aldatra.weex.yktApp.receiver;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

public class MyJPushMessageReceiver extends JPushMessageReceiver {

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        Log.e("ErrorCode: ", jPushMessage.getErrorCode() + "");
        super.onAliasOperatorResult(context, jPushMessage);
    }
}
