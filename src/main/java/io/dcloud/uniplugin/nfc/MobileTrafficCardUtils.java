/*
 * Bridges a host app to several phone and wearable wallet services for a transit card, offering
 * bind, open, card-info, CPLC, top-up and delete operations chosen by a device type string.
 * bindService must run first: it binds the vendor AIDL service through the Context and, in
 * onServiceConnected, stores the proxy in the field that later operations read. Each later
 * operation gives a CardServiceHelp an InputInter whose Method() makes the remote calls and
 * returns the vendor's JSON reply, registers a callback that maps a reply's resultCode to a
 * ResultBean, then calls start(). Opening a card without an order number, and deleting on the
 * Xiaomi path, first post an MD5-signed order to HttpUtils.mUrl2 and call the wallet only after
 * the server answers respCode "0000", reusing the generated order number. Outcomes reach the
 * caller as ResultBean JSON through the Result interface, carrying an H000x code from this class
 * or the vendor's own code.
 */
package io.dcloud.uniplugin.nfc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.heytap.health.wallet.sdk.nfc.service.ISmartcardOperateService;
import com.huawei.nfc.sdk.service.IHwTransitOpenService;
import com.miui.tsmclient.open.IMiTransitOpenService;
import com.nearme.wallet.sdk.nfc.service.ISmartcardOpenService;
import com.vivo.buscard.IRemoteNormalBusCardTask;

import com.aldatra.weex.yktApp.bean.MobileCardBean;
import com.aldatra.weex.yktApp.bean.ResultBean;
import com.aldatra.weex.yktApp.Utils.Config;
import com.aldatra.weex.yktApp.Utils.InputInter;
import com.aldatra.weex.yktApp.Utils.CardServiceHelp;
import com.aldatra.weex.yktApp.Utils.DateUtils;
import com.aldatra.weex.yktApp.Utils.HttpUtils;
import com.aldatra.weex.yktApp.Utils.LogUtils;
import com.aldatra.weex.yktApp.Utils.MD5SignUtil;
import com.aldatra.weex.yktApp.Utils.RsaUtils;
import com.aldatra.weex.yktApp.Utils.ServiceHelp;
import com.aldatra.weex.yktApp.Utils.StringUtils;
import com.aldatra.weex.yktApp.Utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Describe: 各手机厂商交通卡SDK调用工具
 */

public class MobileTrafficCardUtils {
    /**
     * Shared serializer for every ResultBean and request map built here. A few paths construct a
     * fresh Gson instead; both are default-configured, so the JSON they produce has the same
     * shape.
     */
    private Gson gson = new Gson();
    /**
     * Used only to bind the vendor services, so it has to stay valid for as long as those bindings
     * are used.
     */
    public Context mContext;

    /**
     * Codes this class writes into the first ResultBean field. Many failure branches pass the
     * vendor's own resultCode through instead, so a caller has to handle both an H000x value and
     * an arbitrary vendor code. H0005 is also sent through onSuccess when a query finds no card.
     */
    public static final String H0000 = "H0000";//成功
    public static final String H0001 = "H0001";//手机类型暂不支持
    public static final String H0002 = "H0002";//绑定SDK服务失败
    public static final String H0003 = "H0003";//SDK查询无数据
    public static final String H0004 = "H0004";//SDK查询信息数据异常
    public static final String H0005 = "H0005";//SDK查询信息数据无此卡片信息

    /**
     * Each proxy field below is null until its binding's onServiceConnected runs. Operations read
     * the field when their Method() runs, so calling them before the bind has connected hands them
     * a null proxy.
     */
    private IRemoteNormalBusCardTask mIMyService;//vivo服务
    private IMiTransitOpenService mIMiTransitOpenService;//小米服务
    private ISmartcardOpenService mISmartcardOpenService;//OPPO服务
    /**
     * Shared by all three Huawei bindings: whichever of bindHuaweiService, bindHwMotionService or
     * bindHwChildrenService connected last decides which app the Huawei operations talk to.
     */
    private IHwTransitOpenService webTransitOpenService;//华为服务
    private ISmartcardOperateService mISmartcardOperateService;//OPPO 穿戴设备服务
    /**
     * Replaced by each operation, so only the most recent worker is referenced. Starting a second
     * operation does nothing to the first, which keeps running with its own callback.
     */
    private CardServiceHelp mCardHelp = null; //服务线程

    /**
     * 构造方法
     */
    public MobileTrafficCardUtils(Context context) {
        // Holds the Context for later bindService calls and binds nothing itself.
        this.mContext = context;
    }

    /**
     * 绑定SDK服务
     */
    public void bindService(String type, Result result) {
        // Entry point that must run before any card operation for the same type; its Result hears
        // whether the binding connected.
        LogUtils.e("初始化sdk手机类型", type);
        // An empty or null type is answered with H0001 straight away, so the switch below never
        // sees null.
        if (StringUtils.isEmpty(type)) {
            ResultBean mResultBean = new ResultBean(H0001, "手机类型暂时不支持", "");
            result.onError(gson.toJson(mResultBean));
            return;
        }
        // Matching is exact and case-sensitive: "huawei" or "Redmi" fall to default and get H0001,
        // even though deleteCard accepts "Redmi".
        switch (type) {
            case "Xiaomi":
                bindXiaomiService(result);
                break;
            case "vivo":
                bindVivoService(result);
                break;
            case "OPPO":
                bindOppoService(result);
                break;
            case "HUAWEI":
                bindHuaweiService(result);
                break;
            // "HwMotion" and "HuaweiChildrenWatch" bind different apps but store their proxy in
            // the same Huawei field that the phone binding uses.
            case "HwMotion":
                bindHwMotionService(result);
                break;
            case "HuaweiChildrenWatch":
                bindHwChildrenService(result);
                break;
            case "OppoWatch":
                bindOppoWatchService(result);
                break;

            // Unknown types are reported through onError with H0001 and no binding is attempted.
            default:
                ResultBean mResultBean = new ResultBean(H0001, "手机类型暂时不支持", "");
                result.onError(gson.toJson(mResultBean));
                break;

        }


    }


    /**
     * 开卡
     */
    public void openCard(Map<String, Object> data, String type, Result result) {
        // Unlike bindService there is no empty check here: a null type makes the String switch
        // throw NullPointerException in the caller's thread. Each branch first checks issue
        // conditions and then either opens with the supplied "cardno" or applies for a new order.
        switch (type) {
            case "Xiaomi":
                openXiaomiCardCheck(data, result);
                break;
            case "vivo":
                openVivoCardCheck(data, result);
                break;
            case "OPPO":
                openOppoCradCheck(data, result);
                break;
            case "HUAWEI":
                openHuaweiCardCheck(data, result);
                break;
            // The wearable type reuses the phone check; it reaches whichever app last bound the
            // shared Huawei proxy, and getOrderApply later receives the literal "HUAWEI" for it.
            case "HwMotion":
                openHuaweiCardCheck(data, result);
                break;
            case "OppoWatch":
                openOppoWatchCardCheck(data, result);
                break;
            // "HuaweiChildrenWatch" has no case here, so opening on that type is answered with
            // H0001.
            default:
                ResultBean mResultBean = new ResultBean(H0001, "手机类型暂时不支持", "");
                result.onError(gson.toJson(mResultBean));
                break;

        }
    }

    /**
     * 获取卡信息
     */
    public void getCardInfo(String type, Result result) {
        // A type with no matching case returns without calling result at all, so the caller waits
        // for nothing; the same holds for getCplc, cardRechare and deleteCard below.
        switch (type) {
            case "Xiaomi":
                getXiaomiCardinfo(result);
                break;
            case "vivo":
                getVivoCardinfo(result);
                break;
            case "OPPO":
                getOppoCardinfo(result);
                break;
            case "HUAWEI":
                getHuaweiCardinfo(result);
                break;
            // Both Huawei wearable types share one query method, which asks the shared Huawei
            // proxy with a different data-type argument from the phone query.
            case "HwMotion":
                getHwMotionWatchCardinfo(result);
                break;
            case "OppoWatch":
                getOppoWatchCardinfo(result);
                break;
            case "HuaweiChildrenWatch":
                getHwMotionWatchCardinfo(result);
                break;
        }
    }

    /**
     * 获取卡cplc
     */
    public void getCplc(String type, Result result) {
        // The CPLC returned here is what openCard and deleteCard expect in their "cplc" entry, so
        // a caller usually runs this first.
        switch (type) {
            case "Xiaomi":
                getXiaomiCplc(result);
                break;
            case "vivo":
                getVivoCplc(result);
                break;
            case "OPPO":
                getOppoCplc(result);
                break;
            case "HUAWEI":
                getHuaweiCplc(result);
                break;
            // All three Huawei types use the phone CPLC method, since they share one proxy field.
            case "HwMotion":
                getHuaweiCplc(result);
                break;
            case "HuaweiChildrenWatch":
                getHuaweiCplc(result);
                break;
            case "OppoWatch":
                getOppoWatchCplc(result);
                break;
        }
    }

    /**
     * 充值
     * orderNo 充值订单号
     */
    public void cardRechare(Map<String, Object> data, String type, Result result) {
        // The map must contain "orderNo"; each branch reads it with toString() inside its worker,
        // where a missing key is caught and leaves an empty reply. The Huawei wearable types have
        // no case here.
        switch (type) {
            case "Xiaomi":
                xiaomiRechare(data, result);
                break;
            case "vivo":
                vivoRechare(data, result);
                break;
            case "OPPO":
                oppoRechare(data, result);
                break;
            case "HUAWEI":
                huaweiRechare(data, result);
                break;
            case "OppoWatch":
                OppoWatchRechare(data, result);
                break;
        }
    }

    /**
     * 删卡
     */
    public void deleteCard(Map<String, Object> data, String type, Result result) {
        // The Xiaomi and "Redmi" paths need "imei", "cplc" and "userId" for the server order; the
        // other paths use only "cplc" for their signature.
        switch (type) {
            case "Xiaomi":
                getDeleteCardOrder(data, result);
                break;
            case "vivo":
                deleteVivoCard(data, result);
                break;
            case "OPPO":
                deleteOppoCard(data, result);
                break;
            case "HUAWEI":
                deleteHuaweiCard(data, result);
                break;
            case "HwMotion":
                deleteHuaweiCard(data, result);
                break;
            case "HuaweiChildrenWatch":
                deleteHuaweiCard(data, result);
                break;
            // "Redmi" shares the Xiaomi delete flow, which also depends on the Xiaomi proxy having
            // been bound.
            case "Redmi":
                getDeleteCardOrder(data, result);
                break;
            case "OppoWatch":
                deleteOppoWatchCard(data, result);
                break;
        }
    }

