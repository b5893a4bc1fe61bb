/*
 * Handles JPush broadcasts: it logs every extra, then reads msgkey from the JSON carried in the
 * EXTRA extra. When the action is the notification-opened one, it starts AndroidToWeexActivity
 * with that key and a fixed push value. Any exception, including bad JSON or missing extras, is
 * caught and printed.
 */
package com.aldatra.weex.yktApp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.aldatra.weex.yktApp.activity.AndroidToWeexActivity;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyJPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Stays "" when there is no extra JSON, so the activity still starts with an empty
            // key.
            String msgKey = "";
            // With no extras the bundle is null, and printBundle then throws into the outer catch.
            Bundle bundle = intent.getExtras();
            Log.e("接收推送", printBundle(bundle));
            String extra = bundle.getString("cn.jpush.android.EXTRA");
            if (extra!=null && extra.length()>0){
              JSONObject jsonObject= new JSONObject(extra);
               // optString gives "" when the key is absent.
               msgKey = jsonObject.optString("msgkey");
               String type = jsonObject.optString("type");
               if (type.equals("M001")){

               }

            }

            if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                Log.d("点击了按钮", "[MyReceiver] 用户点击打开了通知");
                Intent intentWeex = new Intent(context, AndroidToWeexActivity.class);
                Log.d("点击了按钮msgkey==", msgKey + "");
                intentWeex.putExtra("msgkey", msgKey + "");
                // The page value is fixed, whatever type the push carried.
                intentWeex.putExtra("push", "mineNewsCardOrder");
                // A receiver's context is no Activity: the page needs a task of its own.
                intentWeex.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentWeex);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Builds one line per extra for logging: the notification ID is read as an int, the connection
     * flag as a boolean, and others through get. The JSON extra is expanded one key at a time.
     */
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // Empty JSON extras are left out of the dump entirely.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        Log.e("测试推送参数key==", key + "--myKey==" + myKey + "--json.optString(myKey)==" + json.optString(myKey));
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // 附加数据不是合法JSON时跳过
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.get(key));
            }
        }
        return sb.toString();
    }



}
