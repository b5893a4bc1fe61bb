/*
 * Builds MD5 signatures for request parameters. genPackageSign sorts the map by key, skips empty
 * values and the sign entry, appends key=secret, and hashes the text to uppercase hex. The public
 * md5 gives the lowercase digest of a UTF-8 string.
 */
package com.aldatra.weex.yktApp.Utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * MD5 签名：参数按键名排序拼成 k=v&...&key=密钥，取大写 MD5
 */
public class MD5SignUtil {
    /**
     * Example: params {b=2, a=1, c="", sign=x} with key K give the string a=1&b=2&key=K. Its MD5
     * is then returned in uppercase.
     */
    public static String genPackageSign(Map<String, String> params, String key, String charset) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts keys by natural String order, which is case-sensitive, so "Z" sorts before
        // "a".
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            // Because the sign entry is left out, signing a map that already carries sign gives
            // the same result as signing it without.
            if (entry.getValue() == null || entry.getValue().isEmpty() || "sign".equals(entry.getKey())) {
                continue;
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        sb.append("key=").append(key);
        return md5(sb.toString(), charset).toUpperCase();
    }

    public static String md5(String content) {
        return md5(content, "UTF-8");
    }

    private static String md5(String content, String charset) {
        try {
            // Charset.forName throws for an unknown charset name; the catch then returns an empty
            // string.
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(Charset.forName(charset)));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255, and %02x pads it to two digits, e.g.
                // -1 becomes ff and 10 becomes 0a.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
