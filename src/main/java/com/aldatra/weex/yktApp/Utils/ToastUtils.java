/*
 * Shows short, centred toasts and turns numeric or string error codes returned by wallet and card
 * services into Chinese messages for the user. The two showShort overloads display text they are
 * given; the one-argument form uses the application's static context. showShortMsg picks a code
 * table from a type string, builds the text and shows it with the same centred layout. The three
 * lookup methods are switch tables that share no state. Only the integer table appends the code in
 * brackets, and the two string-code tables differ in what they return for unknown codes.
 */
package com.aldatra.weex.yktApp.Utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.aldatra.weex.yktApp.Application.SampleApplicationLike;

/**
 * Holds only static helpers and static state, so callers use it without creating an instance.
 */
public class ToastUtils {
    /**
     * When false, showShort and showShortMsg return without building or showing anything; the
     * lookup methods do not check it and still return text.
     */
    private static boolean isShow = true;
    /**
     * Public and not final, so other code can reassign it; nothing in this class reads it, and the
     * switch in showShortMsg compares against its own literal instead.
     */
    public static String OPPO = "OPPO";

    /**
     * 短时间显示Toast
     *
     * @param message 显示的内容-字符串
     */
    public static void showShort(String message, Context context) {
        if (isShow) {
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            // Gravity.CENTER with zero x and y offsets places the toast in the centre of the
            // screen instead of the platform's default position near the bottom.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }


    /**
     * 短时间显示Toast，用应用的Context
     */
    public static void showShort(String message) {
        // Relies on SampleApplicationLike.mContext already being set when this runs; the context
        // is passed straight through to Toast.makeText.
        showShort(message, SampleApplicationLike.mContext);
    }

    /**
     * 短时间显示Toast
     */
    public static void showShortMsg(int code, String eSEType) {
        if (isShow) {
            String message = "";
            // A switch on a String calls hashCode on it, so a null eSEType throws
            // NullPointerException before any branch runs; matching is exact and case-sensitive.
            switch (eSEType) {
                case "OPPO":
                    message = getOPPOMsgText(code);
                    break;
                // This branch sets no text, so the toast carries the empty string that message was
                // initialised to; the string-code lookup below is not called from here.
                case "HUAWEI":
                    break;

                // For any other type the code is appended with no separator, e.g. code 42 gives
                // "未知类型code42".
                default:
                    message = "未知类型code" + code;
            }


            // Always uses the application context rather than a caller's, unlike the two-argument
            // showShort.
            Toast toast = Toast.makeText(SampleApplicationLike.mContext, message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }


    /**
     * Maps integer codes in the 10001–10702 range to text and always appends the code in round
     * brackets, so the user can report it. For example 10003 yields "NFC未开启(10003)", and an
     * unlisted 12345 yields the default sentence followed by "(12345)".
     */
    public static String getOPPOMsgText(int code) {
        // Every case and the default reassign msg, so this starting value is never returned as is.
        String msg = "当前登录的账号不是开卡时的账号，卡片无法访问。";
        switch (code) {
            case 10001:
                msg = "参数错误";
                break;
            case 10002:
                msg = "网络不可用";
                break;
            case 10003:
                msg = "NFC未开启";
                break;
            case 10004:
                msg = "调用方没有被授权，签名未加入白名单";
                break;
            case 10005:
                msg = "钱包没有读取设备状态权限";
                break;
            case 10006:
                msg = "OPPO钱包账号未登录";
                break;
            case 10007:
                msg = "机型不支持eSE芯片";
                break;
            case 10008:
                msg = "app没有权限调用本接口";
                break;
            case 10009:
                msg = "目标卡片不是本app支持的卡片。";
                break;
            case 10010:
                msg = "钱包不是默认付款应用";
                break;
            case 10015:
                msg = "登录态无效，请重新登录";
                break;
            case 10081:
                msg = "Aidl执行超时";
                break;
            case 10082:
                msg = "网络连接失败";
                break;
            case 10083:
                msg = "服务不可用";
                break;
            case 10701:
                msg = "删卡失败";
                break;
            case 10702:
                msg = "当前登录的账号不是开卡时的账号，卡片无法访问。";
                break;

            case 10099:
                msg = "钱包系统内部错误";
                break;
            case 10101:
                msg = "查询cplc失败";
                break;
            case 10201:
                msg = "卡片未开通";
                break;
            case 10202:
                msg = "卡片在开通中、迁出中、迁入中或删除中";
                break;
            case 10203:
                msg = "卡片信息查询失败，查询的卡片数据类型不合法";
                break;
            case 10204:
                msg = "当前登录的账号不是开卡时的账号，卡片无法访问。";
                break;
            case 10299:
                msg = "卡片信息查询失败（ta状态为“开通可用”)";
                break;

            case 10301:
                msg = "开卡服务不可用";
                break;
            case 10302:
                msg = "充值服务不可用";
                break;
            case 10303:
                msg = "删除服务不可用";
                break;
            case 10304:
                msg = "删除服务不可用,卡片处于进站状态删除服务不可用";
                break;
            case 10305:
                msg = "卡片进站状态查询异常，删除服务不可用";
                break;

            case 10401:
                msg = "当前设ROM版本不支持OPPOPay功能";
                break;
            case 10402:
                msg = "钱包版本过低，不支持开通目标交通卡";
                break;
            case 10403:
                msg = "卡片不支持开通（支持的issuer列表中没有目标issuer）";
                break;
            case 10404:
                msg = "当前设备已开卡数量达上限，不支持再开新卡";
                break;
            case 10405:
                msg = "当前设备已开通的交通部规范的卡片数量已达上限，不支持再开通新的交通部规范的交通卡";
                break;
            case 10406:
                msg = "目标卡片已存在，不用再开通";
                break;
            case 10407:
                msg = "目标卡片已在开通中，3rd app不能再开通此卡";
                break;
            case 10408:
                msg = "目标卡对应的旧卡已在本设备开通，不支持开通目标卡。";
                break;

            case 10501:
                msg = "卡片开通失败";
                break;
            case 10502:
                msg = "目标卡片已在开通中";
                break;
            case 10503:
                msg = "开卡订单已使用，不能再使用此订单继续开卡";
                break;

            case 10601:
                msg = "充值失败";
                break;
            case 10602:
                msg = "当前登录的账号不是开卡时的账号，卡片无法访问。";
                break;
            case 10603:
                msg = "充值订单已使用，不能再使用此订单继续充值";
                break;

            default:
                msg = "未知异常，请联系人工客服上报";
                break;

        }

        // The suffix is the only place the code reaches the text. Codes 10204, 10602 and 10702
        // share one account-mismatch sentence and are told apart only by it.
        msg = msg + "(" + code + ")";

        return msg;
    }


    /**
     * Looks up codes given as strings. Comparison is exact, so "010001" or " 10001" falls through
     * to the default. Unlike the integer table it adds no code suffix, and a null errorCode throws
     * NullPointerException from the String switch.
     */
    public static String getHuawiMsg(String errorCode) {
        // Overwritten on every path, including the default, so this value is never returned.
        String msg = "当前登录的华为账号不是开卡时的账号，卡片无法访问。";
        switch (errorCode) {
            case "10001":
                msg = "参数错误";
                break;
            case "10002":
                msg = "网络不可用";
                break;
            case "10003":
                msg = "NFC 未开启";
                break;
            case "10004":
                msg = "调用方没有被授权，签名未加入白名单";
                break;
            case "10005":
                msg = "钱包没有读取设备状态权限";
                break;
            case "10006":
                msg = "华为账号未登录";
                break;
            case "10007":
                msg = "机型不支持 eSE 芯片";
                break;
            case "10008":
                msg = "app 没有权限调用本接口";
                break;
            case "10009":
                msg = "目标卡片不是本 app 支持 的 卡 片 。";
                break;
            case "10010":
                msg = "钱包不是默认付款应用，请到nfc设置中修改";
                break;
            case "10011":
                msg = "请在华为钱包内同意用户协议并重新登录";
                break;
            case "10099":
                msg = "钱包系统内部错误";
                break;
            case "10101":
                msg = "查询 cplc 失败";
                break;
            case "10204":
                msg = "当前登录的华为账号不是开卡时的账号，卡片无法访问。";
                break;
            case "10299":
                msg = "卡片信息查询失败";
                break;
            case "10301":
                msg = "开卡服务不可用";
                break;
            case "10302":
                msg = "充值服务不可用";
                break;
            case "10401":
                msg = "当前设 ROM 版本不支持HuaweiPay 功能";
                break;
            case "10402":
                msg = "钱包版本过低，不支持开通目标交通卡";
                break;
            case "10403":
                msg = "卡片不支持开通";
                break;
            case "10404":
                msg = "当前设备已开卡数量达上限，不支持再开新卡";
                break;
            case "10405":
                msg = "当前设备已开通的交通部规范的卡片数量已达上限";
                break;
            case "10406":
                msg = "目标卡片已存在，不用再开通";
                break;
            case "10407":
                msg = "目标卡片已在开通中，app 不能再开通此卡";
                break;
            case "10408":
                msg = "目标卡对应的旧卡已在本设备开通，不支持开通目标卡。";
                break;
            case "10501":
                msg = "卡片开通失败";
                break;
            case "10502":
                msg = "目标卡片已在开通中";
                break;
            case "10503":
                msg = "开卡订单已使用，不能再使用此订单继续开卡";
                break;
            case "10601":
                msg = "充值失败";
                break;
            case "10602":
                msg = "当前登录的华为账号不是开卡时的账号，卡片无法访问。";
                break;
            case "10603":
                msg = "充值订单已使用，不能再使用此订单继续充值";
                break;
            case "10701":
                msg = "删卡失败";
                break;
            case "10702":
                msg = "当前登录的华为账号不是开卡时的账号，卡片无法访问";
                break;
            case "10801":
                msg = "目标卡片未开通成功，不支持设置默认卡";
                break;
            case "10802":
                msg = "目标卡片已经是默认卡";
                break;
            case "10803":
                msg = "当前登录的华为账号不是开卡时的账号，卡片无法访问。";
                break;
            // Unknown codes return the empty string rather than a fallback sentence, so a caller
            // can tell a code missing from the table apart from a known one by checking for empty
            // text.
            default:
                msg = "";
                break;
        }
        return msg;
    }

    /**
     * Same string-switch shape as the table above, but with four-digit codes plus "-1". It also
     * adds no code suffix and throws NullPointerException for a null code.
     */
    public static String getVivoMsg(String errorCode) {

        // Each case and the default reassign this, so the empty starting value never leaves the
        // method.
        String msg = "";
        switch (errorCode) {
            case "-1":
                msg = "未知错误";
                break;
            case "1001":
                msg = "传入参数错误";
                break;
            case "1002":
                msg = "网络不可用";
                break;
            case "1003":
                msg = "NFC 未开启";
                break;
            case "1004":
                msg = "调用方没有被授权";
                break;
            case "1005":
                msg = "用户没有同意用户协议,不允许使用钱包功能";
                break;
            case "1006":
                msg = "用户未登陆账号";
                break;
            case "1007":
                msg = "设备不支持公交卡";
                break;
            case "1008":
                msg = "无访问权限";
                break;
            case "1099":
                msg = "钱包系统内部错误";
                break;
            case "1201":
                msg = "卡片未开通,不能删卡";
                break;
            case "1202":
                msg = "卡片不是当前账号所开，不允许删卡";
                break;
            case "1203":
                msg = "删卡接口返回有存疑订单，不能执行删卡";
                break;
            case "1204":
                msg = "查询卡信息接口返回当前登陆 vivo 账号非开卡时账号";
                break;
            case "1301":
                msg = "开卡服务目前处于不可用状态";
                break;
            case "1302":
                msg = "充值服务目前处于不可用状态";
                break;
            case "1303":
                msg = "存在一个从钱包内发起的充值存疑订单，不能再次支付充值";
                break;
            case "1304":
                msg = "存在一个从第三方内发起的充值存疑订单，不能再次支付充值，应发起重试";
                break;
            case "1403":
                msg = "当前的 vivo 钱包版本和设备不支持该通卡，无法开卡";
                break;
            case "1404":
                msg = "已达到最大开卡数量，不再支持开卡";
                break;
            case "1406":
                msg = "卡片已开通";
                break;
            case "1407":
                msg = "卡片有存疑订单，不再支持开卡。";
                break;
            // Unlike the table above, unknown codes get a generic failure sentence, so the result
            // is never empty; "-1" has its own separate unknown-error text.
            default:
                msg = "未知原因请求失败";
                break;
        }
        return msg;
    }

}
