/*
 * Static helpers used across the app: string and number checks, JSON parsing that returns null or
 * empty instead of throwing, money and card-number conversions, package and device queries through
 * a Context, and image and digest encoding. The methods hold no state and none calls another
 * method of this class. Many swallow their exceptions and return a marker value such as null, "",
 * 0 or "error", so callers must check the result rather than catch.
 */
package com.aldatra.weex.yktApp.Utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class StringUtils {
    /**
     * 是否为空
     */
    public static boolean isEmpty(String s) {
        // The literal text "null" and whitespace-only strings also count as empty, e.g. "  " →
        // true.
        return (null == s || "null".equals(s) || s.trim().length() == 0);
    }


    public static String optString(JSONObject jsonObject, String key) {
        String value = "";
        try {
            // A missing key yields "" from org.json; a null jsonObject throws here and is caught,
            // which also leaves "".
            value = jsonObject.optString(key);
        } catch (Exception e) {

        }
        return value;
    }

    /**
     * 判断应用是否安装
     */
    public static boolean isAppAvilible(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        // Scans every installed package one by one; getAppInfo below does a direct lookup by name
        // instead.
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取应用信息
     */
    public static PackageInfo getAppInfo(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Returns null when the package is not installed; the NameNotFoundException is only
            // logged.
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    public static boolean hasLetter(String content) {
        // String.matches must match the whole input, hence the .* on both sides; the result is
        // true if any ASCII letter appears anywhere.
        return content.matches(".*[a-zA-Z].*");
    }

    public static boolean hasDigit(String content) {
        return Pattern.compile(".*\\d+.*").matcher(content).matches();
    }

    public static boolean isNum(String str) {
        try {
            // Accepts only optionally signed values within int range; "12a", "", null and
            // "3000000000" all return false.
            Integer.valueOf(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isChinese(String content) {
        String reg = "[\\u4E00-\\u9FA5]+";
        // Every character must lie in the CJK range; String.valueOf turns null into "null", so
        // null gives false, and "" gives false because + needs at least one character.
        return String.valueOf(content).matches(reg);
    }

    public static String DecimalFormat(String content, String formatStr) {
        // Throws on null or non-numeric content; e.g. ("3.14159", "0.00") → "3.14".
        Double d = Double.parseDouble(content);
        DecimalFormat df = new DecimalFormat(formatStr);
        return df.format(d);
    }

    /**
     *  获取jsonArray 某一个json对象
     */
    public static JSONObject getJSONobject(JSONArray jsonArray, int pos) {
        JSONObject jsonObject = null;
        try {
             // Returns null when pos is out of range or the element is not an object.
             jsonObject = jsonArray.getJSONObject(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static boolean isMailbox(String content) {
        if (content.contains("@")) {
            if (!content.startsWith("@") && !content.endsWith("@")) {
                int first = content.indexOf("@");
                int last = content.lastIndexOf("@");
                if (first == last) {
                    String suffix = content.substring(first + 1);
                    if (suffix.contains(".")) {
                        if (!suffix.startsWith(".") && !suffix.endsWith(".")) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /** 字符串转换json对象
     */
    public static JSONObject toJsonObject(String content){
        JSONObject jb = null;
        try{
            // Stays null when content is not valid JSON object text.
            jb = new JSONObject(content);
        }catch (Exception e){
            e.printStackTrace();
        }
    return jb;
    }

    /**返回屏幕宽度 px
     */
    public static int getScreenWidth(Context context){
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.widthPixels;
    }

    /**返回屏幕高度 px
     */
    public static int getScreenHeight(Context context){
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** jsonArray 是否至少有1个元素
     */
    public static boolean isJSONArrayNotEmpty(JSONArray jsonArray) {
        return jsonArray != null && jsonArray.length() > 0;
    }


    /**字符串转JSONArray
     */
    public static JSONArray toJsonArray(String content) {
        JSONArray json = null;
        try {
            json = new JSONArray(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**图片转换成Base64
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        String base64 = null;
        if (bitmap != null) {
            ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream();
                // JPEG at quality 30 keeps the encoded string small at the cost of detail; NO_WRAP
                // leaves out line breaks so the Base64 stays on one line.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
                baos.flush();
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                base64 = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (baos != null) {
                        // Closing a ByteArrayOutputStream has no effect, so this second close
                        // after the one above is harmless.
                        baos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return base64;
    }


    /**
     * 获取随机字符：当前时间戳(17位)后补足到指定长度
     */
    public static String getRandomString(int length, int mode) {
        String tag = "";
        try {
            Random rand = new Random();
            // This pattern is 17 characters long, which is why padding starts at index 17; a
            // length of 17 or less returns the timestamp alone.
            tag = DateUtils.getCurrentTime("yyyyMMddHHmmssSSS");
            for (int i = 17; i < length; i++) {
                int rndstr = rand.nextInt(2);
                // Mode 0 appends only digits, mode 1 picks digit or letter per position by coin
                // flip, and any other mode appends only uppercase letters A–Z (65 is 'A').
                if (mode == 0 || (mode == 1 && rndstr == 0)) {
                    tag += Integer.toString(rand.nextInt(9));
                } else {
                    tag += String.valueOf((char) (Math.random() * 26 + 65));
                }
            }
            return tag;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 验证apk文件合法性
     */
    public static boolean validateApk(Context context, String apkPath){
        PackageManager pm = context.getPackageManager();
        // getPackageArchiveInfo returns null when the file cannot be parsed as a package, so the
        // result is true exactly when the archive can be read as one.
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
        if(info != null){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 元转分
     */
    public static String yuan2Fen(String money){
        String result="error";
        try {
            // Exact decimal arithmetic avoids binary rounding: "12.34" → 1234.00 → "1234".
            BigDecimal yuan2fen=new BigDecimal(money).multiply(new BigDecimal("100"));
            // setScale(0) without a rounding mode throws when a nonzero fraction remains, so
            // "1.235" (123.500) ends up as "error" rather than being rounded.
            result=yuan2fen.setScale(0).toString();
        }catch (Exception e){
            result="error";
        }


        return result;
    }

     //将分为单位的字符串转为带有两位小数的元金额
    public static String moneyFormat(String str){
        String result="error";
        try {

            DecimalFormat decimalFormat = new DecimalFormat("#0.00");
            double v =Double.parseDouble(str);
            // Divides cents by 100 and always shows two decimals: "1234" → "12.34", "5" → "0.05";
            // null or non-numeric input gives "error".
            result=decimalFormat.format(v/100);
        }catch (Exception e){
            e.printStackTrace();
            result="error";
        }


        return result;
    }

    /**
     * dip 转为 px
     * @return px
     */
    public static int dp2px(Context mContext,float dip) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10dp at density 2.75 → 27.5
        // + 0.5 = 28 → 28 px.
        float px = dip * mContext.getResources().getDisplayMetrics().density + 0.5f;
        return (int)px;
    }

    /**获取程序信息
     */
    public static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            // Looks up this app's own package; the result is null only if the lookup throws.
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    public static String getSystemVersion(){
        return  Build.VERSION.RELEASE;
    }

    /**
     * MD5 摘要
     * @param btInput  需要计算摘要的字节数组
     * @return 十六进制字符串
     */
    public static String encryptionMD5(byte[] btInput) {
        StringBuffer sb = new StringBuffer();
        try {
            // 获得MD5摘要对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节数组更新摘要信息
            mdInst.reset();
            mdInst.update(btInput);
            // 获得摘要
            byte[] md = mdInst.digest();
            // 把摘要转换成十六进制的字符串形式
            for (int i = 0; i < md.length; i++) {
                // toHexString drops leading zeros, so single-digit bytes get a "0" prefix to keep
                // two characters per byte, giving 32 lowercase hex characters; if MD5 is
                // unavailable the result is "".
                if(Integer.toHexString(0xFF & md[i]).length() == 1){
                    sb.append("0").append(Integer.toHexString(0xFF & md[i]));
                }else{
                    sb.append(Integer.toHexString(0xFF & md[i]));
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 获取deviceID
     */
    public static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String deviceId = null;
            try {
                // getDeviceId throws SecurityException without the phone-state permission; both
                // that case and a null id fall back to the Secure ANDROID_ID.
                deviceId = tm.getDeviceId();
            } catch (SecurityException e) {
                deviceId = null;
            }
            if (deviceId != null) {
                return deviceId;
            } else {
                return Settings.Secure
                        .getString(context.getApplicationContext()
                                        .getContentResolver(),
                                Settings.Secure.ANDROID_ID);
            }
        } else {
            // Without a telephony service the result is "" rather than the ANDROID_ID fallback.
            return "";
        }
    }

    public static int parseInt(String in) {
        int a = 0;
        try {
            // Invalid or null input returns 0, which cannot be told apart from a real "0".
            a = Integer.parseInt(in);
        } catch (Exception ex) {

        }
        return a;
    }

    public static String getCardNo(String cardNo) {
        // Requires at least 8 characters, else substring throws. The last 8 are read as hex and
        // rewritten in decimal: "AB0000001A" → "AB" + 26 → "AB26".
        String before = cardNo.substring(0, cardNo.length() - 8);
        String after = cardNo.substring(cardNo.length() - 8, cardNo.length());
        BigInteger b = new BigInteger(after, 16);
        return before + b.toString(10);
    }

    public static String get16CardNo(String cardNo) {
        String before = cardNo.substring(0, cardNo.length() - 8);
        String after = cardNo.substring(cardNo.length() - 8, cardNo.length());
        // Opposite conversion: the last 8 characters must be decimal digits, and the value is
        // written as lowercase hex left-padded to 8, e.g. "AB00000026" → 26 → "1a" → "AB0000001a".
        int num = Integer.parseInt(after);
        String hex = Integer.toHexString(num);
        while (hex.length() < 8) {
            hex = "0" + hex;
        }
        return before + hex;
    }

    public static boolean checkApdu(String data, String checkDataPrex) {
        boolean check = false;

        try {
            if (data != null) {
                // True when data ends with the expected suffix; a null suffix throws inside
                // endsWith and is caught, giving false.
                if (data.length() > 0 && data.endsWith(checkDataPrex)) {
                    check = true;
                }
            }
        } catch (Exception ex) {

        }
        return check;

    }

    /**
     * 取长度为num string 左填充
     * @param strClass 填充字符
     * @param num 目标长度
     * @param str 原字符串
     * @return String
     */
    public static String flushLeft(char strClass, long num, String str ) {
        long strlen = str.length();
        String strB = "";
        // Strings already num characters long or longer come back unchanged; e.g. ('0', 5, "12") →
        // "00012".
        if( strlen <= num ) {
            for (int i = 0; i < num - str.length(); i++) {
                strB = strB + strClass;
            }
        }
        return strB + str;
    }

    /**
     * 判断支付宝客户端是否已安装
     *
     * @param context 上下文
     * @return true 为已经安装
     */
    public static boolean isAliPayInstalled(Context context) {
        // Checks whether any activity can handle this custom-scheme URI rather than looking for a
        // specific package name; null from resolveActivity means there is no handler.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = it.resolveActivity(context.getPackageManager());
        return componentName != null;
    }
}
