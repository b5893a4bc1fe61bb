/*
 * Exposes navigation methods that Weex JS can call, each turning a JSON argument string into an
 * Android Intent. openNativePage looks up a short page key in the static MODULE_MAP and starts the
 * mapped Activity, with optional metaData. For three flows it then closes earlier screens through
 * NavigatorActivityManager. The web methods instead read a webPath field and open one of several
 * WebView activities, and browserDownload hands the URL to whatever app handles ACTION_VIEW. Every
 * method catches parse and launch exceptions and only logs them, so the JS side never receives an
 * error callback from here.
 */
package com.aldatra.weex.yktApp.module;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aldatra.weex.module.JyWxNavigatorModule;
import com.aldatra.weex.yktApp.Application.SampleApplicationLike;
import com.aldatra.weex.yktApp.AuthWxActivity;
import com.aldatra.weex.yktApp.InvoiceApplyForInfoConfirmWxActivity;
import com.aldatra.weex.yktApp.InvoiceApplyForInfoWxActivity;
import com.aldatra.weex.yktApp.InvoiceHistoryWxActivity;
import com.aldatra.weex.yktApp.InvoiceQueryListWxActivity;
import com.aldatra.weex.yktApp.MainActivity;
import com.aldatra.weex.yktApp.NFCReadWxActivity;
import com.aldatra.weex.yktApp.NFCRechargeWxActivity;
import com.aldatra.weex.yktApp.NFCResultWxActivity;
import com.aldatra.weex.yktApp.NFCWriteNativeActivity;
import com.aldatra.weex.yktApp.NearNetPointActivity;
import com.aldatra.weex.yktApp.ScanForBTActivity;
import com.aldatra.weex.yktApp.ScanWxActivity;
import com.aldatra.weex.yktApp.Utils.StringUtils;
import com.aldatra.weex.yktApp.WebViewActivity;
import com.aldatra.weex.yktApp.WebViewWithMaskActivity;
import com.aldatra.weex.yktApp.activity.AlipayVerifyActivity;
import com.aldatra.weex.yktApp.activity.AndroidToJsWebActivity;
import com.aldatra.weex.yktApp.activity.AndroidToWeexActivity;
import com.aldatra.weex.yktApp.activity.BusQCodeActivity;
import com.aldatra.weex.yktApp.activity.CardExamineActivity;
import com.aldatra.weex.yktApp.activity.FinanceWebViewActivity;
import com.aldatra.weex.yktApp.activity.FullFlowADActivity;
import com.aldatra.weex.yktApp.activity.HawweiActivity;
import com.aldatra.weex.yktApp.activity.LostFoundListActtivity;
import com.aldatra.weex.yktApp.activity.MobileCardActivity;
import com.aldatra.weex.yktApp.activity.OperationCardActivity;
import com.aldatra.weex.yktApp.activity.OppoWatchIndexActivity;
import com.aldatra.weex.yktApp.activity.ScanActivity;
import com.aldatra.weex.yktApp.activity.SelectCardActivity;
import com.aldatra.weex.yktApp.activity.XtcAddCardActivity;
import com.aldatra.weex.yktApp.activity.XtcScanActivity;
import com.aldatra.weex.yktApp.activity.XtcSupplementActivity;
import com.aldatra.weex.yktApp.ccb.CCBWebActivity;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.utils.WXLogUtils;

import java.util.HashMap;

/**
 * Every launch uses the Context of the inherited mWXSDKInstance, so these methods only work while
 * the module is bound to a Weex instance.
 */
public class AppNavigatorModule extends JyWxNavigatorModule{

