/*
 * Provides Weex JS-callable methods for app data and device state. Most methods return a value
 * through the JSCallback, write public static fields that other code reads, persist values with
 * SPUtils, or post an EventBusBean whose first argument is a class name (onEventBus shows the
 * mapping). getUrl is the only asynchronous path: it builds and MD5-signs a wallet bind request
 * and posts it on a background executor. The handler field then relays the reply to the callback
 * saved in the static mCallback. All the static fields are shared by every module instance, so a
 * later call overwrites what an earlier one stored.
 */
package com.aldatra.weex.yktApp.module;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.aldatra.weex.yktApp.Application.SampleApplicationLike;
import com.aldatra.weex.yktApp.Utils.AesUtil;
import com.aldatra.weex.yktApp.Utils.DateUtils;
import com.aldatra.weex.yktApp.Utils.HttpUtil;
import com.aldatra.weex.yktApp.Utils.IpGetUtil;
import com.aldatra.weex.yktApp.Utils.LogUtils;
import com.aldatra.weex.yktApp.Utils.MD5SignUtil;
import com.aldatra.weex.yktApp.Utils.SPUtils;
import com.aldatra.weex.yktApp.Utils.StringUtils;
import com.aldatra.weex.yktApp.Utils.ToastUtils;
import com.aldatra.weex.yktApp.model.EventBusBean;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class DataModule extends WXModule {

    /**
     * Written by setData; no method in this class reads it.
     */
    public static String data;

    @JSMethod
    public void setData(String dataString) {
        data = dataString;
    }

    /**
     * Returned by isForce. No code in this class changes it from "0", so the value JS sees depends
     * on whatever else writes it.
     */
    public static String force = "0";

    @JSMethod
    public void getVersionCode(JSCallback mJSCallback) {
        Map map = new HashMap();
        // versionCode is an int in PackageInfo and is sent to JS as a string, for example
        // {"versionCode":"12"}.
        map.put("versionCode", String.valueOf(StringUtils.getPackageInfo(SampleApplicationLike.mContext).versionCode));
        mJSCallback.invoke(map);
    }

    @JSMethod
    public void noticeUpdata() {
        // Both this method and gotoNfc only post an event addressed to "MainActivity" with empty
        // data, so they do nothing unless a subscriber handles the "updata" or "gotonfc" type.
        EventBus.getDefault().post(new EventBusBean("MainActivity", "updata", ""));
    }

    @JSMethod
    public void gotoNfc() {
        EventBus.getDefault().post(new EventBusBean("MainActivity", "gotonfc", ""));
    }

    @JSMethod
    public void clipData(String str) {

        // Copies str as plain text under the fixed label "Label" and then shows a confirmation
        // toast.
        ClipboardManager clipboard = (ClipboardManager) SampleApplicationLike.mContext.getSystemService(Context.CLIPBOARD_SERVICE);
//创建一个剪贴数据集，包含一个普通文本数据条目（需要复制的数据）
        ClipData clip = ClipData.newPlainText("Label", str);
//把数据集设置（复制）到剪贴板
        clipboard.setPrimaryClip(clip);

        ToastUtils.showShort("已经复制到粘贴版", SampleApplicationLike.mContext);
    }


    @JSMethod
    public void getNfcType(String str, JSCallback mJSCallback) {
        Map map = new HashMap();

        //设备的nfc是否是可用的
        String type = "Y";
        // type is "N" only when there is no adapter or the lookup throws, and open is "Y" only
        // when an adapter exists and reports enabled. A device without NFC gives {type:N, open:N},
        // and NFC switched off gives {type:Y, open:N}.
        String open = "N";
        try {
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(SampleApplicationLike.mContext);
            if (adapter != null) {

                //设备的nfc是否是开启的
                try {
                    // A failure inside isEnabled leaves open at "N" while type stays "Y".
                    if (adapter.isEnabled()) {
                        open = "Y";
                    }
                } catch (Exception e) {

                }

            } else {
                type = "N";
            }
        } catch (Exception e) {
            type = "N";
        }

        map.put("type", type);
        map.put("open", open);

        mJSCallback.invoke(map);
    }


    /**
     * Nothing in this class sets these, so getAddress returns empty strings until other code
     * writes them.
     */
    public static String mLatitude = "";
    public static String mLongitude = "";

    @JSMethod
    public void getAddress(String str, JSCallback mJSCallback) {

        Map map = new HashMap();
        map.put("latitude", mLatitude);
        map.put("longitude", mLongitude);

        mJSCallback.invoke(map);
    }

    public static String pageType = "";

    //设置页面的type
    @JSMethod
    public void setPageType(String ptype, JSCallback mJSCallback) {
        // Stores the page type statically and echoes the same value back to JS.
        pageType = ptype;


        mJSCallback.invoke(ptype);
    }


    public static String mUserId = "";

    @JSMethod
    public void setAlias(String alias) {
        // setAlias, setUserId and upDataUserinfo all record a user, but only this method registers
        // the JPush alias (sequence 1), and only the first two update mUserId.
        mUserId = alias;
        JPushInterface.setAlias(SampleApplicationLike.mContext, 1, alias);
    }


    @JSMethod
    public void setUserId(String userid) {
        mUserId = userid;
        // Updates the in-memory id and the persisted "userid" without touching the push alias.
        SPUtils.put("userid", userid);

    }


    @JSMethod
    public void upDataUserinfo(String userid) {
        LogUtils.log("更新用户",userid);
        // The argument is a JSON object, not a bare id; its id, phone, idNumber and trueName
        // fields are persisted. mUserId is left as is, so it can differ from the stored "userid".
        JSONObject jsonObject = StringUtils.toJsonObject(userid);
        SPUtils.put("userid", StringUtils.optString(jsonObject, "id"));
        SPUtils.put("phone", StringUtils.optString(jsonObject, "phone"));
        SPUtils.put("idNumber", StringUtils.optString(jsonObject, "idNumber"));
        SPUtils.put("trueName", StringUtils.optString(jsonObject, "trueName"));

    }


    /**
     * 友盟统计用户信息
     *
     * @param userid
     */
    @JSMethod
    public void getUserStatistics(String userid) {
        MobclickAgent.onProfileSignIn(userid);
    }

    /**
     * 用户下线
     *
     * @param str
     */
    @JSMethod
    public void onProfileSignOff(String str) {
        MobclickAgent.onProfileSignOff();
    }


    /**
     * 统计事件
     *
     * @param str
     */
    @JSMethod
    public void onEvent(String str) {

        // Statistics events are not sent to MobclickAgent directly here; they go through EventBus
        // to MainActivity with type "tongji", carrying the raw string.
        EventBusBean eventBusBean = new EventBusBean("MainActivity", "tongji", str);
        EventBus.getDefault().post(eventBusBean);
    }

    @JSMethod
    public void onEventBus(String str) {
        LogUtils.log("传递消息DataModule==", str);
        // Generic form of the posts above. For example
        // {"classname":"MainActivity","type":"updata","data":""} produces the same event as
        // noticeUpdata.
        JSONObject jsonObject = StringUtils.toJsonObject(str);
        EventBusBean eventBusBean = new EventBusBean(StringUtils.optString(jsonObject, "classname"), StringUtils.optString(jsonObject, "type"), StringUtils.optString(jsonObject, "data"));
        EventBus.getDefault().post(eventBusBean);
    }


    @JSMethod
    public void AseUtils(String str, JSCallback mJSCallback) {
        String result = "";
        try {
            // Parsing and re-serializing normalizes the JSON before encryption. Any parse or
            // encryption failure leaves result as "", and the callback still fires with it.
            JSONObject jsonObject = new JSONObject(str);
            Log.e("测试参数==", jsonObject.toString());

            result = AesUtil.encryptAESUrlSafe(jsonObject.toString(), "YOUR_AES_KEY_16B");

        } catch (Exception e) {
            e.printStackTrace();
        }

        mJSCallback.invoke(result);
    }


    @JSMethod
    public void md5(String str, JSCallback mJSCallback) {
        // Signs a fixed appID and merchID together with the given mobile number and returns only
        // the signature string.
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("appID", "YOUR_APP_ID");
        parameters.put("merchID", "YOUR_MERCH_ID");
        parameters.put("mobile", str);
        String result = MD5SignUtil.genPackageSign(parameters, "YOUR_MD5_SIGN_KEY", "UTF-8");
        mJSCallback.invoke(result);
    }


    /**
     * 字符串转json后做URL编码
     * @param str
     * @param mJSCallback
     */
    @JSMethod
    public void toJson(String str, JSCallback mJSCallback) {
        try {
            // Re-serializes the JSON and URL-encodes it as UTF-8, so {"a":1} is returned as
            // %7B%22a%22%3A1%7D. Invalid JSON returns "".
            JSONObject jsonObject = new JSONObject(str);
            Log.e("测试数据===",jsonObject.toString());
            String data = URLEncoder.encode(jsonObject.toString(), "utf8");
            Log.e("测试数据+++",data);
            mJSCallback.invoke(data);
        }catch (Exception e){
            mJSCallback.invoke("");
        }
    }

    //是否强制升级
    @JSMethod
    public void isForce(String str, JSCallback mJSCallback) {
        mJSCallback.invoke(force);
    }

    //是否有网络连接
    @JSMethod
    public void isNetWrok(String str, JSCallback mJSCallback) {
        // Returns "1" only when an active network exists and reports connected; no network or a
        // connecting one returns "0".
        ConnectivityManager manager = (ConnectivityManager) SampleApplicationLike.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();

        if (isConnected) {
            mJSCallback.invoke("1");
        } else {
            mJSCallback.invoke("0");
        }
    }


    /**
     * Holds the callback of the most recent getUrl call, so if two calls overlap, both replies go
     * to the later caller.
     */
    public static JSCallback mCallback;

    public static String app_id = "YOUR_WALLET_APP_ID";
    public static String key = "YOUR_WALLET_SIGN_KEY";


    @JSMethod
    public void getUrl(String str, JSCallback mJSCallback) {
        // The callback must be stored before the request starts, because the handler answers
        // through mCallback rather than through a reference it was given.
        mCallback = mJSCallback;
        Log.e("加密员数据", str);
        JSONObject obj1;
        try {
            obj1 = new JSONObject(str);


        } catch (JSONException e1) {
            e1.printStackTrace();
            obj1 = null;
        }

        // The JS fields userid, name and mobile are renamed to user_id, user_name and user_phone.
        // The map is embedded as a Gson JSON string in biz_content.
        Map map = new HashMap();
        map.put("bind_type", "1");
        map.put("user_id", obj1.optString("userid"));
        map.put("user_name", obj1.optString("name"));
        map.put("user_phone", obj1.optString("mobile"));
        map.put("client_ip", IpGetUtil.getIPAddress(SampleApplicationLike.mContext));

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("app_id", app_id);
        parameters.put("biz_content", new Gson().toJson(map));
        parameters.put("charset", "utf-8");
        parameters.put("method", "wallet.bind.user");
        parameters.put("sign_type", "MD5");
        parameters.put("timestamp", DateUtils.getCurrentTime("yyyyMMddHHmmss"));
        parameters.put("version", "1.0");
        LogUtils.log("加密源数据==", parameters.toString());

        // The signature covers every parameter above, and "sign" is added only afterwards so it is
        // not part of its own input.
        String sign = MD5SignUtil.genPackageSign(parameters, key, "UTF-8");

        parameters.put("sign", sign);


        final String parameterFinal = new Gson().toJson(parameters);
        Log.e("传参==", parameterFinal);

        ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);

        // The POST runs off the calling thread. HttpUtil gets the handler and the three message
        // codes that handleMessage switches on.
        scheduledExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                HttpUtil.getInstance().doPost(parameterFinal, "https://wallet.heepay.com/api/v1/BindUser", handler, 273, 546, 819);
            }
        });
    }


    /**
     * Created without a Looper argument, so the handler binds to the looper of the thread that
     * constructs this module, and replies are delivered on that thread.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            Log.e("响应数据：", msg.what + "");
            Log.e("响应数据：", msg.obj + "");

            switch (msg.what) {
                case 546:
                    mCallback.invoke("error");
                    break;
                // Only code 273 is treated as success. msg.obj is parsed as JSON and its hy_url is
                // returned; if parsing fails, "error" is returned.
                case 273:
                    String url = "error";
                    try {
                        JSONObject jsonObject = new JSONObject(String.valueOf(msg.obj));
                        url = jsonObject.optString("hy_url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    mCallback.invoke(url);
                    break;
                case 819:
                    mCallback.invoke("error");
                    break;
                default:
                    mCallback.invoke("error");
                    break;
            }
        }
    };




}