    /**
     * @descrip 获取删卡订单号
     */
    private void getDeleteCardOrder(Map<String, Object> map, Result mResult) {
        // Two-step delete: registers a delete order (orderType "6") with the server, and only
        // after respCode "0000" asks the Xiaomi service to delete using that same order number as
        // businessId.
        final Map<String, Object> mdata = new HashMap<>();
        Map<String, Object> orderdata = new HashMap<>();
        orderdata.put("currentStep", "BOF");
        orderdata.put("walletId", Config.walletId_xiaomi);
        // The map reads run synchronously, so a missing "imei", "cplc" or "userId" throws
        // NullPointerException to the deleteCard caller before any request is sent.
        orderdata.put("imei", map.get("imei").toString());
        // Generated once and captured by the HTTP callback so the wallet call uses the exact order
        // number the server was told about.
        final String appOrderId = StringUtils.getRandomString(0, 32);
        orderdata.put("orderNo", appOrderId);
        orderdata.put("cplc", map.get("cplc").toString());
        // Only this order type and the fixed Xiaomi wallet id set this request apart from the
        // open-card order built in getOrderApply.
        orderdata.put("orderType", "6");
        orderdata.put("userId", map.get("userId").toString());
        orderdata.put("channelType", "00");
        orderdata.put("packageName", "com.aldatra.weex.yktApp");
        orderdata.put("deviceModel", "raphael");
        orderdata.put("persoPayMoney", "0");
        orderdata.put("persoDestMoney ", "0");

        // Millisecond timestamp that goes both into the signed string and into the request, so the
        // two must come from this one value.
        String timestamp = String.valueOf(System.currentTimeMillis());

        // The signed string is the JSON of orderdata followed directly by timestamp, merchantCode
        // and Md5Key with no separators, e.g. {"orderNo":"X",...} + "T" + "M" + "K".
        String paramData = new Gson().toJson(orderdata);
        String sort = paramData + timestamp + Config.merchantCode + Config.Md5Key;
        String sign = MD5SignUtil.md5(sort);
        mdata.put("merchantCode", Config.merchantCode);
        // Serialized a second time from the unchanged HashMap; Gson iterates it in the same order,
        // so this matches the paramData that was signed.
        mdata.put("data", new Gson().toJson(orderdata));
        mdata.put("timestamp", timestamp);
        mdata.put("sign", sign);
        LogUtils.e("申请订单传参", new Gson().toJson(mdata));
        // Outer fields merchantCode, data, timestamp and sign are what postSign sends; the reply
        // is handled asynchronously in the callback below.
        HttpUtils.postSign(HttpUtils.mUrl2, mdata, new HttpUtils.Result() {
            @Override
            public void onSuccess(String msg) {
                LogUtils.e("删卡订单号", msg);
                try {
                    // The server reply is an envelope whose "data" field holds another JSON
                    // string; respCode is read from that inner object.
                    JSONObject jsonObj = StringUtils.toJsonObject(msg);
                    JSONObject data = StringUtils.toJsonObject(StringUtils.optString(jsonObj, "data"));
                    String code = StringUtils.optString(data, "respCode");
                    // Only "0000" continues to the wallet; any other respCode is passed to the
                    // caller as the error code.
                    if (code.equals("0000")) {
                        deleteXiaomiCard(appOrderId, mResult);
                    } else {
                        ResultBean mResultBean = new ResultBean(code, "开卡下单失败", "");
                        mResult.onError(gson.toJson(mResultBean));
                    }
                } catch (Exception e) {
                    ResultBean mResultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(mResultBean));
                }
            }

            // Transport failures carry HttpUtils' message as the ResultBean message under H0004.
            @Override
            public void onError(String msg) {
                LogUtils.e("获取开卡订单号", "失败" + msg);
                ResultBean mResultBean = new ResultBean(H0004, msg, "");
                mResult.onError(gson.toJson(mResultBean));
            }
        });
    }

    /**
     * @descrip 删卡小米
     */
    private void deleteXiaomiCard(String appOrderId, Result mResult) {
        // Deletes the Xiaomi card with the server-registered order number; called only from
        // getDeleteCardOrder after the order succeeded.
        mCardHelp = new CardServiceHelp(new InputInter() {

            @Override
            public String Method() {
                String result = "";
                // Any exception, including a null proxy, is swallowed and Method() returns an
                // empty string.
                try {
                    Map<String, Object> map = new HashMap<>();
                    map.put("cardType", Config.xiaomi_cardType);
                    map.put("spId", Config.xiaomi_spId);
                    map.put("businessId", appOrderId);
                    LogUtils.e("删卡小米传参", gson.toJson(map));
                    //传递的参数：map
                    result = mIMiTransitOpenService.deleteCard(map);
                    LogUtils.e("删卡小米返回", result + "--");
                } catch (Exception e) {
                }
                return result;
            }
        }, "");
        // The callback compares resultCode as a string, so "0" means success and every other
        // value, including an absent code, becomes onError with resultMsg.
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String tag, String data) {
                try {
                    JSONObject js = StringUtils.toJsonObject(data);
                    String code = StringUtils.optString(js, "resultCode");
                    // For example a reply {"resultCode":"0"} yields H0000 "删卡成功" through
                    // onSuccess.
                    if (code.equals("0")) {
                        ResultBean mResultBean = new ResultBean(H0000, "删卡成功", "");
                        mResult.onSuccess(gson.toJson(mResultBean));
                    } else {
                        String msg = StringUtils.optString(js, "resultMsg");
                        ResultBean mResultBean = new ResultBean(code, msg, "");
                        mResult.onError(gson.toJson(mResultBean));
                    }
                } catch (Exception e) {
                    ResultBean mResultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(mResultBean));
                }
            }
        });
        mCardHelp.start();
    }


    /**
     * @descrip 删卡OPPO穿戴设备
     */
    private void deleteOppoWatchCard(Map<String, Object> data, Result mResult) {
        // Deletes a card on the OPPO wearable using an RSA signature over the CPLC, issuer, SP id
        // and timestamp, all sent to the wearable proxy.
        mCardHelp = new CardServiceHelp(new InputInter() {

            @Override
            public String Method() {
                String result = "";
                try {
                    Map<String, Object> map = new HashMap<>();
                    //调用删卡接口
                    map.put("issuerID", Config.oppoIssueid);
                    // Only issuerID, spID, signData and timestamp go into the map; the CPLC is
                    // part of the signed text but is not sent itself.
                    map.put("spID", Config.oppoSpid);
                    // 说明 ：timestamp获取一个当前时间值，例如System.currentTimeMillis()返回的长整形时间戳。
                    String timestamp = String.valueOf(System.currentTimeMillis());

                    //待签名字符串顺序按照字母表升序排序
                    String sourceStr = "cplc=" + data.get("cplc") + "&issuerID=" + Config.oppoIssueid + "&spID=" + Config.oppoSpid + "&timestamp=" + timestamp;
                    // The text to sign lists keys in alphabetical order, e.g.
                    // "cplc=C&issuerID=I&spID=S&timestamp=T", and its values must match what goes
                    // into the map so the other side can rebuild it.
                    LogUtils.e("删卡待签名字符串", sourceStr);
                    String sign = "";
                    // Signing runs only on API 26 and above; on older devices signData is sent as
                    // an empty string.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        sign = RsaUtils.sign2(RsaUtils.OPPO_PRIVATE_KEY, sourceStr);
                    }
                    LogUtils.e("oppo删卡", "sign ---" + sign);
                    //参数处理
                    map.put("signData", sign);
                    // Same timestamp value that went into the signed text.
                    map.put("timestamp", timestamp);
                    LogUtils.e("oppo删卡传参", gson.toJson(map));
                    //传递的参数：map
                    result = mISmartcardOperateService.deleteCard(map);
                    // A thrown exception leaves result empty and the callback then reports it.
                    LogUtils.e("oppo删卡返回", result + "--");
                } catch (Exception e) {
                }
                return result;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String tag, String data) {
                try {
                    JSONObject js = StringUtils.toJsonObject(data);
                    String code = StringUtils.optString(js, "resultCode");
                    if (code.equals("0")) {
                        ResultBean mResultBean = new ResultBean(H0000, "删卡成功", "");
                        mResult.onSuccess(gson.toJson(mResultBean));
                    } else {
                        String msg = StringUtils.optString(js, "resultMsg");
                        ResultBean mResultBean = new ResultBean(code, msg, "");
                        mResult.onError(gson.toJson(mResultBean));
                    }
                } catch (Exception e) {
                    ResultBean mResultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(mResultBean));
                }
            }
        });
        mCardHelp.start();
    }

    /**
     * @descrip 绑定vivo服务
     */
    private void bindVivoService(Result mResult) {
        // 实例化Intent对象
        Intent intent = new Intent("com.vivo.buscard.RemoteService");
        // 设置服务所在包名
        intent.setPackage("com.vivo.wallet");

        // Keeping the connection object only in this local leaves no reference for a later unbind.
        ServiceConnection mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Wraps the binder in the generated proxy that every vivo operation reads from
                // mIMyService.
                mIMyService = IRemoteNormalBusCardTask.Stub.asInterface(service);
                ResultBean mResultBean = new ResultBean(H0000, "初始化vivo服务成功", "");
                mResult.onSuccess(gson.toJson(mResultBean));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // On disconnect the proxy is cleared and the caller hears H0002 through the same
                // Result that received the earlier success, so that Result can get more than one
                // call.
                mIMyService = null;
                ResultBean mResultBean = new ResultBean(H0002, "初始化vivo服务失败", "");
                mResult.onError(gson.toJson(mResultBean));
            }
        };
        //通过bindService关联服务端
        Boolean mBoolean = mContext.bindService(intent, mServiceConnection,
                Context.BIND_AUTO_CREATE);
        // bindService returning false means the system found or allowed no such service;
        // onServiceConnected will not follow, so the error is reported here.
        if (mBoolean == false) {
            ResultBean mResultBean = new ResultBean(H0002, "初始化vivo服务失败", "");
            mResult.onError(gson.toJson(mResultBean));
        }

    }

    /**
     * @descrip 绑定小米服务
     */
    private void bindXiaomiService(Result mResult) {
        // 实例化Intent对象
        Intent intent = new Intent("com.miui.tsmclient.action.TRANSIT_OPEN_SERVICE");
        // 设置服务所在包名
        intent.setPackage("com.miui.tsmclient");

        // Same pattern as the vivo binding, but the proxy lands in mIMiTransitOpenService.
        ServiceConnection mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Every Xiaomi operation, including the delete flow used for "Redmi", reads this
                // field.
                mIMiTransitOpenService = IMiTransitOpenService.Stub.asInterface(service);
                ResultBean mResultBean = new ResultBean(H0000, "初始化小米服务成功", "");
                mResult.onSuccess(gson.toJson(mResultBean));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mIMiTransitOpenService = null;
                ResultBean mResultBean = new ResultBean(H0002, "初始化小米服务失败", "");
                mResult.onError(gson.toJson(mResultBean));
            }
        };
        //通过bindService关联服务端
        Boolean mBoolean = mContext.bindService(intent, mServiceConnection,
                Context.BIND_AUTO_CREATE);
        // A false return covers the case where the wallet package is not installed or exposes no
        // such action.
        if (mBoolean == false) {
            ResultBean mResultBean = new ResultBean(H0002, "初始化小米服务失败", "");
            mResult.onError(gson.toJson(mResultBean));
        }

    }

    /**
     * @descrip 获取小米cplc
     */
    private void getXiaomiCplc(Result mResult) {
        // Asks the Xiaomi service for the secure-element data; the reply carries the CPLC inside
        // its "data" object.
        mCardHelp = new CardServiceHelp(new InputInter() {

            @Override
            public String Method() {
                String mResultString = "";
                Map<String, Object> map = new HashMap<>();
                map.put("cardType", Config.xiaomi_cardType);
                map.put("spId", Config.xiaomi_spId);
                try {
                    // The map carries the configured card type and SP id; a thrown call yields an
                    // empty string.
                    mResultString = mIMiTransitOpenService.getSeid(map);
                } catch (Exception e) {
                }
                return mResultString;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String tag, String data) {
                try {
                    JSONObject js = StringUtils.toJsonObject(data);
                    String code = StringUtils.optString(js, "resultCode");
                    String msg = StringUtils.optString(js, "resultMsg");
                    // The code is compared as a string; on "0" the CPLC is read from data.cplc and
                    // returned as the ResultBean's third field.
                    if (code.equals("0")) {
                        JSONObject jsonObjData = StringUtils.toJsonObject(StringUtils.optString(js, "data"));
                        //获取cplc
                        String cplc = StringUtils.optString(jsonObjData, "cplc");
                        ResultBean mResultBean = new ResultBean(H0000, "获取cplc成功", cplc);
                        mResult.onSuccess(gson.toJson(mResultBean));
                    } else {
                        ResultBean mResultBean = new ResultBean(code, msg, "");
                        mResult.onError(gson.toJson(mResultBean));
                    }
                } catch (Exception e) {
                    ResultBean mResultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(mResultBean));
                }
            }
        });
        mCardHelp.start();

    }

    /**
     * @descrip 获取vivo cplc
     */
    private void getVivoCplc(Result mResult) {
        // Fetches the CPLC from the vivo service, which takes no arguments.
        mCardHelp = new CardServiceHelp(new InputInter() {

            @Override
            public String Method() {
                String mResultString = "";
                try {
                    mResultString = mIMyService.getCplc();
                } catch (Exception e) {
                }
                return mResultString;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String tag, String data) {
                try {
                    JSONObject js = StringUtils.toJsonObject(data);
                    String code = StringUtils.optString(js, "resultCode");
                    String msg = StringUtils.optString(js, "resultMsg");
                    // The reply has the same shape as the Xiaomi one: resultCode and resultMsg at
                    // top level, cplc inside "data".
                    if (code.equals("0")) {
                        JSONObject jsonObjData = StringUtils.toJsonObject(StringUtils.optString(js, "data"));
                        //获取cplc
                        String cplc = StringUtils.optString(jsonObjData, "cplc");
                        ResultBean mResultBean = new ResultBean(H0000, "获取cplc成功", cplc);
                        mResult.onSuccess(gson.toJson(mResultBean));
                    } else {
                        ResultBean mResultBean = new ResultBean(code, msg, "");
                        mResult.onError(gson.toJson(mResultBean));
                    }
                } catch (Exception e) {
                    ResultBean mResultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(mResultBean));
                }
            }
        });
        mCardHelp.start();

    }

    /**
     * @descrip 是否可获取小米开卡条件
     */
    private void openXiaomiCardCheck(Map<String, Object> mapData, Result mResult) {
        // First step of opening a Xiaomi card: checks the service status, then either opens with a
        // supplied order number or applies for a new order.
        mCardHelp = new CardServiceHelp(new InputInter() {

            @Override
            public String Method() {
                String result = "";
                try {

                    Map<String, Object> map = new HashMap<>();
                    map.put("cardType", Config.xiaomi_cardType);
                    map.put("spId", Config.xiaomi_spId);
                    LogUtils.e("获取开卡条件传参==", gson.toJson(map));
                    //传递的参数：map
                    result = mIMiTransitOpenService.getServiceStatus(map);

                } catch (Exception e) {
                    // This reports H0004 from inside the worker, and Method() still returns its
                    // empty result afterwards.
                    ResultBean mResultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(mResultBean));
                }
                return result;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String tag, String data) {
                try {
                    LogUtils.e("获取开卡条件", data + "---");
                    JSONObject js = StringUtils.toJsonObject(data);
                    String code = StringUtils.optString(js, "resultCode");
                    // Both "0" and "1407" let opening continue; any other code is turned into a
                    // message by ToastUtils.getVivoMsg.
                    if (code.equals("0") || code.equals("1407")) {
                        // "cardno" holds an existing order number; the cast needs the map value to
                        // be a String or null, and anything else throws ClassCastException, which
                        // is caught as H0004.
                        String cardno = (String) mapData.get("cardno");
                        if (StringUtils.isEmpty(cardno)) {
                            //没有订单号时先申请订单再开卡
                            getOrderApply("Xiaomi", mapData, mResult);
                        } else {
                            openXiaomiCard(cardno, mResult);
                        }
                    } else {
                        ResultBean mResultBean = new ResultBean(code, ToastUtils.getVivoMsg(code), "");
                        mResult.onError(gson.toJson(mResultBean));
                    }
                } catch (Exception e) {
                    ResultBean mResultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(mResultBean));
                }
            }
        });
        mCardHelp.start();
    }

    /**
     * @descrip 是否可获取开卡条件
     */
    private void openVivoCardCheck(Map<String, Object> mapData, Result mResult) {
        // Checks vivo issue conditions for the configured issuer before applying for an order.
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String result = "";
                try {

                    Map<String, Object> map = new HashMap<>();
                    map.put("issuerID", Config.vivo.issuerID);
                    LogUtils.e("获取开卡条件传参==", gson.toJson(map));
                    //传递的参数：map
                    result = mIMyService.getIssueCardConditions(map);

                } catch (Exception e) {
                    ResultBean mResultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(mResultBean));
                }
                return result;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String tag, String data) {
                try {
                    LogUtils.e("获取开卡条件", data + "---");
                    JSONObject js = StringUtils.toJsonObject(data);
                    String code = StringUtils.optString(js, "resultCode");
                    // Same accepted codes as the Xiaomi check, "0" or "1407".
                    if (code.equals("0") || code.equals("1407")) {
                        // Unlike the other checks, the value read here is not used: this branch
                        // applies for a new order every time.
                        String cardno = (String) mapData.get("cardno");
                        //先申请订单再开卡
                        getOrderApply("vivo", mapData, mResult);
                    } else {
                        ResultBean mResultBean = new ResultBean(code, ToastUtils.getVivoMsg(code), "");
                        mResult.onError(gson.toJson(mResultBean));
                    }
                } catch (Exception e) {
                    ResultBean mResultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(mResultBean));
                }
            }
        });
        mCardHelp.start();
    }

    /**
     * @descrip 开卡 vivo 开卡
     */
    private void openVivoCard(String appOrderId, Result mResult) {
        // Issues the vivo card for an order number that getOrderApply has just registered with the
        // server.
        mCardHelp = new CardServiceHelp(new InputInter() {

            @Override
            public String Method() {
                String result = "";
                try {

                    //调用开卡接口
                    //参数放在map中
                    Map<String, Object> map = new HashMap<>();
                    // The map carries the issuer, the order number and the SP id from Config.vivo.
                    map.put("issuerID", Config.vivo.issuerID);
                    map.put("orderNo", appOrderId);
                    map.put("spID", Config.vivo.spID);
                    LogUtils.e("开卡传参==", gson.toJson(map));
                    //传递的参数：map
                    result = mIMyService.issueCard(map);

                } catch (Exception e) {
                }
                return result;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String tag, String data) {
                try {
                    LogUtils.e("开卡", data + "---");
                    JSONObject js = StringUtils.toJsonObject(data);
                    String code = StringUtils.optString(js, "resultCode");
                    // Success requires resultCode "0" exactly; other codes are translated by
                    // ToastUtils.getVivoMsg.
                    if (code.equals("0")) {
                        ResultBean mResultBean = new ResultBean(H0000, "vivo开卡成功", "");
                        mResult.onSuccess(gson.toJson(mResultBean));
                    } else {
                        ResultBean mResultBean = new ResultBean(code, ToastUtils.getVivoMsg(code), "");
                        mResult.onError(gson.toJson(mResultBean));
                    }
                } catch (Exception e) {
                    ResultBean mResultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(mResultBean));
                }
            }
        });
        mCardHelp.start();
    }

    /**
     * @descrip 开卡 小米开卡
     */
    private void openXiaomiCard(String appOrderId, Result mResult) {
        // Issues the Xiaomi card, passing the order number as businessId, the same key the delete
        // and top-up calls use.
        mCardHelp = new CardServiceHelp(new InputInter() {

            @Override
            public String Method() {
                String result = "";
                try {
                    Map<String, Object> map = new HashMap<>();
                    map.put("cardType", Config.xiaomi_cardType);
                    map.put("spId", Config.xiaomi_spId);
                    map.put("businessId", appOrderId);
                    LogUtils.e("开卡传参==", gson.toJson(map));
                    //传递的参数：map
                    result = mIMiTransitOpenService.issueCard(map);

                } catch (Exception e) {
                }
                return result;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String tag, String data) {
                try {
                    LogUtils.e("开卡返回", data + "---");
                    JSONObject js = StringUtils.toJsonObject(data);
                    String code = StringUtils.optString(js, "resultCode");
                    // A non-"0" code is mapped through ToastUtils.getVivoMsg, the same lookup the
                    // vivo paths use.
                    if (code.equals("0")) {
                        ResultBean mResultBean = new ResultBean(H0000, "小米开卡成功", "");
                        mResult.onSuccess(gson.toJson(mResultBean));
                    } else {
                        ResultBean mResultBean = new ResultBean(code, ToastUtils.getVivoMsg(code), "");
                        mResult.onError(gson.toJson(mResultBean));
                    }
                } catch (Exception e) {
                    ResultBean mResultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(mResultBean));
                }
            }
        });
        mCardHelp.start();
    }

    /**
     * @descrip 获取小米卡信息
     */
    private void getXiaomiCardinfo(Result mResult) {
        // Queries the Xiaomi card and reshapes the reply into a MobileCardBean that is serialized
        // into the ResultBean's third field.
        mCardHelp = new CardServiceHelp(new InputInter() {

            @Override
            public String Method() {
                String result = "";
                Map<String, Object> map = new HashMap<>();
                map.put("cardType", Config.xiaomi_cardType);
                map.put("spId", Config.xiaomi_spId);
                // The numeric dataType is passed through unchanged to the service.
                map.put("dataType", 15);
                try {
                    result = mIMiTransitOpenService.queryCardInfo(map);
                } catch (Exception e) {
                }
                return result;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String tag, String data) {
                try {
                    LogUtils.e("查询卡信息", data + "---");

                    // An empty reply, which includes a swallowed exception or an unbound proxy, is
                    // reported as H0003.
                    if (StringUtils.isEmpty(data)) {
                        ResultBean mResultBean = new ResultBean(H0003, "查卡信息数据不存在", "");
                        mResult.onError(new Gson().toJson(mResultBean));
                        return;
                    }
                    JSONObject js = StringUtils.toJsonObject(data);
                    String code = StringUtils.optString(js, "resultCode");
                    // Three outcomes: "0" with a card number gives card data, "2003" gives H0005
                    // through onSuccess, and any other code gives onError with the vendor code.
                    if (code.equals("0")) {
                        JSONObject jsonObjData = StringUtils.toJsonObject(StringUtils.optString(js, "data"));
                        MobileCardBean mMobileCardBean = new MobileCardBean();
                        String cardNo = StringUtils.optString(jsonObjData, "cardNo");
                        // A success reply without cardNo is treated as "no such card" and goes
                        // through onError, unlike the "2003" case.
                        if (StringUtils.isEmpty(cardNo)) {
                            ResultBean mResultBean = new ResultBean(H0005, StringUtils.optString(js, "resultMsg"), "");
                            mResult.onError(gson.toJson(mResultBean));
                        } else {
                            mMobileCardBean.cardNo = cardNo;
                            // Only this path and the OPPO paths pass balance through
                            // StringUtils.moneyFormat; the vivo and Huawei queries keep the raw
                            // string.
                            mMobileCardBean.balance = StringUtils.moneyFormat(StringUtils.optString(jsonObjData, "balance"));
                            // The Xiaomi reply uses the keys validityDate and tradeRecords, where
                            // the other vendors use validateDate and transRecords.
                            mMobileCardBean.cardValidity = StringUtils.optString(jsonObjData, "validityDate");
                            mMobileCardBean.transRecords = StringUtils.optString(jsonObjData, "tradeRecords");
                            ResultBean mResultBean = new ResultBean(H0000, "查询卡信息成功", gson.toJson(mMobileCardBean));
                            mResult.onSuccess(gson.toJson(mResultBean));
                        }
                    } else if (code.equals("2003")) {
                        ResultBean mResultBean = new ResultBean(H0005, StringUtils.optString(js, "resultMsg"), "");
                        mResult.onSuccess(gson.toJson(mResultBean));
                    } else {
                        ResultBean mResultBean = new ResultBean(code, StringUtils.optString(js, "resultMsg"), "");
                        mResult.onError(gson.toJson(mResultBean));
                    }
                } catch (Exception e) {
                    ResultBean mResultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(mResultBean));
                }
            }
        });
        mCardHelp.start();

    }

    /**
     * @descrip 获取vivo卡信息
     */
    private void getVivoCardinfo(Result mResult) {
        // Queries the vivo card for the configured issuer; the second argument is passed through
        // as given.
        mCardHelp = new CardServiceHelp(new InputInter() {

            @Override
            public String Method() {
                String result = "";
                try {
                    result = mIMyService.getCardInfo(Config.vivo.issuerID, 11);
                } catch (Exception e) {
                }
                return result;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String tag, String data) {
                try {
                    LogUtils.e("查询卡信息", data + "---");

                    if (StringUtils.isEmpty(data)) {
                        ResultBean mResultBean = new ResultBean(H0003, "查卡信息数据不存在", "");
                        mResult.onError(new Gson().toJson(mResultBean));
                        return;
                    }
                    JSONObject js = StringUtils.toJsonObject(data);
                    String code = StringUtils.optString(js, "resultCode");
                    // Same branching as the Xiaomi query, with "1201" as the code that maps to
                    // H0005 through onSuccess.
                    if (code.equals("0")) {
                        JSONObject jsonObjData = StringUtils.toJsonObject(StringUtils.optString(js, "data"));
                        MobileCardBean mMobileCardBean = new MobileCardBean();
                        String cardNo = StringUtils.optString(jsonObjData, "cardNo");
                        if (StringUtils.isEmpty(cardNo)) {
                            ResultBean mResultBean = new ResultBean(H0005, StringUtils.optString(js, "resultMsg"), "");
                            mResult.onError(gson.toJson(mResultBean));
                        } else {
                            mMobileCardBean.cardNo = cardNo;
                            // Balance is copied as the service returned it, without moneyFormat.
                            mMobileCardBean.balance = StringUtils.optString(jsonObjData, "balance");
                            mMobileCardBean.cardValidity = StringUtils.optString(jsonObjData, "validateDate");
                            mMobileCardBean.transRecords = StringUtils.optString(jsonObjData, "transRecords");
                            ResultBean mResultBean = new ResultBean(H0000, "查询卡信息成功", gson.toJson(mMobileCardBean));
                            mResult.onSuccess(gson.toJson(mResultBean));
                        }
                    } else if (code.equals("1201")) {
                        ResultBean mResultBean = new ResultBean(H0005, StringUtils.optString(js, "resultMsg"), "");
                        mResult.onSuccess(gson.toJson(mResultBean));
                    } else {
                        ResultBean mResultBean = new ResultBean(code, StringUtils.optString(js, "resultMsg"), "");
                        mResult.onError(gson.toJson(mResultBean));
                    }
                } catch (Exception e) {
                    ResultBean mResultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(mResultBean));
                }
            }
        });
        mCardHelp.start();

    }

    /**
     * @descrip 小米充值
     */
    private void xiaomiRechare(Map<String, Object> data, Result mResult) {
        // Tops up the Xiaomi card against a server order number the caller has already obtained in
        // data.orderNo.
        mCardHelp = new CardServiceHelp(new InputInter() {

            @Override
            public String Method() {
                String result = "";
                try {
                    Map<String, Object> map = new HashMap<>();
                    map.put("cardType", Config.xiaomi_cardType);
                    map.put("spId", Config.xiaomi_spId);
                    // A missing "orderNo" throws inside the try, which is swallowed, so the
                    // callback receives an empty result.
                    map.put("businessId", data.get("orderNo").toString());
                    LogUtils.e("充值接口传参==", gson.toJson(map));
                    result = mIMiTransitOpenService.recharge(map);
                } catch (Exception e) {
                }
                return result;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String tag, String data) {
                try {
                    LogUtils.e("充值接口", data + "---");
                    JSONObject js = StringUtils.toJsonObject(data);
                    String code = StringUtils.optString(js, "resultCode");
                    String msg = StringUtils.optString(js, "resultMsg");
                    // Success is the string "0"; otherwise the vendor code and resultMsg are
                    // passed through unchanged.
                    if (code.equals("0")) {
                        ResultBean mResultBean = new ResultBean(H0000, "卡片充值成功", "");
                        mResult.onSuccess(gson.toJson(mResultBean));
                    } else {
                        ResultBean mResultBean = new ResultBean(code, msg, "");
                        mResult.onError(gson.toJson(mResultBean));
                    }
                } catch (Exception e) {
                    ResultBean mResultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(mResultBean));
                }
            }
        });
        mCardHelp.start();


    }

    /**
     * @descrip vivo充值
     */
    private void vivoRechare(Map<String, Object> data, Result mResult) {
        // Tops up the vivo card; the map carries issuerID, spID and the caller's orderNo.
        mCardHelp = new CardServiceHelp(new InputInter() {

            @Override
            public String Method() {
                String result = "";
                try {

                    Map<String, Object> map = new HashMap<>();
                    map.put("issuerID", Config.vivo.issuerID);
                    map.put("spID", Config.vivo.spID);
                    map.put("orderNo", data.get("orderNo").toString());
                    LogUtils.e("充值接口传参==", gson.toJson(map));
                    result = mIMyService.topup(map);
                } catch (Exception e) {
                }
                return result;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String tag, String data) {
                try {
                    LogUtils.e("充值接口", data + "---");
                    JSONObject js = StringUtils.toJsonObject(data);
                    String code = StringUtils.optString(js, "resultCode");
                    String msg = StringUtils.optString(js, "resultMsg");
                    if (code.equals("0")) {
                        ResultBean mResultBean = new ResultBean(H0000, "卡片充值成功", "");
                        mResult.onSuccess(gson.toJson(mResultBean));
                    } else {
                        ResultBean mResultBean = new ResultBean(code, msg, "");
                        mResult.onError(gson.toJson(mResultBean));
                    }
                } catch (Exception e) {
                    ResultBean mResultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(mResultBean));
                }
            }
        });
        mCardHelp.start();
    }

    /**
     * @descrip 删卡vivo
     */
    private void deleteVivoCard(Map<String, Object> data, Result mResult) {
        // Deletes the vivo card through deleteApp with an RSA-signed request built from the CPLC
        // and a fresh timestamp.
        mCardHelp = new CardServiceHelp(new InputInter() {

            @Override
            public String Method() {
                String result = "";
                try {
                    Map<String, Object> map = new HashMap<>();
                    //调用删卡接口
                    map.put("issuerID", Config.vivo.issuerID);
                    // The map takes its issuer and SP ids from Config.vivo, while the signed text
                    // below is built from Config.issueid and Config.walletId.
                    map.put("spID", Config.vivo.spID);
                    // 说明 ：timestamp获取一个当前时间值，例如System.currentTimeMillis()返回的长整形时间戳。
                    String timestamp = String.valueOf(System.currentTimeMillis());

                    //待签名字符串顺序按照字母表升序排序
                    String sourceStr = "cplc=" + data.get("cplc") + "&issuerID=" + Config.issueid + "&spID=" + Config.walletId + "&timestamp=" + timestamp;
                    LogUtils.e("删卡待签名字符串", sourceStr);
                    // The text to sign has the form "cplc=C&issuerID=I&spID=S&timestamp=T"; it is
                    // signed with RsaUtils.sign and PRIVATE_KEY, not the OPPO key and sign2.
                    String sign = "";
                    // Below API 26 no signature is made and signData stays empty.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        sign = RsaUtils.sign(RsaUtils.PRIVATE_KEY, sourceStr);
                    }
                    LogUtils.e("test", "sign ---" + sign);
                    //参数处理
                    map.put("signData", sign);
                    // The same timestamp value is sent as the one embedded in the signed text.
                    map.put("timestamp", timestamp);
                    //传递的参数：map
                    result = mIMyService.deleteApp(map);
                    LogUtils.e("vivo删卡", result);
                } catch (Exception e) {
                    // A thrown call is only logged and Method() returns whatever result held,
                    // usually the empty string.
                    LogUtils.e("vivo删卡", "异常");
                }
                return result;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String tag, String data) {
                LogUtils.e("vivo删卡", data);
                try {
                    JSONObject js = StringUtils.toJsonObject(data);
                    String code = StringUtils.optString(js, "resultCode");
                    // String comparison: only "0" counts as deleted.
                    if (code.equals("0")) {
                        ResultBean mResultBean = new ResultBean(H0000, "删卡成功", "");
                        mResult.onSuccess(gson.toJson(mResultBean));
                    } else {
                        String msg = StringUtils.optString(js, "resultMsg");
                        ResultBean mResultBean = new ResultBean(code, msg, "");
                        mResult.onError(gson.toJson(mResultBean));
                    }
                } catch (Exception e) {
                    ResultBean mResultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(mResultBean));
                }
            }
        });
        mCardHelp.start();
    }

    /**
     * @descrip 绑定OPPO服务
     */
    private void bindOppoService(Result mResult) {
        // 实例化Intent对象
        Intent intent = new Intent("com.nearme.wallet.sdk.nfc.action.TRANSIT_OPEN_SERVICE");
        // The target package is chosen at run time by ServiceHelp from the Context rather than
        // fixed as in the other bindings.
        intent.setPackage(ServiceHelp.getPackageName(mContext));

        ServiceConnection mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogUtils.e("绑定OPPO服务", "成功");
                // Every OPPO phone operation reads mISmartcardOpenService.
                mISmartcardOpenService = ISmartcardOpenService.Stub.asInterface(service);
                ResultBean mResultBean = new ResultBean(H0000, "初始化oppo服务成功", "");
                mResult.onSuccess(gson.toJson(mResultBean));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtils.e("绑定OPPO服务", "失败");
                mISmartcardOpenService = null;
                ResultBean mResultBean = new ResultBean(H0002, "初始化oppo服务失败", "");
                mResult.onError(gson.toJson(mResultBean));
            }
        };
        //通过bindService关联服务端
        Boolean mBoolean = mContext.bindService(intent, mServiceConnection,
                Context.BIND_AUTO_CREATE);
        // Failure is reported with H0002 and nothing is retried.
        if (mBoolean == false) {
            ResultBean mResultBean = new ResultBean(H0002, "初始化oppo服务失败", "");
            mResult.onError(gson.toJson(mResultBean));
        }

    }

    /**
     * @descrip 获取OPPOcplc
     */
    private void getOppoCplc(Result mResult) {
        // Reads the CPLC from the OPPO phone service; the reply shape matches the other vendors.
        mCardHelp = new CardServiceHelp(new InputInter() {

            @Override
            public String Method() {
                String mResultString = "";
                try {
                    mResultString = mISmartcardOpenService.queryCplc();
                } catch (Exception e) {
                }
                return mResultString;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String tag, String data) {
                try {
                    JSONObject js = StringUtils.toJsonObject(data);
                    String code = StringUtils.optString(js, "resultCode");
                    String msg = StringUtils.optString(js, "resultMsg");
                    if (code.equals("0")) {
                        JSONObject jsonObjData = StringUtils.toJsonObject(StringUtils.optString(js, "data"));
                        //获取cplc
                        String cplc = StringUtils.optString(jsonObjData, "cplc");
                        ResultBean mResultBean = new ResultBean(H0000, "获取cplc成功", cplc);
                        mResult.onSuccess(gson.toJson(mResultBean));
                    } else {
                        ResultBean mResultBean = new ResultBean(code, msg, "");
                        mResult.onError(gson.toJson(mResultBean));
                    }
                } catch (Exception e) {
                    ResultBean mResultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(mResultBean));
                }
            }
        });
        mCardHelp.start();

    }

    /**
     * @descrip 获取OPPO卡信息
     */
    private void getOppoCardinfo(Result mResult) {
        // Queries the OPPO phone card for the configured OPPO issuer.
        mCardHelp = new CardServiceHelp(new InputInter() {

            @Override
            public String Method() {
                String result = "";
                try {
                    result = mISmartcardOpenService.queryTrafficCardInfo(Config.oppoIssueid, 15);
                } catch (Exception e) {
                }
                return result;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String tag, String data) {
                try {
                    LogUtils.e("查询oppo卡信息", data + "---");
                    if (StringUtils.isEmpty(data)) {
                        ResultBean mResultBean = new ResultBean(H0003, "查卡信息数据不存在", "");
                        mResult.onError(new Gson().toJson(mResultBean));
                        return;
                    }
                    JSONObject js = StringUtils.toJsonObject(data);
                    String code = StringUtils.optString(js, "resultCode");
                    // Switches on the code string: "0" gives card data, "10201" and "10299" give
                    // H0005 "请开卡" through onSuccess, and anything else gets an OPPO message.
                    switch (code) {
                        case "0":
                            JSONObject jsonObjData = StringUtils.toJsonObject(StringUtils.optString(js, "data"));
                            String cardNo = StringUtils.optString(jsonObjData, "cardNo");
                            if (StringUtils.isEmpty(cardNo)) {
                                ResultBean mResultBean = new ResultBean(H0005, StringUtils.optString(js, "resultMsg"), "");
                                mResult.onError(gson.toJson(mResultBean));
                            } else {
                                MobileCardBean mMobileCardBean = new MobileCardBean();
                                mMobileCardBean.cardNo = cardNo;
                                mMobileCardBean.balance = StringUtils.moneyFormat(StringUtils.optString(jsonObjData, "balance"));
                                // Balance goes through moneyFormat, while the date and records
                                // keys are copied as given.
                                mMobileCardBean.cardValidity = StringUtils.optString(jsonObjData, "validateDate");
                                mMobileCardBean.transRecords = StringUtils.optString(jsonObjData, "transRecords");
                                ResultBean mResultBean = new ResultBean(H0000, "查询卡信息成功", gson.toJson(mMobileCardBean));
                                mResult.onSuccess(gson.toJson(mResultBean));
                            }
                            break;
                        case "10201":
                        case "10299":
                            ResultBean mResultBean = new ResultBean(H0005, "请开卡", "");
                            mResult.onSuccess(gson.toJson(mResultBean));
                            break;
                        default:
                            // Integer.parseInt needs a numeric code; a non-numeric one throws and
                            // is caught below as H0004.
                            ResultBean mResultBean3 = new ResultBean(code, ToastUtils.getOPPOMsgText(Integer.parseInt(code)), "");
                            mResult.onError(gson.toJson(mResultBean3));
                            break;
                    }

                } catch (Exception e) {
                    ResultBean mResultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(mResultBean));
                }
            }
        });
        mCardHelp.start();
    }

    /**
     * @descrip 检查OPPO开卡条件
     */
    private void openOppoCradCheck(Map<String, Object> mapData, Result mResult) {
        // Two-stage check on the OPPO phone: issue conditions first and, only if they pass, the
        // server's issuing status.
        mCardHelp = new CardServiceHelp(new InputInter() {

            @Override
            public String Method() {
                String result = "";
                try {
                    //参数放在map中
                    Map<String, Object> map = new HashMap<>();
                    map.put("issuerID", Config.oppoIssueid);
                    // The same map, including serviceID, is sent to both checks.
                    map.put("serviceID", "issueCardService");
                    String resultString = mISmartcardOpenService.checkIssueConditions(map);
                    LogUtils.e("检查开卡条件返回参数-----", resultString);
                    JSONObject js = StringUtils.toJsonObject(resultString);
                    // optInt yields 0 for a missing or non-numeric resultCode, so such a reply
                    // counts as passing.
                    int code = js.optInt("resultCode");
                    if (code == 0) {

                        //查询服务器发卡状态
                        result = mISmartcardOpenService.checkServiceStatus(map);
                        // The status reply replaces the conditions reply, so the callback judges
                        // the later check.
                        LogUtils.e("检查开卡接口状态返回参数-----", result);
                    } else {
                        // On failure the conditions reply itself is forwarded, so the callback
                        // reports its code.
                        result = resultString;
                    }

                } catch (RemoteException e) {
                    // Only RemoteException is caught here; it is reported as H0004 from the
                    // worker, and the empty result still reaches the callback.
                    ResultBean mResultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(mResultBean));
                }
                return result;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String tag, String data) {
                try {
                    JSONObject js = StringUtils.toJsonObject(data);
                    // Code 0 proceeds; any other integer is mapped through
                    // ToastUtils.getOPPOMsgText.
                    int code = js.optInt("resultCode");
                    if (code == 0) {
                        // A supplied order number skips the server order and opens directly;
                        // otherwise a new "OPPO" order is applied for.
                        String cardno = (String) mapData.get("cardno");
                        if (StringUtils.isEmpty(cardno)) {
                            //没有订单号时先申请订单再开卡
                            getOrderApply("OPPO", mapData, mResult);
                        } else {
                            openOppoCrad(cardno, mResult);
                        }

                    } else {
                        ResultBean mResultBean = new ResultBean(String.valueOf(code), ToastUtils.getOPPOMsgText(code), "");
                        mResult.onError(gson.toJson(mResultBean));
                    }


                } catch (Exception e) {
                    ResultBean mResultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(mResultBean));
                }
            }
        });
        mCardHelp.start();
    }

    /**
     * @descrip OPPO开卡
     */
    private void openOppoCrad(String appOrderId, Result mResult) {
        // Opens the OPPO phone card in two remote calls sharing one map: preIssueCard, then
        // issueCard.
        mCardHelp = new CardServiceHelp(new InputInter() {

            @Override
            public String Method() {
                String result = "";
                try {
                    //参数放在map中
                    Map<String, Object> map = new HashMap<>();
                    map.put("issuerID", Config.oppoIssueid);
                    map.put("spID", Config.oppoSpid);
                    map.put("orderNo", appOrderId);
                    // The operation value is passed through as "1", as it is for the OPPO top-up.
                    map.put("operation", "1");
                    LogUtils.e("开卡传参-----", gson.toJson(map));

                    //调用预开卡接口
                    String result2preIssueCard = mISmartcardOpenService.preIssueCard(map);
                    // The pre-issue reply is only logged and checked; it never reaches the caller
                    // directly.
                    LogUtils.e("预开卡返回参数-----", result2preIssueCard);
                    JSONObject js = StringUtils.toJsonObject(result2preIssueCard);
                    int code = js.optInt("resultCode");
                    // issueCard runs only after a pre-issue code of 0; any other code leaves
                    // result empty for the callback.
                    if (code == 0) {
                        //调用开卡接口
                        result = mISmartcardOpenService.issueCard(map);
                        LogUtils.e("开卡返回参数-----", result);
                    }
                } catch (RemoteException e) {
                    ResultBean mResultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(mResultBean));
                }
                return result;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String tag, String data) {
                try {
                    JSONObject js = StringUtils.toJsonObject(data);
                    // Code 0 gives H0000; other codes carry the OPPO text from ToastUtils.
                    int code = js.optInt("resultCode");
                    if (code == 0) {
                        ResultBean mResultBean = new ResultBean(H0000, "oppo开卡成功", "");
                        mResult.onSuccess(gson.toJson(mResultBean));
                    } else {
                        ResultBean mResultBean = new ResultBean(String.valueOf(code), ToastUtils.getOPPOMsgText(code), "");
                        mResult.onError(gson.toJson(mResultBean));
                    }

                } catch (Exception e) {
                    ResultBean mResultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(mResultBean));
                }
            }
        });
        mCardHelp.start();
    }

    /**
     * @descrip OPPO充值
     */
    private void oppoRechare(Map<String, Object> data, Result mResult) {
        // Tops up the OPPO phone card; the caller supplies the server order number as
        // data.orderNo.
        mCardHelp = new CardServiceHelp(new InputInter() {

            @Override
            public String Method() {
                String result = "";
                try {

                    Map<String, Object> map = new HashMap<>();
                    map.put("issuerID", Config.oppoIssueid);
                    map.put("spID", Config.oppoSpid);
                    map.put("orderNo", data.get("orderNo").toString());
                    // Sends operation "1" as the card open does.
                    map.put("operation", "1");
                    LogUtils.e("oppo充值接口传参==", gson.toJson(map));
                    result = mISmartcardOpenService.recharge(map);
                } catch (Exception e) {
                }
                return result;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String tag, String data) {
                try {
                    LogUtils.e("oppo充值接口", data + "---");
                    JSONObject js = StringUtils.toJsonObject(data);
                    String code = StringUtils.optString(js, "resultCode");
                    String msg = StringUtils.optString(js, "resultMsg");
                    if (code.equals("0")) {
                        ResultBean mResultBean = new ResultBean(H0000, "卡片充值成功", "");
                        mResult.onSuccess(gson.toJson(mResultBean));
                    } else {
                        ResultBean mResultBean = new ResultBean(code, msg, "");
                        mResult.onError(gson.toJson(mResultBean));
                    }
                } catch (Exception e) {
                    ResultBean mResultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(mResultBean));
                }
            }
        });
        mCardHelp.start();
    }

    /**
     * @descrip 删卡OPPO
     */
    private void deleteOppoCard(Map<String, Object> data, Result mResult) {
        // Deletes the OPPO phone card; it shares the OPPO key, the sign2 routine and the map
        // layout with the wearable delete.
        mCardHelp = new CardServiceHelp(new InputInter() {

            @Override
            public String Method() {
                String result = "";
                try {
                    Map<String, Object> map = new HashMap<>();
                    //调用删卡接口
                    map.put("issuerID", Config.oppoIssueid);
                    map.put("spID", Config.oppoSpid);
                    // 说明 ：timestamp获取一个当前时间值，例如System.currentTimeMillis()返回的长整形时间戳。
                    String timestamp = String.valueOf(System.currentTimeMillis());

                    //待签名字符串顺序按照字母表升序排序
                    String sourceStr = "cplc=" + data.get("cplc") + "&issuerID=" + Config.oppoIssueid + "&spID=" + Config.oppoSpid + "&timestamp=" + timestamp;
                    LogUtils.e("删卡待签名字符串", sourceStr);
                    // The text to sign has the form "cplc=C&issuerID=I&spID=S&timestamp=T" and is
                    // signed with OPPO_PRIVATE_KEY through sign2.
                    String sign = "";
                    // Below API 26 the request goes out with an empty signData.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        sign = RsaUtils.sign2(RsaUtils.OPPO_PRIVATE_KEY, sourceStr);
                    }
                    LogUtils.e("oppo删卡", "sign ---" + sign);
                    //参数处理
                    map.put("signData", sign);
                    map.put("timestamp", timestamp);
                    LogUtils.e("oppo删卡传参", gson.toJson(map));
                    //传递的参数：map
                    result = mISmartcardOpenService.deleteCard(map);
                    LogUtils.e("oppo删卡返回", result + "--");
                } catch (Exception e) {
                }
                return result;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String tag, String data) {
                try {
                    JSONObject js = StringUtils.toJsonObject(data);
                    String code = StringUtils.optString(js, "resultCode");
                    // String comparison on resultCode; anything but "0" forwards the vendor code
                    // and resultMsg.
                    if (code.equals("0")) {
                        ResultBean mResultBean = new ResultBean(H0000, "删卡成功", "");
                        mResult.onSuccess(gson.toJson(mResultBean));
                    } else {
                        String msg = StringUtils.optString(js, "resultMsg");
                        ResultBean mResultBean = new ResultBean(code, msg, "");
                        mResult.onError(gson.toJson(mResultBean));
                    }
                } catch (Exception e) {
                    ResultBean mResultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(mResultBean));
                }
            }
        });
        mCardHelp.start();
    }


    /**
     * @descrip 绑定huawei服务
     */
    private void bindHuaweiService(Result mResult) {
        // 实例化Intent对象
        Intent intent = new Intent("com.huawei.nfc.action.TRANSIT_OPEN_SERVICE");
        // 设置服务所在包名
        intent.setPackage("com.huawei.wallet");

        // The phone binding targets the Huawei wallet package; its proxy goes into the shared
        // webTransitOpenService field.
        ServiceConnection mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogUtils.e("绑定华为服务", "成功");
                webTransitOpenService = IHwTransitOpenService.Stub.asInterface(service);
                ResultBean mResultBean = new ResultBean(H0000, "初始化华为服务成功", "");
                mResult.onSuccess(gson.toJson(mResultBean));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtils.e("绑定华为服务", "失败");
                mISmartcardOpenService = null;
                ResultBean mResultBean = new ResultBean(H0002, "初始化oppo服务失败", "");
                mResult.onError(gson.toJson(mResultBean));
            }
        };
        //通过bindService关联服务端
        try {
            // Unlike the vivo, Xiaomi and OPPO phone bindings, a thrown bind is caught here and
            // reported as H0002.
            Boolean mBoolean = mContext.bindService(intent, mServiceConnection,
                    Context.BIND_AUTO_CREATE);
            if (mBoolean == false) {
                ResultBean mResultBean = new ResultBean(H0002, "初始化oppo服务失败", "");
                mResult.onError(gson.toJson(mResultBean));
            }
        } catch (Exception e) {
            ResultBean mResultBean = new ResultBean(H0002, "初始化oppo服务失败", "");
            mResult.onError(gson.toJson(mResultBean));

        }


    }


    /**
     * @descrip 获取华为运动健康/儿童手表卡信息
     */
    private void getHwMotionWatchCardinfo(Result mResult) {
        // Query shared by both Huawei wearable types; it asks the shared Huawei proxy for the
        // configured issuer.
        mCardHelp = new CardServiceHelp(new InputInter() {

            @Override
            public String Method() {
                String result = "";
                try {
                    // The numeric argument differs from the phone query's 15 and is passed through
                    // unchanged.
                    result = webTransitOpenService.queryTrafficCardInfo(Config.issueid, 31);

                } catch (Exception e) {
                }
                return result;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String tag, String data) {
                try {
                    LogUtils.e("查询华为运动健康卡信息", data + "---");

                    if (StringUtils.isEmpty(data)) {
                        ResultBean mResultBean = new ResultBean(H0003, "查卡信息数据不存在", "");
                        mResult.onError(new Gson().toJson(mResultBean));
                        return;
                    }
                    JSONObject js = StringUtils.toJsonObject(data);
                    int code = js.optInt("resultCode");
                    // The code is read with optInt, so a missing code is 0 and takes the success
                    // branch.
                    switch (code) {
                        case 0:
                            JSONObject jsonObjData = StringUtils.toJsonObject(StringUtils.optString(js, "data"));

                            String cardNo = StringUtils.optString(jsonObjData, "cardNo");
                            if (StringUtils.isEmpty(cardNo)) {
                                ResultBean mResultBean = new ResultBean(H0005, StringUtils.optString(js, "resultMsg"), "");
                                mResult.onError(gson.toJson(mResultBean));
                            } else {
                                MobileCardBean mMobileCardBean = new MobileCardBean();
                                mMobileCardBean.cardNo = cardNo;
                                mMobileCardBean.balance = StringUtils.optString(jsonObjData, "balance");
                                // The date is reformatted by DateUtils between the "yyyy/MM/dd"
                                // and "yyyyMMdd" patterns; balance is kept raw.
                                mMobileCardBean.cardValidity = DateUtils.formatConversion(StringUtils.optString(jsonObjData, "validateDate"),  "yyyy/MM/dd","yyyyMMdd");
                                mMobileCardBean.transRecords = StringUtils.optString(jsonObjData, "transRecords");
                                // Only the Huawei queries copy isDefault into the bean.
                                mMobileCardBean.isDefault = StringUtils.optString(jsonObjData, "isDefault");
                                ResultBean mResultBean = new ResultBean(H0000, "查询卡信息成功", gson.toJson(mMobileCardBean));
                                mResult.onSuccess(gson.toJson(mResultBean));
                            }
                            break;
                        // Only 10201 maps to H0005 here; 10299 falls to default as an error,
                        // unlike the phone query.
                        case 10201:
                            ResultBean mResultBean = new ResultBean(H0005, "请开卡", "");
                            mResult.onSuccess(gson.toJson(mResultBean));
                            break;
                        default:
                            // Unknown codes go out with an empty message, since there is no Huawei
                            // message lookup.
                            ResultBean mResultBean3 = new ResultBean(String.valueOf(code), "", "");
                            mResult.onError(gson.toJson(mResultBean3));
                            break;
                    }

                } catch (Exception e) {
                    ResultBean mResultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(mResultBean));
                }
            }
        });
        mCardHelp.start();

    }


    /**
     * @descrip 获取华为卡信息
     */
    private void getHuaweiCardinfo(Result mResult) {
        // Phone-side Huawei query; the reply handling matches the wearable query except that 10299
        // is also treated as "no card".
        mCardHelp = new CardServiceHelp(new InputInter() {

            @Override
            public String Method() {
                String result = "";
                try {
                    result = webTransitOpenService.queryTrafficCardInfo(Config.issueid, 15);

                } catch (Exception e) {
                }
                return result;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String tag, String data) {
                try {
                    LogUtils.e("查询华为卡信息", data + "---");

                    if (StringUtils.isEmpty(data)) {
                        ResultBean mResultBean = new ResultBean(H0003, "查卡信息数据不存在", "");
                        mResult.onError(new Gson().toJson(mResultBean));
                        return;
                    }
                    JSONObject js = StringUtils.toJsonObject(data);
                    int code = js.optInt("resultCode");
                    switch (code) {
                        case 0:
                            JSONObject jsonObjData = StringUtils.toJsonObject(StringUtils.optString(js, "data"));

                            String cardNo = StringUtils.optString(jsonObjData, "cardNo");
                            if (StringUtils.isEmpty(cardNo)) {
                                ResultBean mResultBean = new ResultBean(H0005, StringUtils.optString(js, "resultMsg"), "");
                                mResult.onError(gson.toJson(mResultBean));
                            } else {
                                MobileCardBean mMobileCardBean = new MobileCardBean();
                                mMobileCardBean.cardNo = cardNo;
                                mMobileCardBean.balance = StringUtils.optString(jsonObjData, "balance");
                                mMobileCardBean.cardValidity = DateUtils.formatConversion(StringUtils.optString(jsonObjData, "validateDate"),  "yyyy/MM/dd","yyyyMMdd");
                                mMobileCardBean.transRecords = StringUtils.optString(jsonObjData, "transRecords");
                                mMobileCardBean.isDefault = StringUtils.optString(jsonObjData, "isDefault");
                                ResultBean mResultBean = new ResultBean(H0000, "查询卡信息成功", gson.toJson(mMobileCardBean));
                                mResult.onSuccess(gson.toJson(mResultBean));
                            }
                            break;
                        case 10201:
                        case 10299:
                            ResultBean mResultBean = new ResultBean(H0005, "请开卡", "");
                            mResult.onSuccess(gson.toJson(mResultBean));
                            break;
                        default:
                            ResultBean mResultBean3 = new ResultBean(String.valueOf(code), "", "");
                            mResult.onError(gson.toJson(mResultBean3));
                            break;
                    }


                } catch (Exception e) {
                    ResultBean mResultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(mResultBean));
                }
            }
        });
        mCardHelp.start();

    }

    /**
     * @descrip 获取华为cplc
     */
    private void getHuaweiCplc(Result mResult) {
        // Reads the CPLC from whichever Huawei app the shared proxy is bound to.
        mCardHelp = new CardServiceHelp(new InputInter() {

            @Override
            public String Method() {
                String mResultString = "";
                try {
                    mResultString = webTransitOpenService.queryCplc();
                    LogUtils.e("获取Cplc-----", mResultString + "--");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return mResultString;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String tag, String data) {
                // An empty reply, including one left by a thrown call, is reported as H0004.
                if (StringUtils.isEmpty(data)) {
                    ResultBean mResultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(mResultBean));
                    return;
                }
                JSONObject js = StringUtils.toJsonObject(data);
                // optInt gives 0 for a missing code, so a reply without resultCode is read as
                // success and the CPLC comes from data.cplc.
                int code = js.optInt("resultCode");
                if (code == 0) {
                    JSONObject jsonObjData = StringUtils.toJsonObject(StringUtils.optString(js, "data"));
                    //获取cplc
                    String cplc = StringUtils.optString(jsonObjData, "cplc");
                    ResultBean mResultBean = new ResultBean(H0000, "获取cplc成功", cplc);
                    mResult.onSuccess(gson.toJson(mResultBean));
                } else {
                    ResultBean mResultBean = new ResultBean(String.valueOf(code), "", "");
                    mResult.onError(gson.toJson(mResultBean));
                }
            }
        });
        mCardHelp.start();

    }

    /**
     * @descrip 华为充值
     */
    private void huaweiRechare(Map<String, Object> data, Result mResult) {
        // Tops up the Huawei card; the SP id comes from Config.SPid, not the wallet id used for
        // deletion.
        mCardHelp = new CardServiceHelp(new InputInter() {

            @Override
            public String Method() {
                String result = "";
                try {
                    Map<String, Object> map = new HashMap<>();
                    map.put("issuerID", Config.issueid);
                    map.put("orderNo", data.get("orderNo").toString());
                    map.put("spID", Config.SPid);
                    LogUtils.e("华为卡片充值传参", gson.toJson(map));
                    result = webTransitOpenService.recharge(map);
                    LogUtils.e("华为卡片充值返回参数-----", result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return result;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String tag, String data) {
                try {
                    LogUtils.e("oppo充值接口", data + "---");
                    JSONObject js = StringUtils.toJsonObject(data);
                    // Any nonzero code is reported with the fixed message "卡片充值失败".
                    int code = js.optInt("resultCode");
                    if (code == 0) {
                        ResultBean mResultBean = new ResultBean(H0000, "卡片充值成功", "");
                        mResult.onSuccess(gson.toJson(mResultBean));
                    } else {
                        ResultBean mResultBean = new ResultBean(String.valueOf(code), "卡片充值失败", "");
                        mResult.onError(gson.toJson(mResultBean));
                    }
                } catch (Exception e) {
                    ResultBean mResultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(mResultBean));
                }
            }
        });
        mCardHelp.start();
    }

    /**
     * @descrip 删卡华为
     */
    private void deleteHuaweiCard(Map<String, Object> data, Result mResult) {
        // Deletes the Huawei card with an RSA-signed request: the map gets issuerID, spID and
        // timestamp, and the CPLC goes only into the signed text.
        mCardHelp = new CardServiceHelp(new InputInter() {

            @Override
            public String Method() {
                String result = "";
                try {
                    String signData;
                    Map<String, Object> map = new HashMap<>();
                    //调用删卡接口
                    map.put("issuerID", Config.issueid);
                    // The wallet id stands in as the SP id here and in the signed text, so both
                    // sides of the signature agree.
                    map.put("spID", Config.walletId);
                    // 说明 ：timestamp获取一个当前时间值，例如System.currentTimeMillis()返回的长整形时间戳。
                    String timestamp = String.valueOf(System.currentTimeMillis());
                    // Put into the map before signing so the request and the signed text carry the
                    // same value.
                    map.put("timestamp", timestamp);

                    //待签名字符串顺序按照字母表升序排序
                    signData = "cplc=" + data.get("cplc") + "&issuerID=" + Config.issueid + "&spID=" + Config.walletId + "&timestamp=" + timestamp;
                    LogUtils.e("删卡待签名字符串", signData);
                    // Signing errors are caught on their own, so the delete still goes out with an
                    // empty signData.
                    String sign = "";
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            sign = RsaUtils.sign(RsaUtils.PRIVATE_KEY, signData);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LogUtils.e("test", "sign ---" + sign);
                    // Only the signature is added after signing; the map must not change
                    // afterwards, or it would no longer match the signed text.
                    map.put("signData", sign);
                    LogUtils.e("删除卡片传参", gson.toJson(map));
                    LogUtils.e("test", "sign +++" + map.get("signData"));
                    result = webTransitOpenService.deleteCard(map);
                    LogUtils.e("删除卡片返回参数-----", result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return result;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String tag, String data) {
                try {
                    JSONObject js = StringUtils.toJsonObject(data);
                    int code = js.optInt("resultCode");
                    // Success is code 0; other codes are reported as "华为删卡失败" with the numeric
                    // code.
                    if (code == 0) {
                        ResultBean mResultBean = new ResultBean(H0000, "删卡成功", "");
                        mResult.onSuccess(gson.toJson(mResultBean));
                    } else {
                        ResultBean mResultBean = new ResultBean(String.valueOf(code), "华为删卡失败", "");
                        mResult.onError(gson.toJson(mResultBean));
                    }
                } catch (Exception e) {
                    ResultBean mResultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(mResultBean));
                }
            }
        });
        mCardHelp.start();
    }


    /**
     * @descrip 检查华为开卡条件
     */
    private void openHuaweiCardCheck(Map<String, Object> mapData, Result mResult) {
        // Checks Huawei issue conditions; when the first reply's code is 0 or 1406, a second
        // checkIssueConditions reply replaces it.
        mCardHelp = new CardServiceHelp(new InputInter() {

            @Override
            public String Method() {
                String result = "";
                try {
                    //参数放在map中
                    Map<String, Object> map = new HashMap<>();
                    map.put("issuerID", Config.issueid);
                    LogUtils.e("开卡--检查开卡传参", gson.toJson(map));

                    //传递的参数：map
                    String result2check = webTransitOpenService.checkIssueConditions(map);
                    LogUtils.e("开卡--检查开卡返回", result2check);
                    JSONObject js = StringUtils.toJsonObject(result2check);
                    int code = js.optInt("resultCode");
                    result = result2check;
                    // For example, a first reply with 1406 leads to a second query, and the
                    // callback then judges only that second reply's code.
                    if (code == 0 || code == 1406) {
                        result = webTransitOpenService.checkIssueConditions(map);
                    }


                } catch (Exception e) {
                }
                return result;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String tag, String data) {
                try {
                    JSONObject js = StringUtils.toJsonObject(data);
                    int code = js.optInt("resultCode");
                    // Only code 0 continues: an existing order number opens directly, otherwise an
                    // order is applied for under the literal type "HUAWEI".
                    if (code == 0) {
                        String cardno = (String) mapData.get("cardno");
                        if (StringUtils.isEmpty(cardno)) {
                            //没有订单号时先申请订单再开卡
                            getOrderApply("HUAWEI", mapData, mResult);
                        } else {
                            openHuaweiCrad(cardno, mResult);
                        }

                    } else {
                        // Other codes are reported with the fixed text "不支持开卡条件".
                        ResultBean mResultBean = new ResultBean(String.valueOf(code), "不支持开卡条件", "");
                        mResult.onError(gson.toJson(mResultBean));
                    }


                } catch (Exception e) {
                    ResultBean mResultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(mResultBean));
                }
            }
        });
        mCardHelp.start();
    }

    /**
     * @descrip 华为开卡
     */
    private void openHuaweiCrad(String appOrderId, Result mResult) {
        // Opens the Huawei card: preIssueCard is called and only logged, then issueCard runs
        // whatever the pre-issue result was.
        mCardHelp = new CardServiceHelp(new InputInter() {

            @Override
            public String Method() {
                String result = "";
                try {
                    //参数放在map中
                    Map<String, Object> map = new HashMap<>();
                    map.put("issuerID", Config.issueid);
                    map.put("spID", Config.SPid);
                    map.put("orderNo", appOrderId);
                    // Both calls share this map, so the order number, issuer, SP id and operation
                    // "1" are identical for pre-issue and issue.
                    map.put("operation", "1");
                    LogUtils.e("开卡--预开卡传参", gson.toJson(map));

                    //调用预开卡接口
                    LogUtils.e("开卡--预开卡返回参数-----", webTransitOpenService.preIssueCard(map));

                    //调用开卡接口
                    result = webTransitOpenService.issueCard(map);
                    LogUtils.e("开卡--开卡接口返回参数-----", result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return result;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String tag, String data) {
                // There is no try here, so the callback depends on StringUtils.toJsonObject coping
                // with an empty reply; codes other than 0 get the OPPO message table.
                JSONObject js = StringUtils.toJsonObject(data);
                int code = js.optInt("resultCode");
                if (code == 0) {
                    ResultBean mResultBean = new ResultBean(H0000, "华为开卡成功", "");
                    mResult.onSuccess(gson.toJson(mResultBean));
                } else {
                    ResultBean mResultBean = new ResultBean(String.valueOf(code), ToastUtils.getOPPOMsgText(code), "");
                    mResult.onError(gson.toJson(mResultBean));
                }
            }
        });
        mCardHelp.start();
    }

    /**
     * @descrip 华为儿童手表Service
     */
    private void bindHwChildrenService(Result mResult) {
        //华为手表
        LogUtils.e("绑定华为服务", "开始");

        // 实例化Intent对象
        Intent intent = new Intent("com.huawei.nfc.action.wear.TRANSIT_OPEN_SERVICE");
        // 设置服务所在包名
        intent.setPackage("com.huawei.wear.guard");

        // Binds the children's-watch app under the wear action; its proxy shares the Huawei field
        // with the phone binding.
        ServiceConnection mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogUtils.e("绑定华为服务", "成功");
                webTransitOpenService = IHwTransitOpenService.Stub.asInterface(service);
                ResultBean mResultBean = new ResultBean(H0000, "初始化华为服务成功", "");
                mResult.onSuccess(gson.toJson(mResultBean));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtils.e("绑定华为服务", "失败");
                mISmartcardOpenService = null;
                ResultBean mResultBean = new ResultBean(H0002, "初始化oppo服务失败", "");
                mResult.onError(gson.toJson(mResultBean));
            }
        };
        //通过bindService关联服务端
        try {
            Boolean mBoolean = mContext.bindService(intent, mServiceConnection,
                    Context.BIND_AUTO_CREATE);
            // Failure is reported with H0002, and the Huawei field keeps whatever an earlier
            // binding put there.
            if (mBoolean == false) {
                ResultBean mResultBean = new ResultBean(H0002, "初始化oppo服务失败", "");
                mResult.onError(gson.toJson(mResultBean));
            }
        } catch (Exception e) {
            ResultBean mResultBean = new ResultBean(H0002, "初始化oppo服务失败", "");
            mResult.onError(gson.toJson(mResultBean));

        }


    }

    /**
     * @descrip 绑定华为motion服务
     */
    private void bindHwMotionService(Result mResult) {
        // 实例化Intent对象
        Intent intent = new Intent("com.huawei.nfc.action.wear.TRANSIT_OPEN_SERVICE");
        // 设置服务所在包名
        intent.setPackage("com.huawei.health");

        // Binds the health app with the same wear action as the children's-watch binding, only the
        // package differs.
        ServiceConnection mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                webTransitOpenService = IHwTransitOpenService.Stub.asInterface(service);
                ResultBean mResultBean = new ResultBean(H0000, "初始化华为服务成功", "");
                mResult.onSuccess(gson.toJson(mResultBean));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mISmartcardOpenService = null;
                ResultBean mResultBean = new ResultBean(H0002, "初始化oppo服务失败", "");
                mResult.onError(gson.toJson(mResultBean));
            }
        };
        //通过bindService关联服务端
        try {
            // Bind errors and a false return both become H0002.
            Boolean mBoolean = mContext.bindService(intent, mServiceConnection,
                    Context.BIND_AUTO_CREATE);
            if (mBoolean == false) {
                ResultBean mResultBean = new ResultBean(H0002, "初始化oppo服务失败", "");
                mResult.onError(gson.toJson(mResultBean));
            }
        } catch (Exception e) {
            ResultBean mResultBean = new ResultBean(H0002, "初始化oppo服务失败", "");
            mResult.onError(gson.toJson(mResultBean));

        }
    }


    /**
     * @descrip 绑定OPPO穿戴服务
     * 1、依赖包名：“com.heytap.health”
     * 2、获取服务的接口：“ISmartcardOperateService”
     * 3、获取服务的action：“com.heytap.health.wallet.sdk.nfc.action.TRANSIT_OPEN_SERVICE”
     */
    private void bindOppoWatchService(Result mResult) {
        // 实例化Intent对象
        Intent intent = new Intent("com.heytap.health.wallet.sdk.nfc.action.TRANSIT_OPEN_SERVICE");
        // 设置服务所在包名
        intent.setPackage("com.heytap.health");

        // Binds the OPPO wearable service, whose separate proxy type serves every "OppoWatch"
        // operation.
        ServiceConnection mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogUtils.e("绑定OPPO穿戴服务成功", "onServiceConnected");
                // The success message names Huawei, but the ResultBean carries H0000, which is
                // what callers check.
                mISmartcardOperateService = ISmartcardOperateService.Stub.asInterface(service);
                ResultBean mResultBean = new ResultBean(H0000, "初始化华为服务成功", "");
                mResult.onSuccess(gson.toJson(mResultBean));

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtils.e("绑定OPPO穿戴服务", "onServiceDisconnected");
                mISmartcardOperateService = null;
                ResultBean mResultBean = new ResultBean(H0002, "初始化oppo服务失败", "");
                mResult.onError(gson.toJson(mResultBean));
            }
        };
        //通过bindService关联服务端
        try {
            // Failure or a thrown bind is reported as H0002.
            Boolean mBoolean = mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            if (mBoolean == false) {
                ResultBean mResultBean = new ResultBean(H0002, "初始化oppo服务失败", "");
                mResult.onError(gson.toJson(mResultBean));
            }
        } catch (Exception e) {
            ResultBean mResultBean = new ResultBean(H0002, "初始化oppo服务失败", "");
            mResult.onError(gson.toJson(mResultBean));

        }
    }

    /**
     * @descrip 检查OPPO穿戴开卡条件
     */
    private void openOppoWatchCardCheck(Map<String, Object> mapData, Result mResult) {
        // OPPO wearable check, in the reverse order of the phone check: service status first and
        // then issue conditions.
        mCardHelp = new CardServiceHelp(new InputInter() {

            @Override
            public String Method() {
                String result = "";
                try {
                    //参数放在map中
                    Map<String, Object> map = new HashMap<>();
                    map.put("issuerID", Config.oppoIssueid);
                    map.put("serviceID", "issueCardService");
                    String resultStatus = mISmartcardOperateService.checkServiceStatus(map);
                    LogUtils.e("检查oppo服务状态-----", "");
                    JSONObject js2 = StringUtils.toJsonObject(resultStatus);
                    int code2 = js2.optInt("resultCode");
                    // A nonzero status reply is returned as is, so the callback reports that code.
                    if (code2 != 0) {
                        return resultStatus;
                    }
                    // The conditions call gets a fresh map without serviceID.
                    Map<String, Object> map2 = new HashMap<>();
                    map2.put("issuerID", Config.oppoIssueid);
                    result = mISmartcardOperateService.checkIssueConditions(map2);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return result;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String tag, String data) {
                try {
                    LogUtils.e("检查OPPO穿戴设备开卡条件", data + "---");
                    JSONObject js = StringUtils.toJsonObject(data);
                    int code = js.optInt("resultCode");
                    // Code 0 continues to open the card with a supplied order number or applies
                    // for an "OppoWatch" order; other codes give "不支持开卡条件".
                    if (code == 0) {
                        String cardno = (String) mapData.get("cardno");
                        if (StringUtils.isEmpty(cardno)) {
                            //没有订单号时先申请订单再开卡
                            getOrderApply("OppoWatch", mapData, mResult);
                        } else {
                            openOppoWatchCard(cardno, mResult);
                        }

                    } else {
                        ResultBean mResultBean = new ResultBean(String.valueOf(code), "不支持开卡条件", "");
                        mResult.onError(gson.toJson(mResultBean));
                    }

                } catch (Exception e) {
                    ResultBean mResultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(mResultBean));
                }
            }
        });
        mCardHelp.start();
    }

    /**
     * @descrip OPPO穿戴设备开卡
     */
    private void openOppoWatchCard(String appOrderId, Result mResult) {
        // Opens the wearable card: issueCard is called once and, if its code is 0, called again
        // with the same map, and the second reply is what the callback judges.
        mCardHelp = new CardServiceHelp(new InputInter() {

            @Override
            public String Method() {
                String result = "";
                try {
                    //参数放在map中
                    Map<String, Object> map = new HashMap<>();
                    map.put("issuerID", Config.oppoIssueid);
                    map.put("orderNo", appOrderId);
                    map.put("spID", Config.oppoSpid);
                    map.put("operation", "1");
                    //调用开卡接口
                    String result2preIssueCard = mISmartcardOperateService.issueCard(map);
                    JSONObject js = StringUtils.toJsonObject(result2preIssueCard);
                    int code = js.optInt("resultCode");
                    // A nonzero first reply is returned straight to the callback, so no second
                    // call is made.
                    if (code == 0) {
                        LogUtils.e("开卡--预开卡返回参数-----", result2preIssueCard);
                    } else {
                        return result2preIssueCard;
                    }
                    result = mISmartcardOperateService.issueCard(map);
                    LogUtils.e("开卡--开卡接口返回参数-----", result);

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return result;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String tag, String data) {
                JSONObject js = StringUtils.toJsonObject(data);
                int code = js.optInt("resultCode");
                if (code == 0) {
                    ResultBean mResultBean = new ResultBean(H0000, "OPPO穿戴设备开卡成功", "");
                    mResult.onSuccess(gson.toJson(mResultBean));
                } else {
                    ResultBean mResultBean = new ResultBean(String.valueOf(code), ToastUtils.getOPPOMsgText(code), "");
                    mResult.onError(gson.toJson(mResultBean));
                }
            }
        });
        mCardHelp.start();
    }

    /**
     * @descrip 获取OppoWatchcplc
     */
    private void getOppoWatchCplc(Result mResult) {
        // Reads the CPLC from the wearable proxy; like the Huawei version, an empty reply gives
        // H0004.
        mCardHelp = new CardServiceHelp(new InputInter() {

            @Override
            public String Method() {
                String mResultString = "";
                try {
                    mResultString = mISmartcardOperateService.queryCplc();
                    LogUtils.e("获取Cplc-----", mResultString + "--");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return mResultString;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String tag, String data) {
                if (StringUtils.isEmpty(data)) {
                    ResultBean mResultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(mResultBean));
                    return;
                }
                JSONObject js = StringUtils.toJsonObject(data);
                // optInt makes a missing code 0, so such a reply is read as success and the CPLC
                // is taken from data.cplc.
                int code = js.optInt("resultCode");
                if (code == 0) {
                    JSONObject jsonObjData = StringUtils.toJsonObject(StringUtils.optString(js, "data"));
                    //获取cplc
                    String cplc = StringUtils.optString(jsonObjData, "cplc");
                    ResultBean mResultBean = new ResultBean(H0000, "获取cplc成功", cplc);
                    mResult.onSuccess(gson.toJson(mResultBean));
                } else {
                    ResultBean mResultBean = new ResultBean(String.valueOf(code), "", "");
                    mResult.onError(gson.toJson(mResultBean));
                }
            }
        });
        mCardHelp.start();

    }

    /**
     * @descrip 获取Oppo穿戴卡信息
     */
    private void getOppoWatchCardinfo(Result mResult) {
        // Queries the wearable card for the OPPO issuer and shapes the reply like the phone query.
        mCardHelp = new CardServiceHelp(new InputInter() {

            @Override
            public String Method() {
                String result = "";
                try {
                    result = mISmartcardOperateService.queryTrafficCardInfo(Config.oppoIssueid, 15);

                } catch (Exception e) {
                }
                return result;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String tag, String data) {
                try {
                    LogUtils.e("查询oppo卡信息", data + "---");
                    if (StringUtils.isEmpty(data)) {
                        ResultBean mResultBean = new ResultBean(H0003, "查卡信息数据不存在", "");
                        mResult.onError(new Gson().toJson(mResultBean));
                        return;
                    }
                    JSONObject js = StringUtils.toJsonObject(data);
                    String code = StringUtils.optString(js, "resultCode");
                    switch (code) {
                        // "10299" and "10201" both mean no card and arrive through onSuccess as
                        // H0005.
                        case "10299": case "10201": {
                            ResultBean mResultBean = new ResultBean(H0005, "请开卡", "");
                            mResult.onSuccess(gson.toJson(mResultBean));
                            break;
                        }
                        case "0": {
                            JSONObject jsonObjData = StringUtils.toJsonObject(StringUtils.optString(js, "data"));

                            String cardNo = StringUtils.optString(jsonObjData, "cardNo");
                            if (StringUtils.isEmpty(cardNo)) {
                                ResultBean mResultBean = new ResultBean(H0005, StringUtils.optString(js, "resultMsg"), "");
                                mResult.onError(gson.toJson(mResultBean));
                            } else {
                                MobileCardBean mMobileCardBean = new MobileCardBean();
                                mMobileCardBean.cardNo = cardNo;
                                // Balance goes through moneyFormat as on the OPPO phone.
                                mMobileCardBean.balance = StringUtils.moneyFormat(StringUtils.optString(jsonObjData, "balance"));
                                mMobileCardBean.cardValidity = StringUtils.optString(jsonObjData, "validateDate");
                                mMobileCardBean.transRecords = StringUtils.optString(jsonObjData, "transRecords");
                                ResultBean mResultBean = new ResultBean(H0000, "查询卡信息成功", gson.toJson(mMobileCardBean));
                                mResult.onSuccess(gson.toJson(mResultBean));
                            }
                            break;
                        }
                        default: {
                            // A non-numeric code makes parseInt throw, which is caught and
                            // reported as H0004.
                            ResultBean mResultBean3 = new ResultBean(code, ToastUtils.getOPPOMsgText(Integer.parseInt(code)), "");
                            mResult.onError(gson.toJson(mResultBean3));
                            break;
                        }
                    }
                } catch (Exception e) {
                    ResultBean mResultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(mResultBean));
                }
            }
        });
        mCardHelp.start();

    }

    /**
     * @descrip Oppo穿戴设备充值
     */
    private void OppoWatchRechare(Map<String, Object> data, Result mResult) {
        // Wearable top-up; the map holds only issuerID and orderNo, without spID or operation.
        mCardHelp = new CardServiceHelp(new InputInter() {

            @Override
            public String Method() {
                String result = "";
                try {

                    Map<String, Object> map = new HashMap<>();
                    map.put("issuerID", Config.oppoIssueid);
                    map.put("orderNo", data.get("orderNo").toString());
                    result = mISmartcardOperateService.recharge(map);
                } catch (Exception e) {
                }
                return result;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String tag, String data) {
                try {
                    LogUtils.e("oppo充值接口", data + "---");
                    JSONObject js = StringUtils.toJsonObject(data);
                    String code = StringUtils.optString(js, "resultCode");
                    String msg = StringUtils.optString(js, "resultMsg");
                    // Only the string "0" counts as topped up; otherwise the vendor code and
                    // resultMsg are forwarded.
                    if (code.equals("0")) {
                        ResultBean mResultBean = new ResultBean(H0000, "卡片充值成功", "");
                        mResult.onSuccess(gson.toJson(mResultBean));
                    } else {
                        ResultBean mResultBean = new ResultBean(code, msg, "");
                        mResult.onError(gson.toJson(mResultBean));
                    }
                } catch (Exception e) {
                    ResultBean mResultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(mResultBean));
                }
            }
        });
        mCardHelp.start();
    }

    /**
     * @descrip 申请订单
     */
    private void getOrderApply(String type, Map<String, Object> mapData, Result mResult) {

        // Applies for an open-card order (orderType "0") with the server and, on respCode "0000",
        // opens the card through the vendor method chosen by type.
        Map<String, Object> data = new HashMap<>();
        //拼装业务内容
        Map<String, Object> orderdata = new HashMap<>();
        orderdata.put("currentStep", "BOF");
        // The Xiaomi type uses its own wallet id; every other type uses Config.walletId.
        if (type.equals("Xiaomi"))
            orderdata.put("walletId", Config.walletId_xiaomi);
        else
            orderdata.put("walletId", Config.walletId);
        // A missing "imei", "cplc" or "userId" throws NullPointerException here, inside the check
        // callback, where it is caught as H0004.
        orderdata.put("imei", mapData.get("imei").toString());
        // Captured by the HTTP callback so the vendor open call uses exactly the order number sent
        // to the server.
        final String appOrderId = StringUtils.getRandomString(0, 32);
        orderdata.put("orderNo", appOrderId);
        orderdata.put("cplc", mapData.get("cplc").toString());
        orderdata.put("orderType", "0");
        orderdata.put("userId", mapData.get("userId").toString());
        orderdata.put("channelType", "00");
        orderdata.put("packageName", "com.aldatra.weex.yktApp");

        // Non-Xiaomi orders report the device's Build.MODEL; the Xiaomi path sends a fixed model
        // literal.
        if ("Xiaomi".equals(type))
            orderdata.put("deviceModel", "raphael");
        else
            orderdata.put("deviceModel", Build.MODEL);
        orderdata.put("persoPayMoney", "0");
        orderdata.put("persoDestMoney ", "0");

        String timestamp = String.valueOf(System.currentTimeMillis());

        String paramData = new Gson().toJson(orderdata);
        // Signed the same way as the delete order: MD5 over orderdata JSON followed by timestamp,
        // merchantCode and Md5Key with no separators.
        String sort = paramData + timestamp + Config.merchantCode + Config.Md5Key;
        String sign = MD5SignUtil.md5(sort);
        data.put("merchantCode", Config.merchantCode);
        // Gson serializes the same unchanged HashMap again, so the sent data matches the signed
        // JSON.
        data.put("data", new Gson().toJson(orderdata));
        data.put("timestamp", timestamp);
        data.put("sign", sign);
        LogUtils.e("申请订单传参", new Gson().toJson(data));
        HttpUtils.postSign(HttpUtils.mUrl2, data, new HttpUtils.Result() {
            @Override
            public void onSuccess(String msg) {
                LogUtils.e("获取开卡订单号", msg);
                try {
                    JSONObject jsonObj = StringUtils.toJsonObject(msg);
                    JSONObject data = StringUtils.toJsonObject(StringUtils.optString(jsonObj, "data"));
                    String code = StringUtils.optString(data, "respCode");
                    if (code.equals("0000")) {
                        // Only these five type strings lead on; any other value gives no callback.
                        // The checks pass fixed literals, so the Huawei wearable type arrives here
                        // as "HUAWEI".
                        switch (type) {

                            case "OppoWatch":
                                openOppoWatchCard(appOrderId, mResult);
                                break;
                            case "HUAWEI"://华为
                                openHuaweiCrad(appOrderId, mResult);
                                break;
                            case "OPPO":
                                openOppoCrad(appOrderId, mResult);
                                break;
                            case "vivo":
                                openVivoCard(appOrderId, mResult);
                                break;
                            case "Xiaomi":
                                openXiaomiCard(appOrderId, mResult);
                                break;

                        }
                    } else {
                        // A server refusal keeps the server's respCode as the ResultBean code.
                        ResultBean mResultBean = new ResultBean(code, "开卡下单失败", "");
                        mResult.onError(gson.toJson(mResultBean));
                    }
                } catch (Exception e) {
                    ResultBean mResultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(mResultBean));
                }
            }

            @Override
            public void onError(String msg) {
                LogUtils.e("获取开卡订单号", "失败" + msg);
                // Transport failures surface as H0004 carrying the HTTP layer's message.
                ResultBean mResultBean = new ResultBean(H0004, msg, "");
                mResult.onError(gson.toJson(mResultBean));
            }
        });
    }

    /**
     * Callback for every public operation; both methods receive ResultBean JSON with code, message
     * and data.
     */
    public interface Result {
        /**
         * Gets H0000 results, and also H0005 "no card" answers from the card-info queries.
         */
        void onSuccess(String data);

        /**
         * Gets H000x codes or raw vendor codes; a binding's Result can get this after an earlier
         * success when the service disconnects.
         */
        void onError(String msg);
    }


}