    /**
     * These constants are the exact strings JS must send as nativeName, and several differ from
     * their class names ("cardRecharge", "invoiceHistory", "NearNetPoint"). Each field shares its
     * name with an imported Activity class. Java resolves a bare name in an expression to the
     * variable, so ScanActivity alone means the String key while ScanActivity.class still means
     * the class.
     */
    private static final String AlipayVerifyActivity = "AlipayVerifyActivity";
    private static final String AndroidToWeexActivity = "AndroidToWeexActivity";
    private static final String AndroidToJsWebActivity = "AndroidToJsWebActivity";
    private static final String BusQCodeActivity = "BusQCodeActivity";
    private static final String CardExamineActivity = "CardExamineActivity";
    private static final String LostFoundListActtivity = "LostFoundListActtivity";
    private static final String NearNetPoint = "NearNetPoint";
    private static final String InvoiceQueryListWxActivity = "invoiceQueryList";
    private static final String InvoiceApplyForInfoWxActivity = "invoiceApplyForInfo";
    private static final String InvoiceApplyForInfoConfirmWxActivity = "invoiceApplyForInfoConfirm";
    private static final String InvoiceHistoryWxActivity = "invoiceHistory";
    private static final String mainPage = "mainPage";
    private static final String authPage = "authPage";
    private static final String busQRCode = "busQRCode";
    private static final String XtcScanActivity = "XtcScanActivity";
    private static final String XtcAddCardActivity = "XtcAddCardActivity";
    private static final String XtcSupplement = "XtcSupplement";
    private static final String HawweiActivity = "HawweiActivity";
    private static final String OppoWatchIndexActivity = "OppoWatchIndexActivity";
    private static final String NativeWriteCardActivity = "NativeWriteCardActivity";
    private static final String OperationCardActivity = "OperationCardActivity";
    private static final String SelectCardActivity = "SelectCardActivity";
    private static final String NFCReadWxActivity = "NFCReadWxActivity";
    private static final String NFCResultWxActivity = "NFCResultWxActivity";
    private static final String NFCRechargeWxActivity = "cardRecharge";
    private static final String ScanForBTActivity = "ScanForBTActivity";
    private static final String ScanActivity = "ScanActivity";
    private static final String FullFlowADActivity = "FullFlowADActivity";
    private static final String MobileCardActivity = "MobileCardActivity";
    /**
     * The same key is used both to read the JSON field and to name the Intent extra, so the target
     * activities read the URL under "webPath".
     */
    private static final String WEB_PATH = "webPath";
    /**
     * The map is filled once by the static block and only read afterwards. Lookup is by exact,
     * case-sensitive key, and a key with no entry is logged rather than thrown.
     */
    private static HashMap<String, Class> MODULE_MAP = new HashMap<String, Class>();

    static {
        // Keys and classes do not always match by name: busQRCode opens ScanWxActivity and
        // NativeWriteCardActivity opens NFCWriteNativeActivity, while BusQCodeActivity is a
        // separate entry for its own class.
        MODULE_MAP.put(mainPage, MainActivity.class);
        MODULE_MAP.put(authPage, AuthWxActivity.class);
        MODULE_MAP.put(busQRCode, ScanWxActivity.class);
        MODULE_MAP.put(ScanActivity, ScanActivity.class);
        MODULE_MAP.put(XtcScanActivity, XtcScanActivity.class);
        MODULE_MAP.put(HawweiActivity, HawweiActivity.class);
        MODULE_MAP.put(OppoWatchIndexActivity, OppoWatchIndexActivity.class);
        MODULE_MAP.put(FullFlowADActivity, FullFlowADActivity.class);
        MODULE_MAP.put(OperationCardActivity, OperationCardActivity.class);
        MODULE_MAP.put(XtcSupplement, XtcSupplementActivity.class);
        MODULE_MAP.put(NFCReadWxActivity, NFCReadWxActivity.class);
        MODULE_MAP.put(NFCResultWxActivity, NFCResultWxActivity.class);
        MODULE_MAP.put(InvoiceQueryListWxActivity, InvoiceQueryListWxActivity.class);
        MODULE_MAP.put(InvoiceApplyForInfoWxActivity, InvoiceApplyForInfoWxActivity.class);
        MODULE_MAP.put(InvoiceApplyForInfoConfirmWxActivity, InvoiceApplyForInfoConfirmWxActivity.class);
        MODULE_MAP.put(InvoiceHistoryWxActivity, InvoiceHistoryWxActivity.class);
        MODULE_MAP.put(NFCRechargeWxActivity, NFCRechargeWxActivity.class);
        MODULE_MAP.put(ScanForBTActivity, ScanForBTActivity.class);
        MODULE_MAP.put(NativeWriteCardActivity, NFCWriteNativeActivity.class);
        MODULE_MAP.put(SelectCardActivity, SelectCardActivity.class);
        MODULE_MAP.put(XtcAddCardActivity, XtcAddCardActivity.class);
        MODULE_MAP.put(NearNetPoint,NearNetPointActivity.class);
        MODULE_MAP.put(AndroidToWeexActivity, AndroidToWeexActivity.class);
        MODULE_MAP.put(CardExamineActivity, CardExamineActivity.class);
        MODULE_MAP.put(AlipayVerifyActivity, AlipayVerifyActivity.class);
        MODULE_MAP.put(LostFoundListActtivity, LostFoundListActtivity.class);
        MODULE_MAP.put(AndroidToJsWebActivity, AndroidToJsWebActivity.class);
        MODULE_MAP.put(MobileCardActivity, MobileCardActivity.class);
        MODULE_MAP.put(BusQCodeActivity, BusQCodeActivity.class);
    }

