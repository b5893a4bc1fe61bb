/*
 * Turns result codes from phone-maker wallet card services into Chinese user-facing messages and
 * shows them as short toasts centred on screen. Three lookups cover three code tables: getHuawiMsg
 * and getVivoMsg take codes as strings, and getOPPOMsgText takes an int and appends the code to
 * its text. showShortMsg picks a lookup by manufacturer name and passes the text to showShort,
 * where every toast in this class is built. The static isShow flag gates both display methods, and
 * nothing shown here changes it.
 */
package io.dcloud.uniplugin.utils;

import android.view.Gravity;
import android.widget.Toast;

import com.aldatra.weex.yktApp.Application.SampleApplicationLike;

public class ToastUtils {
    /**
     * Public and not final, but showShortMsg switches on its own string literal, so changing this
     * field does not change which branch a manufacturer name takes.
     */
    public static String OPPO = "OPPO";
    /**
     * Shared switch for all toasts: when false, showShort and showShortMsg return without doing
     * anything. It starts true and no code here assigns it.
     */
    private static boolean isShow = true;

    /**
     * Uses the application-wide context from SampleApplicationLike, so mContext must be set before the
     * first call. Toast.show needs a thread with a Looper, normally the main thread.
     */
    public static void showShort(String msg) {
        if (isShow) {
            // LENGTH_SHORT keeps the toast briefly on screen. A null msg still reaches makeText,
            // because no check happens before this call.
            Toast toast = Toast.makeText(SampleApplicationLike.mContext, msg, Toast.LENGTH_SHORT);
            //设置Toast显示的位置
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

    }


    /**
     * Looks up text for string codes by exact match, so "10001 " with a trailing space or "010001"
     * falls to the default. Unknown codes return an empty string rather than a fallback message,
     * so callers must check for emptiness before showing the result. Codes 10204, 10602 and 10803
     * share one text. 10702 has the same wording without the final full stop.
     */
    public static String getHuawiMsg(String resultCode) {
        String msg = "";
        // A switch on a String throws NullPointerException when resultCode is null, so callers
        // must not pass null.
        switch (resultCode) {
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
            case "10299":
                msg = "卡片信息查询失败";
                break;
            case "10204":
            case "10602":
            case "10803":
                msg = "当前登录的华为账号不是开卡时的账号，卡片无法访问。";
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
            default:
                msg = "";
                break;
        }
        return msg;
    }

    /**
     * The code is an int, so only getOPPOMsgText can be reached from here. The string-keyed
     * lookups are called directly elsewhere. The switch on manufacturer is case-sensitive and
     * exact: "oppo" or "Oppo" goes to the default branch, and a null manufacturer throws
     * NullPointerException. The isShow check repeats the one in showShort, so no lookup runs while
     * toasts are off.
     */
    public static void showShortMsg(int resultCode, String manufacturer) {
        if (isShow) {
            String msg = "";
            switch (manufacturer) {
                case "OPPO":
                    msg = getOPPOMsgText(resultCode);
                    break;
                case "HUAWEI":
                    // TODO: 华为
                    break;
                default:
                    // Builds a diagnostic text from the raw code. For example, manufacturer "X"
                    // with code 10001 gives "未知类型code10001".
                    msg = "未知类型" + "code" + resultCode;
                    break;
            }
            // Every branch reaches this call, so a toast is requested for each manufacturer value,
            // using whatever msg holds at this point.
            showShort(msg);
        }
    }


    /**
     * Matches int codes and always returns a non-empty string with the code in parentheses. For
     * example, 10002 gives "网络不可用(10002)", and an unlisted 99999 gives "未知异常，请联系人工客服上报(99999)".
     * Every branch, including default, assigns msg, so the initial value on the next line never
     * reaches the return.
     */
    public static String getOPPOMsgText(int resultCode) {
        String msg = "当前登录的账号不是开卡时的账号，卡片无法访问。";
        switch (resultCode) {

            case 10005:
                msg = "钱包没有读取设备状态权限";
                break;
            case 10001: //参数错误
                msg = "参数错误";
                break;
            case 10002: //网络不可用
                msg = "网络不可用";
                break;
            case 10003:
                msg = "NFC未开启";
                break;
            case 10004:
                msg = "调用方没有被授权，签名未加入白名单";
                break;
            case 10006:
                msg = "OPPO钱包账号未登录";
                break;
            case 10015:
                msg = "登录态无效，请重新登录";
                break;
            case 10101: // 查询 cplc 失败
                msg = "查询cplc失败";
                break;
            case 10299://卡片信息查询失败（ta状态为“开通可用”)
                msg = "卡片信息查询失败（ta状态为“开通可用”)";
                break;
            case 10701:
                msg = "删卡失败";
                break;
            // These three codes share the account-mismatch text. This grouping differs from
            // getHuawiMsg, which pairs 10204 and 10602 with 10803 and gives 10702 its own entry.
            case 10204:
            case 10602:
            case 10702:

                msg = "当前登录的账号不是开卡时的账号，卡片无法访问。";
                break;
            case 10009: //不是本app支持的card类型
                msg = "目标卡片不是本app支持的卡片。";
                break;
            case 10008: //app没有权限调用本接口
                msg = "app没有权限调用本接口";
                break;
            case 10099:
                //钱包系统内部错误
                msg = "钱包系统内部错误";
                break;
            case 10010:
                msg = "钱包不是默认付款应用";
                break;
            case 10007: //机型不支持 eSE 芯片。
                msg = "机型不支持eSE芯片";
                break;
            case 10081:
                msg = "Aidl执行超时";
                break;
            case 10082: //网络连接失败
                msg = "网络连接失败";
                break;
            case 10083:
                msg = "服务不可用";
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
            case 10301: //开卡服务不可用
                msg = "开卡服务不可用";
                break;
            case 10302: //充值服务不可用
                msg = "充值服务不可用";
                break;
            case 10303: //删除服务不可用
                msg = "删除服务不可用";
                break;
            case 10304: //删除服务不可用,卡片处于进站状态删除服务不可用
                msg = "删除服务不可用,卡片处于进站状态删除服务不可用";
                break;
            case 10305: //卡片进站状态查询异常，删除服务不可用
                msg = "卡片进站状态查询异常，删除服务不可用";
                break;
            case 10401: //当前设备 ROM 版本不支持 OPPO Pay 功能
                msg = "当前设ROM版本不支持OPPOPay功能";
                break;
            case 10402: //钱包版本过低，不支持开通目标交通卡
                msg = "钱包版本过低，不支持开通目标交通卡";
                break;
            case 10403: //卡片不支持开通（支持的 issuer 列表中没有目标 issuer）
                msg = "卡片不支持开通（支持的issuer列表中没有目标issuer）";
                break;
            case 10404: //当前设备已开卡数量达上限，不支持再开新卡
                msg = "当前设备已开卡数量达上限，不支持再开新卡";
                break;
            // The source comment wraps over two lines, but the message below is one continuous
            // string.
            case 10405: //当前设备已开通的交通部规范的卡片数量已达上
                // 限，不支持再开通新的交通部规范的交通卡
                msg = "当前设备已开通的交通部规范的卡片数量已达上限，不支持再开通新的交通部规范的交通卡";
                break;
            case 10406: //目标卡片已存在，不用再开通
                msg = "目标卡片已存在，不用再开通";
                break;
            case 10407:
                msg = "目标卡片已在开通中，3rd app不能再开通此卡";
                break;
            case 10408: //目标卡对应的旧卡已在本设备开通，不支持开通目标卡。
                msg = "目标卡对应的旧卡已在本设备开通，不支持开通目标卡。";
                break;
            case 10501: //卡片开通失败
                msg = "卡片开通失败";
                break;
            case 10502: //目标卡片已在开通中
                msg = "目标卡片已在开通中";
                break;
            case 10503: //开卡订单已使用，不能再使用此订单继续开卡
                msg = "开卡订单已使用，不能再使用此订单继续开卡";
                break;
            case 10601:
                msg = "充值失败";
                break;
            case 10603:
                msg = "充值订单已使用，不能再使用此订单继续充值";
                break;
            default:
                msg = "未知异常，请联系人工客服上报";
                break;
        }
        // The int is converted to decimal by string concatenation, so a negative code such as -5
        // appears as "(-5)".
        return msg + "(" + resultCode + ")";
    }

    /**
     * Uses a separate four-digit code table as strings. Unlike getHuawiMsg, unknown codes get a
     * generic failure text instead of an empty string, so the result is never empty. A null
     * resultCode throws NullPointerException at the switch.
     */
    public static String getVivoMsg(String resultCode) {
        String msg = "";
        switch (resultCode) {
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
            // "-1" has its own unknown-error text, which is distinct from the default message for
            // codes that are not listed.
            case "-1":
                msg = "未知错误";
                break;
            default:
                msg = "未知原因请求失败";
                break;
        }
        // The result carries no code suffix, unlike getOPPOMsgText, so callers that want the code
        // shown must append it themselves.
        return msg;
    }
}
