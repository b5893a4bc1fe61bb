/*
 * Connects the app to the transit-card services of three phone wallets (HUAWEI, OPPO and vivo)
 * through bound Android services, and exposes operations to bind, open a card, read card info,
 * read the CPLC, recharge and delete. Each public method switches on the mobileType string and
 * hands off to a private method for that vendor. bindService must have connected for a vendor
 * before its other operations run, because the connection callback is the only place that stores
 * that vendor's remote interface field. Each vendor operation wraps its remote call in a
 * CardServiceHelp task, parses the JSON reply, and reports a ResultBean serialized by Gson through
 * Result. Opening a card runs a condition check first, then either issues directly with the
 * caller's cardno or first requests an order number from the backend in getOrderApply.
 */
package com.aldatra.weex.yktApp.nfc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.huawei.nfc.sdk.service.IHwTransitOpenService;
import com.aldatra.weex.yktApp.Utils.CardServiceHelp;
import com.aldatra.weex.yktApp.Utils.Config;
import com.aldatra.weex.yktApp.Utils.DateUtils;
import com.aldatra.weex.yktApp.Utils.HttpUtils;
import com.aldatra.weex.yktApp.Utils.InputInter;
import com.aldatra.weex.yktApp.Utils.LogUtils;
import com.aldatra.weex.yktApp.Utils.MD5SignUtil;
import com.aldatra.weex.yktApp.Utils.RsaUtils;
import com.aldatra.weex.yktApp.Utils.ServiceHelp;
import com.aldatra.weex.yktApp.Utils.StringUtils;
import com.aldatra.weex.yktApp.Utils.ToastUtils;
import com.aldatra.weex.yktApp.bean.MobileCardBean;
import com.aldatra.weex.yktApp.bean.ResultBean;
import com.nearme.wallet.sdk.nfc.service.ISmartcardOpenService;
import com.vivo.buscard.IRemoteNormalBusCardTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MobileTrafficCardUtils {
    /**
     * Used to bind the wallet services and, for OPPO, to resolve the wallet package name at
     * runtime; it is kept for the whole life of this object.
     */
    public Context mContext;
    /**
     * Assigned in the vivo onServiceConnected and set to null in its onServiceDisconnected; every
     * vivo operation calls through this field.
     */
    private IRemoteNormalBusCardTask mIMyService;
    /**
     * Assigned when the OPPO wallet service connects; every OPPO operation calls through this
     * field.
     */
    private ISmartcardOpenService mISmartcardOpenService;
    /**
     * Assigned when the HUAWEI wallet service connects; every HUAWEI operation calls through this
     * field.
     */
    private IHwTransitOpenService webTransitOpenService;
    /**
     * Holds only the most recent task. Every operation replaces it before calling start(), and a
     * chained step (a check followed by an open) replaces it again from inside the previous task's
     * callback.
     */
    private CardServiceHelp mCardHelp = null;
    /**
     * One Gson instance serializes both the request maps that are logged and each ResultBean.
     * Callers therefore always receive JSON text, never a bean object.
     */
    private Gson gson = new Gson();

    //错误编码统一管理
    public static final String H0000 = "H0000";//成功
    /**
     * The code field of a ResultBean holds either one of these H codes or a raw result code copied
     * from the vendor service. Callers must be ready to handle both kinds.
     */
    public static final String H0001 = "H0001";//手机类型暂时不支持
    public static final String H0002 = "H0002";//初始化服务失败
    public static final String H0003 = "H0003";//获取的数据为空或者不存在（可以根据每个方法根据情况使用）
    public static final String H0004 = "H0004";//数据格式异常
    /**
     * Some card-info branches send H0005 through onSuccess and others through onError, so callers
     * should check the code and not only which callback fired.
     */
    public static final String H0005 = "H0005";//请开卡

    /**
     * Binds nothing at this point; bindService must be called for the phone's vendor before any
     * other operation.
     */
    public MobileTrafficCardUtils(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 初始化服务类型
     */
    public void bindService(String mobileType, Result result) {
        // Matching is case-sensitive: "HUAWEI" and "OPPO" are upper case and "vivo" is lower case.
        // For example, "Huawei" or "VIVO" falls through to the default branch and gets H0001.
        LogUtils.log("初始化sdk手机类型", mobileType);
        // Rejects an empty type with H0001 before it reaches the switch. The other public methods
        // have no such check.
        if (StringUtils.isEmpty(mobileType)) {
            ResultBean resultBean = new ResultBean(H0001, "手机类型暂时不支持", "");
            result.onError(gson.toJson(resultBean));
            return;
        }
        // A successful bind is reported later, from onServiceConnected, not when this method
        // returns. A failure is reported either at once (the bind request was refused) or later on
        // a disconnect, so result can fire more than once while a connection lasts.
        switch (mobileType) {
            case "HUAWEI":
                bindHuaweiService(result);
                break;
            case "OPPO":
                bindOppoService(result);
                break;
            case "vivo":
                bindVivoService(result);
                break;
            default:
                ResultBean resultBean = new ResultBean(H0001, "手机类型暂时不支持", "");
                result.onError(gson.toJson(resultBean));
                break;
        }
    }

    /**
     * 开卡
     */
    public void openCard(Map<String, Object> mData, String mobileType, Result result) {
        // mobileType must not be null, because a switch on a null String throws
        // NullPointerException. The mData keys read later are cardno (optional), and imei, cplc
        // and userId when an order must be requested first.
        switch (mobileType) {
            case "HUAWEI":
                openHuaweiCardCheck(mData, result);
                break;
            case "OPPO":
                openOppoCradCheck(mData, result);
                break;
            case "vivo":
                openVivoCardCheck(mData, result);
                break;
            default:
                ResultBean resultBean = new ResultBean(H0001, "手机类型暂时不支持", "");
                result.onError(gson.toJson(resultBean));
                break;
        }
    }

    /**
     * 获取卡信息
     */
    public void getCardInfo(String mobileType, Result result) {
        // This switch has no default branch, so an unrecognised type returns without ever calling
        // result and the caller gets no reply. getCplc, cardRechare and deleteCard behave the same
        // way.
        switch (mobileType) {
            case "HUAWEI":
                getHuaweiCardinfo(result);
                break;
            case "OPPO":
                getOppoCardinfo(result);
                break;
            case "vivo":
                getVivoCardinfo(result);
                break;
        }

    }

    /**
     * 获取cplc
     */
    public void getCplc(String mobileType, Result result) {
        // The CPLC arrives as the data field of a successful ResultBean; failures carry the
        // vendor's own code.
        switch (mobileType) {
            case "HUAWEI":
                getHuaweiCplc(result);
                break;
            case "OPPO":
                getOppoCplc(result);
                break;
            case "vivo":
                getVivoCplc(result);
                break;
        }
    }

    /**
     * 充值
     */
    public void cardRechare(Map<String, Object> mData, String mobileType, Result result) {
        // mData must contain orderNo, because each vendor recharge method calls toString() on it
        // while building its request.
        LogUtils.log("卡片充值", "111" + mobileType);
        switch (mobileType) {
            case "HUAWEI":
                huaweiRechare(mData, result);
                break;
            case "OPPO":
                oppoRechare(mData, result);
                break;
            case "vivo":
                vivoRechare(mData, result);
                break;
        }
    }

    /**
     * 删卡
     */
    public void deleteCard(Map<String, Object> mData, String mobileType, Result result) {
        // mData must contain cplc, which goes into the signed string each vendor's delete request
        // carries. HUAWEI and vivo sign with RsaUtils.sign and PRIVATE_KEY; OPPO signs with sign2
        // and OPPO_PRIVATE_KEY.
        switch (mobileType) {
            case "HUAWEI":
                deleteHuaweiCard(mData, result);
                break;
            case "OPPO":
                deleteOppoCard(mData, result);
                break;
            case "vivo":
                deleteVivoCard(mData, result);
                break;
        }

    }


    /***
     *
     * vivo 服务回调
     */
    //绑定vivo服务
    private void bindVivoService(final Result mResult) {
        // setPackage pins the intent to one wallet package. Android requires this kind of explicit
        // intent for bindService.
        Intent intent = new Intent("com.vivo.buscard.RemoteService");
        intent.setPackage("com.vivo.wallet");

        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // asInterface wraps the binder in a proxy. The field is assigned before onSuccess
                // fires, so a caller that starts another operation from onSuccess finds the
                // interface ready.
                mIMyService = IRemoteNormalBusCardTask.Stub.asInterface(service);
                ResultBean resultBean = new ResultBean(H0000, "初始化vivo服务成功", "");
                mResult.onSuccess(gson.toJson(resultBean));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect, a vivo operation run before rebinding fails inside its
                // Method(); most of those methods catch the exception and return an empty
                // response.
                mIMyService = null;
                ResultBean resultBean = new ResultBean(H0002, "初始化vivo服务失败", "");
                mResult.onError(gson.toJson(resultBean));
            }
        };
        // BIND_AUTO_CREATE starts the service if it is not running. A false return means the
        // system could not bind, and that is reported at once as H0002.
        if (!mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            ResultBean resultBean = new ResultBean(H0002, "初始化vivo服务失败", "");
            mResult.onError(gson.toJson(resultBean));
        }
    }

    /**
     * @方法说明 获取cplc
     */
    private void getVivoCplc(final Result mResult) {
        // Every vendor operation follows this pattern. Method() makes the synchronous remote call
        // and returns its JSON text, the callback parses that text, and start() runs the task. The
        // empty second argument is a tag that comes back as AppletIdTag and is not used here.
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String response = "";
                try {
                    // Any remote failure is swallowed here, and the empty default value is what
                    // gets returned.
                    response = mIMyService.getCplc();
                } catch (Exception e) {
                }
                return response;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String AppletIdTag, String response) {
                try {
                    JSONObject jb = StringUtils.toJsonObject(response);
                    String resultCode = StringUtils.optString(jb, "resultCode");
                    String resultMsg = StringUtils.optString(jb, "resultMsg");
                    // vivo result codes are compared as strings, and only exactly "0" counts as
                    // success.
                    if (resultCode.equals("0")) {
                        // The CPLC sits one level down, under "data", so that object is parsed
                        // again before cplc is read. For example,
                        // {"resultCode":"0","data":{"cplc":"X"}} becomes ResultBean(H0000, msg,
                        // "X").
                        JSONObject dataJb = StringUtils.toJsonObject(StringUtils.optString(jb, "data"));
                        ResultBean resultBean = new ResultBean(H0000, "获取cplc成功", StringUtils.optString(dataJb, "cplc"));
                        mResult.onSuccess(gson.toJson(resultBean));
                    } else {
                        // On failure the vendor's own code and message are passed through
                        // unchanged instead of being mapped to an H code.
                        ResultBean resultBean = new ResultBean(resultCode, resultMsg, "");
                        mResult.onError(gson.toJson(resultBean));
                    }
                } catch (Exception e) {
                    // Any exception while parsing, whatever its cause, is reported as H0004.
                    ResultBean resultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(resultBean));
                }
            }
        });

        mCardHelp.start();
    }

    /**
     * @方法说明 检查卡片状态
     */
    private void openVivoCardCheck(final Map<String, Object> mData, final Result mResult) {
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String response = "";
                try {
                    Map params = new HashMap();
                    // The condition query sends only issuerID, taken from Config.vivo. The AIDL
                    // method accepts a raw Map.
                    params.put("issuerID", Config.vivo.issuerID);
                    LogUtils.log("获取开卡条件传参==", gson.toJson(params));
                    response = mIMyService.getIssueCardConditions(params);
                } catch (Exception e) {
                    // When the condition query throws, H0004 is reported directly from Method(),
                    // and Method() still returns its empty response.
                    ResultBean resultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(resultBean));
                }
                return response;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String AppletIdTag, String response) {
                try {
                    LogUtils.log("获取开卡条件", response + "---");
                    JSONObject jb = StringUtils.toJsonObject(response);
                    String resultCode = StringUtils.optString(jb, "resultCode");
                    // resultCode "1407" is allowed through exactly like "0". Any other code is
                    // turned into message text by ToastUtils.getVivoMsg and reported with the code
                    // unchanged.
                    if (resultCode.equals("0") || resultCode.equals("1407")) {
                        // The cast requires cardno to be a String if present. Any other type
                        // throws ClassCastException, which the catch below turns into H0004.
                        String cardno = (String) mData.get("cardno");
                        //没卡申请订单
                        if (StringUtils.isEmpty(cardno)) {
                            // With no cardno, an order is created on the backend first.
                            // getOrderApply then calls openVivoCard with the order number it
                            // generated. When cardno is present, it is used directly as the order
                            // number.
                            getOrderApply("vivo", mData, mResult);
                        } else {
                            //有卡开卡
                            openVivoCard(cardno, mResult);
                        }
                    } else {
                        ResultBean resultBean = new ResultBean(resultCode, ToastUtils.getVivoMsg(resultCode), "");
                        mResult.onError(gson.toJson(resultBean));
                    }
                } catch (Exception e) {
                    ResultBean resultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(resultBean));
                }
            }
        });

        mCardHelp.start();
    }

    /**
     * @方法说明 开卡
     */
    private void openVivoCard(final String orderNo, final Result mResult) {
        // orderNo is either the caller's cardno or the number generated in getOrderApply. It is
        // sent with the vivo issuerID and spID.
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String response = "";
                try {
                    Map params = new HashMap();
                    params.put("issuerID", Config.vivo.issuerID);
                    params.put("orderNo", orderNo);
                    params.put("spID", Config.vivo.spID);
                    LogUtils.log("开卡传参==", gson.toJson(params));
                    // Exceptions from issueCard are swallowed, and the empty response is returned.
                    response = mIMyService.issueCard(params);
                } catch (Exception e) {
                }
                return response;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String AppletIdTag, String response) {
                try {
                    LogUtils.log("开卡", response + "---");
                    JSONObject jb = StringUtils.toJsonObject(response);
                    String resultCode = StringUtils.optString(jb, "resultCode");
                    // Only "0" counts as success here. A 1407 that was let through by the
                    // condition check is an error at this step.
                    if (resultCode.equals("0")) {
                        ResultBean resultBean = new ResultBean(H0000, "vivo开卡成功", "");
                        mResult.onSuccess(gson.toJson(resultBean));
                    } else {
                        // The vendor code is kept as the ResultBean code, and its message comes
                        // from the vivo mapping in ToastUtils.
                        ResultBean resultBean = new ResultBean(resultCode, ToastUtils.getVivoMsg(resultCode), "");
                        mResult.onError(gson.toJson(resultBean));
                    }
                } catch (Exception e) {
                    ResultBean resultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(resultBean));
                }
            }
        });
        mCardHelp.start();
    }

    /**
     * @方法说明 获取卡信息
     */
    private void getVivoCardinfo(final Result mResult) {
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String response = "";
                try {
                    // The integer argument is a fixed value for each vendor, passed unchanged: 11
                    // for vivo, 15 for OPPO and 23 for HUAWEI.
                    response = mIMyService.getCardInfo(Config.vivo.issuerID, 11);
                } catch (Exception e) {
                }

                return response;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String AppletIdTag, String response) {
                try {
                    LogUtils.log("查询卡信息", response + "---");
                    // An empty response, whether from a swallowed exception or an empty reply, is
                    // reported as H0003 without parsing.
                    if (StringUtils.isEmpty(response)) {
                        ResultBean resultBean = new ResultBean(H0003, "查卡信息数据不存在", "");
                        mResult.onError(new Gson().toJson(resultBean));
                    } else {
                        JSONObject jb = StringUtils.toJsonObject(response);
                        String resultCode = StringUtils.optString(jb, "resultCode");
                        // There are four outcomes. "0" with a cardNo gives H0000 with the card
                        // bean. "0" without a cardNo gives H0005 via onError. "1201" gives H0005
                        // via onSuccess. Any other code is passed through via onError.
                        switch (resultCode) {
                            case "0":
                                JSONObject dataJb = StringUtils.toJsonObject(StringUtils.optString(jb, "data"));
                                MobileCardBean mobileCardBean = new MobileCardBean();
                                String cardNo = StringUtils.optString(dataJb, "cardNo");
                                //为空表示没有开卡
                                if (!StringUtils.isEmpty(cardNo)) {
                                    mobileCardBean.cardNo = cardNo;
                                    // The balance is copied as the service returns it. Only the
                                    // OPPO branch runs it through StringUtils.moneyFormat.
                                    mobileCardBean.balance = StringUtils.optString(dataJb, "balance");
                                    mobileCardBean.cardValidity = StringUtils.optString(dataJb, "validateDate");
                                    mobileCardBean.transRecords = StringUtils.optString(dataJb, "transRecords");
                                    // The bean is serialized to JSON and then nested as the data
                                    // string of an outer JSON object, so callers must parse twice
                                    // to reach cardNo or balance.
                                    ResultBean resultBean = new ResultBean(H0000, "查询卡信息成功", gson.toJson(mobileCardBean));
                                    mResult.onSuccess(gson.toJson(resultBean));
                                } else {
                                    ResultBean resultBean = new ResultBean(H0005, StringUtils.optString(jb, "resultMsg"), "");
                                    mResult.onError(gson.toJson(resultBean));
                                }

                                break;
                            // "1201" is reported as H0005 through onSuccess, while "0" with no
                            // cardNo reports H0005 through onError.
                            case "1201":
                                ResultBean resultBean = new ResultBean(H0005, StringUtils.optString(jb, "resultMsg"), "");
                                mResult.onSuccess(gson.toJson(resultBean));
                                break;
                            default:
                                // A second variable name is needed here because resultBean,
                                // declared in the "1201" case, stays in scope for the rest of the
                                // switch block.
                                ResultBean resultBean2 = new ResultBean(resultCode, StringUtils.optString(jb, "resultMsg"), "");
                                mResult.onError(gson.toJson(resultBean2));
                                break;
                        }
                    }

                } catch (Exception e) {
                    ResultBean resultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(resultBean));
                }
            }
        });

        mCardHelp.start();
    }

    /**
     * @方法说明 vivo 充值
     */
    private void vivoRechare(final Map<String, Object> mData, final Result mResult) {
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String response = "";
                try {
                    Map params = new HashMap();
                    params.put("issuerID", Config.vivo.issuerID);
                    params.put("spID", Config.vivo.spID);
                    // If orderNo is missing, toString() throws NullPointerException. The catch
                    // swallows it, topup is never called, and an empty response is returned.
                    params.put("orderNo", mData.get("orderNo").toString());
                    LogUtils.log("充值接口传参==", gson.toJson(params));
                    response = mIMyService.topup(params);
                } catch (Exception e) {
                }
                return response;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String AppletIdTag, String response) {
                try {
                    LogUtils.log("充值接口", response + "---");
                    JSONObject jb = StringUtils.toJsonObject(response);
                    String resultCode = StringUtils.optString(jb, "resultCode");
                    String resultMsg = StringUtils.optString(jb, "resultMsg");
                    // Only "0" counts as success. On failure the vendor's own code and resultMsg
                    // reach the caller unchanged.
                    if (resultCode.equals("0")) {
                        ResultBean resultBean = new ResultBean(H0000, "卡片充值成功", "");
                        mResult.onSuccess(gson.toJson(resultBean));
                    } else {
                        ResultBean resultBean = new ResultBean(resultCode, resultMsg, "");
                        mResult.onError(gson.toJson(resultBean));
                    }
                } catch (Exception e) {
                    ResultBean resultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(resultBean));
                }
            }
        });

        mCardHelp.start();
    }

    /**
     * @方法说明 删卡
     */
    private void deleteVivoCard(final Map<String, Object> mData, final Result mResult) {
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String response = "";
                try {
                    Map params = new HashMap();
                    // params holds the Config.vivo issuer and SP ids, but the signed string below
                    // is built from Config.issueid and Config.walletId.
                    params.put("issuerID", Config.vivo.issuerID);
                    params.put("spID", Config.vivo.spID);
                    String signSource = "";
                    // One timestamp value goes both into the signed string and into params, so the
                    // signature covers exactly the value that is sent.
                    String timestamp = String.valueOf(System.currentTimeMillis());
                    // Keys are joined in alphabetical order. With cplc "C1" and timestamp "1000",
                    // the result is "cplc=C1&issuerID=<issueid>&spID=<walletId>&timestamp=1000". A
                    // missing cplc is concatenated as the text "null".
                    signSource = "cplc=" + mData.get("cplc") + "&issuerID=" + Config.issueid + "&spID=" + Config.walletId + "&timestamp=" + timestamp;
                    LogUtils.log("删卡待签名字符串", signSource);
                    String sign = "";
                    //API 26 以上才生成签名
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Below API 26 no signature is made, sign stays "", and the request goes
                        // out with an empty signData.
                        sign = RsaUtils.sign(RsaUtils.PRIVATE_KEY, signSource);
                    }
                    LogUtils.log("test", "sign ---" + sign);
                    // The request carries issuerID, spID, signData and timestamp; the cplc is
                    // present only inside the signed string, not as its own entry.
                    params.put("signData", sign);
                    params.put("timestamp", timestamp);
                    response = mIMyService.deleteApp(params);
                    LogUtils.log("vivo删卡", response);
                } catch (Exception e) {
                    // Failures are only logged, and Method() returns whatever response holds at
                    // that point.
                    LogUtils.log("vivo删卡", "异常");
                }
                return response;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String AppletIdTag, String response) {
                // The response is logged before parsing, so an empty or malformed reply shows up
                // in the log even when the catch reports H0004.
                LogUtils.log("vivo删卡", response);
                try {
                    JSONObject jb = StringUtils.toJsonObject(response);
                    String resultCode = StringUtils.optString(jb, "resultCode");
                    if (resultCode.equals("0")) {
                        ResultBean resultBean = new ResultBean(H0000, "删卡成功", "");
                        mResult.onSuccess(gson.toJson(resultBean));
                    } else {
                        String resultMsg = StringUtils.optString(jb, "resultMsg");
                        ResultBean resultBean = new ResultBean(resultCode, resultMsg, "");
                        mResult.onError(gson.toJson(resultBean));
                    }
                } catch (Exception e) {
                    ResultBean resultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(resultBean));
                }
            }
        });
        mCardHelp.start();
    }

    /**************
     * oppo 方法
     **************/
    //绑定oppo服务
    private void bindOppoService(final Result mResult) {
        // The target package is resolved at runtime by ServiceHelp from the context, not fixed
        // here as it is for the other two vendors.
        Intent intent = new Intent("com.nearme.wallet.sdk.nfc.action.TRANSIT_OPEN_SERVICE");
        intent.setPackage(ServiceHelp.getPackageName(mContext));
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogUtils.log("绑定OPPO服务", "成功");
                // The field is assigned before success is reported, so follow-up OPPO calls made
                // from onSuccess can use it.
                mISmartcardOpenService = ISmartcardOpenService.Stub.asInterface(service);
                ResultBean resultBean = new ResultBean(H0000, "初始化oppo服务成功", "");
                mResult.onSuccess(gson.toJson(resultBean));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtils.log("绑定OPPO服务", "失败");
                // OPPO operations started after this and before a new bind reach a null interface
                // inside Method().
                mISmartcardOpenService = null;
                ResultBean resultBean = new ResultBean(H0002, "初始化oppo服务失败", "");
                mResult.onError(gson.toJson(resultBean));
            }
        };
        // If the system refuses the bind, H0002 is reported at once; otherwise success arrives
        // later from onServiceConnected.
        if (!mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            ResultBean resultBean = new ResultBean(H0002, "初始化oppo服务失败", "");
            mResult.onError(gson.toJson(resultBean));
        }
    }

    /**
     * @方法说明 oppo cplc
     */
    private void getOppoCplc(final Result mResult) {
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String response = "";
                try {
                    // Any remote failure is swallowed, and the empty default value is returned.
                    response = mISmartcardOpenService.queryCplc();
                } catch (Exception e) {
                }
                return response;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String AppletIdTag, String response) {
                try {
                    JSONObject jb = StringUtils.toJsonObject(response);
                    String resultCode = StringUtils.optString(jb, "resultCode");
                    String resultMsg = StringUtils.optString(jb, "resultMsg");
                    // This uses the same string comparison and nested "data" parsing as the vivo
                    // CPLC path.
                    if (resultCode.equals("0")) {
                        JSONObject dataJb = StringUtils.toJsonObject(StringUtils.optString(jb, "data"));
                        ResultBean resultBean = new ResultBean(H0000, "获取cplc成功", StringUtils.optString(dataJb, "cplc"));
                        mResult.onSuccess(gson.toJson(resultBean));
                    } else {
                        ResultBean resultBean = new ResultBean(resultCode, resultMsg, "");
                        mResult.onError(gson.toJson(resultBean));
                    }
                } catch (Exception e) {
                    ResultBean resultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(resultBean));
                }
            }
        });

        mCardHelp.start();
    }

    /**
     * @方法说明 获取卡信息
     */
    private void getOppoCardinfo(final Result mResult) {
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String response = "";
                try {
                    // Config.oppoIssueid is the OPPO issuer id; 15 is passed unchanged.
                    response = mISmartcardOpenService.queryTrafficCardInfo(Config.oppoIssueid, 15);
                } catch (Exception e) {
                }
                return response;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String AppletIdTag, String response) {
                try {
                    LogUtils.log("查询oppo卡信息", response + "---");
                    // An empty response is reported as H0003 before any parsing is attempted.
                    if (StringUtils.isEmpty(response)) {
                        ResultBean resultBean = new ResultBean(H0003, "查卡信息数据不存在", "");
                        mResult.onError(new Gson().toJson(resultBean));
                    } else {
                        JSONObject jb = StringUtils.toJsonObject(response);
                        String resultCode = StringUtils.optString(jb, "resultCode");
                        ResultBean resultBean;
                        switch (resultCode) {
                            case "0":
                                JSONObject dataJb = StringUtils.toJsonObject(StringUtils.optString(jb, "data"));
                                String cardNo = StringUtils.optString(dataJb, "cardNo");
                                //为空表示没有开卡
                                if (!StringUtils.isEmpty(cardNo)) {
                                    MobileCardBean mobileCardBean = new MobileCardBean();
                                    mobileCardBean.cardNo = cardNo;
                                    // Only this vendor's balance is passed through
                                    // StringUtils.moneyFormat before being stored in the bean.
                                    mobileCardBean.balance = StringUtils.moneyFormat(StringUtils.optString(dataJb, "balance"));
                                    mobileCardBean.cardValidity = StringUtils.optString(dataJb, "validateDate");
                                    mobileCardBean.transRecords = StringUtils.optString(dataJb, "transRecords");
                                    resultBean = new ResultBean(H0000, "查询卡信息成功", gson.toJson(mobileCardBean));
                                    mResult.onSuccess(gson.toJson(resultBean));
                                } else {
                                    resultBean = new ResultBean(H0005, StringUtils.optString(jb, "resultMsg"), "");
                                    mResult.onError(gson.toJson(resultBean));
                                }
                                break;
                            // "10201" and "10299" are handled the same way: H0005 with a fixed
                            // message, sent through onSuccess.
                            case "10201":
                                resultBean = new ResultBean(H0005, "请开卡", "");
                                mResult.onSuccess(gson.toJson(resultBean));
                                break;
                            case "10299":
                                resultBean = new ResultBean(H0005, "请开卡", "");
                                mResult.onSuccess(gson.toJson(resultBean));
                                break;
                            default:
                                // Integer.parseInt needs a numeric code. For example, an empty or
                                // "abc" code throws NumberFormatException, which the outer catch
                                // reports as H0004.
                                resultBean = new ResultBean(resultCode, ToastUtils.getOPPOMsgText(Integer.parseInt(resultCode)), "");
                                mResult.onError(gson.toJson(resultBean));
                                break;
                        }
                    }

                } catch (Exception e) {
                    ResultBean resultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(resultBean));
                }
            }
        });

        mCardHelp.start();
    }

    /**
     * @方法说明 开卡前检查状态
     */
    private void openOppoCradCheck(final Map<String, Object> mdata, final Result mResult) {
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String response = "";
                try {
                    Map params = new HashMap();
                    params.put("issuerID", Config.oppoIssueid);
                    // serviceID is fixed to "issueCardService", and the same map is sent to both
                    // the condition check and the status check.
                    params.put("serviceID", "issueCardService");
                    String response2 = mISmartcardOpenService.checkIssueConditions(params);
                    LogUtils.log("检查开卡条件返回参数-----", response2);
                    // JSONObject.optInt returns 0 when resultCode is absent or not numeric, so
                    // such a reply passes this check.
                    int code = StringUtils.toJsonObject(response2).optInt("resultCode");
                    if (code == 0) {
                        // The service status is queried only after the conditions pass, and its
                        // reply is what Method() returns.
                        response = mISmartcardOpenService.checkServiceStatus(params);
                        LogUtils.log("检查开卡接口状态返回参数-----", response);
                    } else {
                        // A failed condition check is reported from inside Method() with the OPPO
                        // message for that code, and response stays empty.
                        ResultBean resultBean = new ResultBean(String.valueOf(code), ToastUtils.getOPPOMsgText(code), "");
                        mResult.onError(gson.toJson(resultBean));
                    }
                } catch (RemoteException e) {
                    //数据格式异常
                    ResultBean resultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(resultBean));
                }
                return response;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String AppletIdTag, String response) {
                try {
                    JSONObject jb = StringUtils.toJsonObject(response);
                    int code = jb.optInt("resultCode");
                    // Unlike vivo, OPPO treats only code 0 as allowing issuance.
                    if (code == 0) {
                        // The cast requires cardno to be a String if present. Any other type
                        // throws ClassCastException, which is caught below as H0004.
                        String cardno = (String) mdata.get("cardno");
                        //没卡申请订单
                        if (StringUtils.isEmpty(cardno)) {
                            // With no cardno, getOrderApply creates an order and then calls
                            // openOppoCrad with the generated order number.
                            getOrderApply("OPPO", mdata, mResult);
                        } else {
                            //有卡开卡
                            openOppoCrad(cardno, mResult);
                        }
                    } else {
                        ResultBean resultBean = new ResultBean(String.valueOf(code), ToastUtils.getOPPOMsgText(code), "");
                        mResult.onError(gson.toJson(resultBean));
                    }

                } catch (Exception e) {
                    ResultBean resultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(resultBean));
                }
            }
        });

        mCardHelp.start();
    }

    /**
     * @方法说明 开卡
     */
    private void openOppoCrad(final String orderNo, final Result mResult) {
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String response = "";
                try {
                    Map params = new HashMap();
                    params.put("issuerID", Config.oppoIssueid);
                    params.put("spID", Config.oppoSpid);
                    params.put("orderNo", orderNo);
                    // operation "1" goes to both preIssueCard and issueCard, because one params
                    // map is reused for both calls.
                    params.put("operation", "1");
                    LogUtils.log("开卡传参-----", gson.toJson(params));
                    // preIssueCard must return code 0 before issueCard is called. Any other code
                    // leaves response empty.
                    String response2 = mISmartcardOpenService.preIssueCard(params);
                    LogUtils.log("预开卡返回参数-----", response2);
                    int code = StringUtils.toJsonObject(response2).optInt("resultCode");
                    if (code == 0) {
                        // Only this second reply is returned; the pre-issue reply is used only for
                        // the gate above.
                        response = mISmartcardOpenService.issueCard(params);
                        LogUtils.log("开卡返回参数-----", response);
                    }

                } catch (RemoteException e) {
                    //数据格式异常
                    ResultBean resultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(resultBean));
                }
                return response;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String AppletIdTag, String response) {
                try {
                    JSONObject jb = StringUtils.toJsonObject(response);
                    // optInt accepts a numeric or numeric-string resultCode, and treats a missing
                    // one as 0.
                    int code = jb.optInt("resultCode");
                    if (code == 0) {
                        ResultBean resultBean = new ResultBean(H0000, "oppo开卡成功", "");
                        mResult.onSuccess(gson.toJson(resultBean));
                    } else {
                        // The failure code is converted back to a string and paired with the OPPO
                        // message text.
                        ResultBean resultBean = new ResultBean(String.valueOf(code), ToastUtils.getOPPOMsgText(code), "");
                        mResult.onError(gson.toJson(resultBean));
                    }
                } catch (Exception e) {
                    ResultBean resultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(resultBean));
                }
            }
        });
        mCardHelp.start();
    }

    //OPPO 充值接口
    private void oppoRechare(final Map<String, Object> mData, final Result mResult) {
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String response = "";
                try {
                    Map params = new HashMap();
                    params.put("issuerID", Config.oppoIssueid);
                    params.put("spID", Config.oppoSpid);
                    // If orderNo is missing, a NullPointerException is swallowed by the catch,
                    // recharge is never called, and Method() returns an empty response.
                    params.put("orderNo", mData.get("orderNo").toString());
                    // operation "1" is also sent by openOppoCrad; here it goes only to recharge.
                    params.put("operation", "1");
                    LogUtils.log("oppo充值接口传参==", gson.toJson(params));
                    response = mISmartcardOpenService.recharge(params);
                } catch (Exception e) {
                }
                return response;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String AppletIdTag, String response) {
                try {
                    LogUtils.log("oppo充值接口", response + "---");
                    JSONObject jb = StringUtils.toJsonObject(response);
                    String resultCode = StringUtils.optString(jb, "resultCode");
                    String resultMsg = StringUtils.optString(jb, "resultMsg");
                    // Success is exactly the string "0". The vendor's message is forwarded on
                    // failure.
                    if (resultCode.equals("0")) {
                        ResultBean resultBean = new ResultBean(H0000, "卡片充值成功", "");
                        mResult.onSuccess(gson.toJson(resultBean));
                    } else {
                        ResultBean resultBean = new ResultBean(resultCode, resultMsg, "");
                        mResult.onError(gson.toJson(resultBean));
                    }
                } catch (Exception e) {
                    ResultBean resultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(resultBean));
                }
            }
        });

        mCardHelp.start();
    }

    //删卡
    private void deleteOppoCard(final Map<String, Object> mData, final Result mResult) {
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String response = "";
                try {
                    Map params = new HashMap();
                    params.put("issuerID", Config.oppoIssueid);
                    params.put("spID", Config.oppoSpid);
                    String signSource = "";
                    String timestamp = String.valueOf(System.currentTimeMillis());
                    // Unlike vivo, the signed issuerID and spID are the same Config.oppo values
                    // placed in params. Example: cplc "C1", timestamp "1000" gives
                    // "cplc=C1&issuerID=<oppoIssueid>&spID=<oppoSpid>&timestamp=1000".
                    signSource = "cplc=" + mData.get("cplc") + "&issuerID=" + Config.oppoIssueid + "&spID=" + Config.oppoSpid + "&timestamp=" + timestamp;
                    LogUtils.log("删卡待签名字符串", signSource);
                    String sign = "";
                    //API 26 以上才生成签名
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // OPPO uses sign2 with its own key. Below API 26, sign stays "" and
                        // signData is empty.
                        sign = RsaUtils.sign2(RsaUtils.OPPO_PRIVATE_KEY, signSource);
                    }
                    LogUtils.log("oppo删卡", "sign ---" + sign);
                    params.put("signData", sign);
                    params.put("timestamp", timestamp);
                    LogUtils.log("oppo删卡传参", gson.toJson(params));
                    // An exception here is swallowed, and Method() returns whatever response holds
                    // at that point.
                    response = mISmartcardOpenService.deleteCard(params);
                    LogUtils.log("oppo删卡返回", response + "--");
                } catch (Exception e) {
                }
                return response;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String AppletIdTag, String response) {
                try {
                    JSONObject jb = StringUtils.toJsonObject(response);
                    String resultCode = StringUtils.optString(jb, "resultCode");
                    if (resultCode.equals("0")) {
                        ResultBean resultBean = new ResultBean(H0000, "删卡成功", "");
                        mResult.onSuccess(gson.toJson(resultBean));
                    } else {
                        String resultMsg = StringUtils.optString(jb, "resultMsg");
                        ResultBean resultBean = new ResultBean(resultCode, resultMsg, "");
                        mResult.onError(gson.toJson(resultBean));
                    }
                } catch (Exception e) {
                    ResultBean resultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(resultBean));
                }
            }
        });
        mCardHelp.start();
    }


    /***************
     * 华为系列方法
     ***************/
    //绑定华为服务
    private void bindHuaweiService(final Result mResult) {
        // The intent is pinned to the HUAWEI wallet package, with that wallet's transit-service
        // action.
        Intent intent = new Intent("com.huawei.nfc.action.TRANSIT_OPEN_SERVICE");
        intent.setPackage("com.huawei.wallet");
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogUtils.log("绑定华为服务", "成功");
                // Assigning this field is what enables every HUAWEI operation below.
                webTransitOpenService = IHwTransitOpenService.Stub.asInterface(service);
                ResultBean resultBean = new ResultBean(H0000, "初始化华为服务成功", "");
                mResult.onSuccess(gson.toJson(resultBean));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtils.log("绑定华为服务", "失败");
                mISmartcardOpenService = null;
                ResultBean resultBean = new ResultBean(H0002, "初始化oppo服务失败", "");
                mResult.onError(gson.toJson(resultBean));
            }
        };
        // bindService can also throw, for example SecurityException when binding is not permitted.
        // Both a thrown exception and a false return produce H0002.
        try {
            if (!mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                ResultBean resultBean = new ResultBean(H0002, "初始化oppo服务失败", "");
                mResult.onError(gson.toJson(resultBean));
            }
        } catch (Exception e) {
            ResultBean resultBean = new ResultBean(H0002, "初始化oppo服务失败", "");
            mResult.onError(gson.toJson(resultBean));
        }
    }

    //华为获取卡信息
    private void getHuaweiCardinfo(final Result mResult) {
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String response = "";
                try {
                    // Config.issueid is the HUAWEI issuer id; 23 is passed unchanged.
                    response = webTransitOpenService.queryTrafficCardInfo(Config.issueid, 23);
                } catch (Exception e) {
                }
                return response;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String AppletIdTag, String response) {
                try {
                    LogUtils.log("查询华为卡信息", response + "---");
                    // An empty response, including one left empty by a swallowed exception, is
                    // reported as H0003.
                    if (StringUtils.isEmpty(response)) {
                        ResultBean resultBean = new ResultBean(H0003, "查卡信息数据不存在", "");
                        mResult.onError(new Gson().toJson(resultBean));
                    } else {
                        JSONObject jb = StringUtils.toJsonObject(response);
                        // The code is read with optInt, so a missing resultCode counts as 0 and
                        // takes the success branch.
                        int rsultcode = jb.optInt("resultCode");
                        ResultBean resultBean;
                        switch (rsultcode) {
                            case 0:
                                JSONObject dataJb = StringUtils.toJsonObject(StringUtils.optString(jb, "data"));
                                String cardNo = StringUtils.optString(dataJb, "cardNo");
                                //为空表示没有开卡
                                if (!StringUtils.isEmpty(cardNo)) {
                                    MobileCardBean mobileCardBean = new MobileCardBean();
                                    mobileCardBean.cardNo = cardNo;
                                    mobileCardBean.balance = StringUtils.optString(dataJb, "balance");
                                    // Only this vendor converts validateDate, passing the patterns
                                    // yyyy/MM/dd and yyyyMMdd to DateUtils.formatConversion.
                                    mobileCardBean.cardValidity = DateUtils.formatConversion(StringUtils.optString(dataJb, "validateDate"), "yyyy/MM/dd", "yyyyMMdd");
                                    mobileCardBean.transRecords = StringUtils.optString(dataJb, "transRecords");
                                    // isDefault is filled only for HUAWEI; the other vendors leave
                                    // it unset in the bean.
                                    mobileCardBean.isDefault = StringUtils.optString(dataJb, "isDefault");
                                    resultBean = new ResultBean(H0000, "查询卡信息成功", gson.toJson(mobileCardBean));
                                    mResult.onSuccess(gson.toJson(resultBean));
                                } else {
                                    resultBean = new ResultBean(H0005, StringUtils.optString(jb, "resultMsg"), "");
                                    mResult.onError(gson.toJson(resultBean));
                                }
                                break;
                            // 10201 is reported as H0005 through onSuccess, the same way the OPPO
                            // branch treats it.
                            case 10201:
                                resultBean = new ResultBean(H0005, "请开卡", "");
                                mResult.onSuccess(gson.toJson(resultBean));
                                break;

                            default:
                                // Unknown codes are forwarded with an empty message, unlike OPPO,
                                // which maps them to text.
                                resultBean = new ResultBean(String.valueOf(rsultcode), "", "");
                                mResult.onError(gson.toJson(resultBean));
                                break;
                        }
                    }
                } catch (Exception e) {
                    ResultBean resultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(resultBean));
                }
            }
        });
        mCardHelp.start();
    }

    //华为获取Cplc
    private void getHuaweiCplc(final Result mResult) {
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String response = "";
                try {
                    response = webTransitOpenService.queryCplc();
                    LogUtils.log("获取Cplc-----", response + "--");
                } catch (Exception e) {
                    // A failed query is printed and the empty response is returned, which the
                    // callback below reports as H0004.
                    e.printStackTrace();
                }
                return response;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String AppletIdTag, String response) {
                // Empty input is checked first, and H0004 is reported without any parsing.
                if (StringUtils.isEmpty(response)) {
                    ResultBean resultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(resultBean));
                } else {
                    JSONObject jb = StringUtils.toJsonObject(response);
                    int rsultcode = jb.optInt("resultCode");
                    ResultBean resultBean;
                    // optInt makes a missing resultCode read as 0.
                    if (rsultcode == 0) {
                        JSONObject dataJb = StringUtils.toJsonObject(StringUtils.optString(jb, "data"));
                        // The CPLC is read from the nested "data" object and returned as the data
                        // field.
                        resultBean = new ResultBean(H0000, "获取cplc成功", StringUtils.optString(dataJb, "cplc"));
                        mResult.onSuccess(gson.toJson(resultBean));
                    } else {
                        resultBean = new ResultBean(String.valueOf(rsultcode), "", "");
                        mResult.onError(gson.toJson(resultBean));
                    }
                }
            }
        });

        mCardHelp.start();
    }

    //华为充值接口
    private void huaweiRechare(final Map<String, Object> mData, final Result mResult) {
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String response = "";
                try {
                    Map params = new HashMap();
                    // The HUAWEI recharge uses Config.issueid with Config.SPid, the same pair
                    // openHuaweiCrad sends.
                    params.put("issuerID", Config.issueid);
                    params.put("orderNo", mData.get("orderNo").toString());
                    params.put("spID", Config.SPid);
                    LogUtils.log("华为卡片充值传参", gson.toJson(params));
                    response = webTransitOpenService.recharge(params);
                    LogUtils.log("华为卡片充值返回参数-----", response);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return response;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String AppletIdTag, String response) {
                try {
                    LogUtils.log("oppo充值接口", response + "---");
                    JSONObject jb = StringUtils.toJsonObject(response);
                    // The code is read numerically. Any non-zero value becomes an error with a
                    // fixed failure message.
                    int resultCode = jb.optInt("resultCode");
                    ResultBean resultBean;
                    if (resultCode == 0) {
                        resultBean = new ResultBean(H0000, "卡片充值成功", "");
                        mResult.onSuccess(gson.toJson(resultBean));
                    } else {
                        resultBean = new ResultBean(String.valueOf(resultCode), "卡片充值失败", "");
                        mResult.onError(gson.toJson(resultBean));
                    }
                } catch (Exception e) {
                    ResultBean resultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(resultBean));
                }
            }
        });
        mCardHelp.start();
    }

    //华为删卡
    private void deleteHuaweiCard(final Map<String, Object> mData, final Result mResult) {
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String response = "";
                try {
                    Map params = new HashMap();
                    params.put("issuerID", Config.issueid);
                    // The spID here is Config.walletId, the same value placed in the signed
                    // string, while recharge and issue use Config.SPid.
                    params.put("spID", Config.walletId);
                    String signSource = "";
                    String timestamp = String.valueOf(System.currentTimeMillis());
                    // The timestamp is put into params before signing, and the same value goes
                    // into signSource.
                    params.put("timestamp", timestamp);
                    // Example: cplc "C1" and timestamp "1000" give
                    // "cplc=C1&issuerID=<issueid>&spID=<walletId>&timestamp=1000".
                    signSource = "cplc=" + mData.get("cplc") + "&issuerID=" + Config.issueid + "&spID=" + Config.walletId + "&timestamp=" + timestamp;
                    LogUtils.log("删卡待签名字符串", signSource);
                    String sign = "";
                    //API 26 以上才生成签名
                    try {
                        // Because of the inner try, a signing failure only leaves sign as "", and
                        // the delete request is still sent.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            sign = RsaUtils.sign(RsaUtils.PRIVATE_KEY, signSource);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LogUtils.log("test", "sign ---" + sign);
                    params.put("signData", sign);
                    LogUtils.log("删除卡片传参", gson.toJson(params));
                    LogUtils.log("test", "sign +++" + params.get("signData"));
                    response = webTransitOpenService.deleteCard(params);
                    LogUtils.log("删除卡片返回参数-----", response);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return response;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String AppletIdTag, String response) {
                try {
                    JSONObject jb = StringUtils.toJsonObject(response);
                    // A non-zero code is reported with a fixed HUAWEI delete-failure message
                    // instead of the service's text.
                    int resultCode = jb.optInt("resultCode");
                    ResultBean resultBean;
                    if (resultCode == 0) {
                        resultBean = new ResultBean(H0000, "删卡成功", "");
                        mResult.onSuccess(gson.toJson(resultBean));
                    } else {
                        resultBean = new ResultBean(String.valueOf(resultCode), "华为删卡失败", "");
                        mResult.onError(gson.toJson(resultBean));
                    }
                } catch (Exception e) {
                    ResultBean resultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(resultBean));
                }
            }
        });
        mCardHelp.start();
    }

    //华为开卡前检查开卡条件
    private void openHuaweiCardCheck(final Map<String, Object> mData, final Result mResult) {
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String response = "";
                try {
                    Map params = new HashMap();
                    params.put("issuerID", Config.issueid);
                    LogUtils.log("开卡--检查开卡传参", gson.toJson(params));
                    // The first condition check decides whether to call it again: 0 or 1406 leads
                    // to a second call whose reply is returned. Other codes leave response empty.
                    int code = StringUtils.toJsonObject(webTransitOpenService.checkIssueConditions(params)).optInt("resultCode");
                    if (code == 0 || code == 1406) {
                        response = webTransitOpenService.checkIssueConditions(params);
                    }
                } catch (Exception e) {
                }
                return response;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String AppletIdTag, String response) {
                try {
                    LogUtils.log("获取开卡条件", response + "---");
                    JSONObject jb = StringUtils.toJsonObject(response);
                    int code = jb.optInt("resultCode");
                    // Only 0 on the reply that was returned allows issuance. For example, if the
                    // second check returns 1406, the caller gets an error with code 1406.
                    if (code == 0) {
                        String cardno = (String) mData.get("cardno");
                        //没卡申请订单
                        if (StringUtils.isEmpty(cardno)) {
                            // With no cardno, an order is created first, and getOrderApply then
                            // calls openHuaweiCrad with the generated number.
                            getOrderApply("HUAWEI", mData, mResult);
                        } else {
                            //有卡开卡
                            openHuaweiCrad(cardno, mResult);
                        }
                    } else {
                        ResultBean resultBean = new ResultBean(String.valueOf(code), "不支持开卡条件", "");
                        mResult.onError(gson.toJson(resultBean));
                    }
                } catch (Exception e) {
                    ResultBean resultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(resultBean));
                }
            }
        });

        mCardHelp.start();
    }

    /**
     * @方法说明 开卡
     */
    private void openHuaweiCrad(final String orderNo, final Result mResult) {
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String response = "";
                try {
                    Map params = new HashMap();
                    params.put("issuerID", Config.issueid);
                    params.put("spID", Config.SPid);
                    params.put("orderNo", orderNo);
                    // params is shared by preIssueCard and issueCard, so both receive operation
                    // "1".
                    params.put("operation", "1");
                    LogUtils.log("开卡--预开卡传参", gson.toJson(params));
                    //预开卡
                    String casrdTrue = webTransitOpenService.preIssueCard(params);
                    LogUtils.log("开卡--预开卡返回参数-----", casrdTrue);
                    //开卡
                    response = webTransitOpenService.issueCard(params);
                    LogUtils.log("开卡--开卡接口返回参数-----", response);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return response;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String AppletIdTag, String response) {
                ResultBean resultBean;
                // The issue reply is parsed without a surrounding try block.
                int code = StringUtils.toJsonObject(response).optInt("resultCode");
                if (code == 0) {
                    resultBean = new ResultBean(H0000, "华为开卡成功", "");
                    mResult.onSuccess(gson.toJson(resultBean));
                } else {
                    // HUAWEI failure codes are mapped through the OPPO message table.
                    resultBean = new ResultBean(String.valueOf(code), ToastUtils.getOPPOMsgText(code), "");
                    mResult.onError(gson.toJson(resultBean));
                }
            }
        });

        mCardHelp.start();
    }


    //获取开卡订单号接口
    private void getOrderApply(final String mobileType, Map<String, Object> mData, final Result mResult) {
        Map<String, Object> dataMap = new HashMap<>();
        Map data = new HashMap();
        // These are the order fields sent to the backend. They are serialized into one JSON string
        // that is both signed and sent.
        data.put("currentStep", "BOF");
        data.put("walletId", Config.walletId);
        // imei, cplc and userId must be present. A missing one throws NullPointerException, and
        // because every caller runs inside a check callback's try block, the caller receives
        // H0004.
        data.put("imei", mData.get("imei").toString());
        // The order number is generated on the device and kept final. After the backend accepts
        // it, the same value is used to issue the card.
        final String orderNo = StringUtils.getRandomString(0, 32);
        data.put("orderNo", orderNo);
        data.put("cplc", mData.get("cplc").toString());
        //添加卡的类型
        data.put("orderType", "0");
        data.put("userId", mData.get("userId").toString());
        data.put("channelType", "00");
        //包名
        data.put("packageName", "com.aldatra.weex.yktApp");
        //机型
        data.put("deviceModel", Build.MODEL);
        data.put("persoPayMoney", "0");
        data.put("persoDestMoney ", "0");
        // One timestamp is used both in the MD5 input and in the timestamp field of the request.
        String timestamp = String.valueOf(System.currentTimeMillis());
        String dataStr = gson.toJson(data);
        // The signature is the MD5 of the JSON text, then the timestamp, merchant code and key,
        // with no separators. For example, "{...}" + "1000" + "M" + "K" becomes
        // md5("{...}1000MK"). The key itself is not sent.
        String signStr = dataStr + timestamp + Config.merchantCode + Config.Md5Key;
        String sign = MD5SignUtil.md5(signStr);
        dataMap.put("merchantCode", Config.merchantCode);
        // The data map is serialized again from the unchanged map, producing the same text that
        // was signed. Changing data between the two calls would break the signature.
        dataMap.put("data", gson.toJson(data));
        dataMap.put("timestamp", timestamp);
        dataMap.put("sign", sign);
        LogUtils.log("申请订单传参", gson.toJson(dataMap));
        // The request is posted to HttpUtils.mUrl2. Its result comes back through the
        // HttpUtils.Result callbacks below.
        HttpUtils.postSign(HttpUtils.mUrl2, dataMap, new HttpUtils.Result() {
            @Override
            public void onSuccess(String response) {
                LogUtils.log("获取开卡订单号", response);
                try {
                    JSONObject jb = StringUtils.toJsonObject(response);
                    JSONObject datajb = StringUtils.toJsonObject(StringUtils.optString(jb, "data"));
                    String respCode = StringUtils.optString(datajb, "respCode");
                    // Backend success is respCode "0000", read from inside the nested "data"
                    // object. The switch then continues with the vendor that called this method.
                    if (respCode.equals("0000")) {
                        switch (mobileType) {
                            case "HUAWEI":
                                openHuaweiCrad(orderNo, mResult);
                                break;
                            case "OPPO":
                                openOppoCrad(orderNo, mResult);
                                break;
                            case "vivo":
                                openVivoCard(orderNo, mResult);
                                break;
                        }
                    } else {
                        // On a backend rejection, the backend's respCode is passed through as the
                        // ResultBean code.
                        ResultBean resultBean = new ResultBean(respCode, "开卡下单失败", "");
                        mResult.onError(gson.toJson(resultBean));
                    }
                } catch (Exception e) {
                    ResultBean resultBean = new ResultBean(H0004, "数据格式异常", "");
                    mResult.onError(gson.toJson(resultBean));
                }
            }

            @Override
            public void onError(String error) {
                LogUtils.log("获取开卡订单号", "失败" + error);
                // A transport failure becomes H0004. The error text is only logged and is not
                // passed to the caller.
                ResultBean resultBean = new ResultBean(H0004, "开卡下单失败", "");
                mResult.onError(gson.toJson(resultBean));
            }
        });
    }

    /**
     * Both methods receive a ResultBean serialized as JSON text. The code field tells callers what
     * actually happened, since H0005 can arrive through either method.
     */
    public interface Result {
        void onSuccess(String result);

        void onError(String msg);
    }
}