    @JSMethod
    public void openNativePage(String args, JSCallback mJSCallback) {
        // The callback is parked in a static field for other code to invoke after the launch. This
        // method never invokes it itself, and each call replaces the previously stored callback.
        SampleApplicationLike.mJSCallback = mJSCallback;
        // If the context is not an Activity, nothing is launched and nothing is logged, though the
        // callback above has already been stored.
        if (mWXSDKInstance.getContext() instanceof Activity) {
            String nativeName = "";
            try {
                // A malformed args string throws here or yields null, and either case ends in the
                // catch below.
                JSONObject jsonObject = JSON.parseObject(args);
                nativeName = jsonObject.getString("nativeName");
                // A missing or empty nativeName returns silently, without the error log that an
                // unknown name gets.
                if (!TextUtils.isEmpty(nativeName)) {
                    Class nativeClass = MODULE_MAP.get(nativeName);
                    if(nativeClass!=null){
                        Intent intent = new Intent(mWXSDKInstance.getContext(), nativeClass);
                        // metaData is forwarded as a raw string extra, and only when it is
                        // non-empty.
                        String metaData = jsonObject.getString("metaData");
                        if(!TextUtils.isEmpty(metaData)){
                            intent.putExtra("metaData",metaData);
                        }
                        mWXSDKInstance.getContext().startActivity(intent);
                        // Screens are closed after the new one is started, addressed by the same
                        // key strings used in MODULE_MAP. For example, opening
                        // "NFCResultWxActivity" closes the read, Bluetooth scan, "cardRecharge"
                        // and native write screens. Opening "cardRecharge" closes only the read
                        // and scan screens.
                        if(nativeName.equals(NFCResultWxActivity)){
                            NavigatorActivityManager.finishActivity(NFCReadWxActivity);
                            NavigatorActivityManager.finishActivity(ScanForBTActivity);
                            NavigatorActivityManager.finishActivity(NFCRechargeWxActivity);
                            NavigatorActivityManager.finishActivity(NativeWriteCardActivity);
                        }else if(nativeName.equals(NFCRechargeWxActivity)){
                            NavigatorActivityManager.finishActivity(NFCReadWxActivity);
                            NavigatorActivityManager.finishActivity(ScanForBTActivity);
                        }else if(nativeName.equals(InvoiceHistoryWxActivity)){
                            NavigatorActivityManager.finishActivity(InvoiceApplyForInfoConfirmWxActivity);
                            NavigatorActivityManager.finishActivity(InvoiceApplyForInfoWxActivity);
                            NavigatorActivityManager.finishActivity(InvoiceQueryListWxActivity);
                        }
                    }else {
                        // Reached when the key is non-empty but has no MODULE_MAP entry.
                        WXLogUtils.e("[" + nativeName + "]不存在或Map未初始化");
                    }
                }
            } catch (Exception e) {
                WXLogUtils.e(e.getLocalizedMessage());
            }
        }

    }

