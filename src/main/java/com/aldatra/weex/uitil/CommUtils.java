/*
 * Card-number helpers. parseString reverses the order of two-character groups and joins them with
 * colons. isNumeric accepts only 12-character strings that parse as base-16.
 */
package com.aldatra.weex.uitil;

import android.text.TextUtils;

public class CommUtils {
    /**
     * 对卡号进行格式化显示
     */
    public static String parseString(String cardNumber) {
        if (TextUtils.isEmpty(cardNumber)) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        // Walks the pairs from the end: "A1B2C3" becomes "C3:B2:A1". With an odd length, the final
        // character is dropped.
        for (int i = cardNumber.length() / 2; i > 0; i--) {
            stringBuilder.append(cardNumber.substring(i * 2 - 2, i * 2));
            if (i > 1) {
                stringBuilder.append(":");
            }
        }
        return stringBuilder.toString();
    }
    /**
     * 是否是卡号
     */
    public static boolean isNumeric(String str) {
        // Hex letters pass as well, so "0000ABCDEF12" returns true.
        if (str.length() != 12)
            return false;
        try {
            Long.parseLong(str, 16);
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