    /**
     * Expects args like {"webPath":"..."} and opens WebViewActivity with that value. An empty or
     * absent webPath does nothing.
     */
    @JSMethod
    public void webPush(String args, JSCallback mJSCallback) {

        try {
            JSONObject jsonObject = JSON.parseObject(args);
            String data = jsonObject.getString(WEB_PATH);
            if (!TextUtils.isEmpty(data)) {
                Intent intent = new Intent(mWXSDKInstance.getContext(), WebViewActivity.class);
                intent.putExtra(WEB_PATH, data);
                mWXSDKInstance.getContext().startActivity(intent);
            }

        } catch (Exception e) {
            WXLogUtils.e(e.getLocalizedMessage());
        }

    }

    /**
     * Unlike webPush, this method parses with org.json through StringUtils, and webPath is itself
     * a JSON string holding title and url that is decoded a second time. Example: webPath =
     * "{\"title\":\"T\",\"url\":\"U\"}" launches FinanceWebViewActivity with extras webPath=U and
     * title=T.
     */
    @JSMethod
    public void webPushFinance(String args, JSCallback mJSCallback) {

        try {
            org.json.JSONObject jsonObject = StringUtils.toJsonObject(args);
            String data = StringUtils.optString(jsonObject, WEB_PATH);

            org.json.JSONObject dataObj = StringUtils.toJsonObject(data);
            String titleStr = StringUtils.optString(dataObj, "title");
            String urlStr = StringUtils.optString(dataObj, "url");
            // The launch is gated on the outer webPath text, not on urlStr, so an inner object
            // without url still starts the activity.
            if (!TextUtils.isEmpty(data)) {
                Intent intent = new Intent(mWXSDKInstance.getContext(), FinanceWebViewActivity.class);
                intent.putExtra(WEB_PATH, urlStr);
                intent.putExtra("title", titleStr);
                mWXSDKInstance.getContext().startActivity(intent);


            }

        } catch (Exception e) {
            WXLogUtils.e(e.getLocalizedMessage());
        }

    }


    /**
     * Same contract as webPush, but the target is WebViewWithMaskActivity.
     */
    @JSMethod
    public void webPushWithMask(String args, JSCallback mJSCallback) {

        try {
            JSONObject jsonObject = JSON.parseObject(args);
            String data = jsonObject.getString(WEB_PATH);
            if (!TextUtils.isEmpty(data)) {
                Intent intent = new Intent(mWXSDKInstance.getContext(), WebViewWithMaskActivity.class);
                intent.putExtra(WEB_PATH, data);
                mWXSDKInstance.getContext().startActivity(intent);
            }

        } catch (Exception e) {
            WXLogUtils.e(e.getLocalizedMessage());
        }

    }

    /**
     * Same contract as webPush, but the target is CCBWebActivity.
     */
    @JSMethod
    public void ccbWebPush(String args, JSCallback mJSCallback) {

        try {
            JSONObject jsonObject = JSON.parseObject(args);
            String data = jsonObject.getString(WEB_PATH);
            if (!TextUtils.isEmpty(data)) {
                Intent intent = new Intent(mWXSDKInstance.getContext(), CCBWebActivity.class);
                intent.putExtra(WEB_PATH, data);
                mWXSDKInstance.getContext().startActivity(intent);
            }

        } catch (Exception e) {
            WXLogUtils.e(e.getLocalizedMessage());
        }

    }



    /**
     * Builds an implicit ACTION_VIEW intent so the system chooses the handling app, usually a
     * browser for http URLs.
     */
    @JSMethod
    public void browserDownload(String args, JSCallback mJSCallback) {
        try {
            JSONObject jsonObject = JSON.parseObject(args);
            String data = jsonObject.getString(WEB_PATH);
            if (!TextUtils.isEmpty(data)) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                // Uri.parse does not validate the text. If no app can handle the resulting URI,
                // startActivity throws ActivityNotFoundException, which the catch below logs.
                intent.setData(Uri.parse(data));
                mWXSDKInstance.getContext().startActivity(intent);
            }

        } catch (Exception e) {
            WXLogUtils.e(e.getLocalizedMessage());
        }

    }


}
