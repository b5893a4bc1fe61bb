/*
 * Builds a signature from a JSON object. It drops "sign", orders the entries by key, and joins
 * each key with "=" and its value's characters in sorted order. It then appends the salt, logs the
 * text without the salt, and returns the lowercase hex MD5 of the whole string.
 */
package com.mellebex.cmisdk.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class MD5Utils {
    private static String SALT = "YOUR_MD5_SALT";

    public static String computeSign1(JSONObject object) {
        // This removes "sign" from the caller's own object, not from a copy.
        object.remove("sign");
        StringBuffer sb = new StringBuffer();
        Iterator it = object.keys();
        // The TreeMap orders keys in natural String order, so the result does not depend on the
        // object's key order. For example, {"b":"21","a":"x y"} gives "a=xyb=12" followed by the
        // salt.
        SortedMap<String, String> sortedMap = new TreeMap<>();
        while (it.hasNext()) {
            String keys = it.next().toString();
            // optString turns non-string values, including nested objects, into their text form.
            String values = object.optString(keys);
            sortedMap.put(keys, values);
        }
        Set<String> eles = sortedMap.keySet();
        for (String key : eles) {
            sb.append(key);
            sb.append("=");
            sb.append(sortStr(String.valueOf(sortedMap.get(key))));
        }
        sb.append(SALT);
        // the salt is kept out of the log
        LogUtils.INSTANCE.d("MD5Utils====>>sign:" + sb.substring(0, sb.length() - SALT.length()));
        return getMD5(sb.toString());
    }

    public static String getMD5(String val) {
        String md5 = "";
        try {
            MessageDigest md = MessageDigest.getInstance("md5");
            // getBytes uses the platform default charset, so non-ASCII values can hash differently
            // on different platforms.
            md.update(val.getBytes());
            byte[] m = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte d : m) {
                // Masking and zero-padding give two digits per byte, so the hash is always 32
                // characters.
                int i = d & 0xff;
                String hex = Integer.toHexString(i);
                if (hex.length() == 1) {
                    sb.append("0");
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // An empty string is returned only when no MD5 implementation is available.
        return md5;
    }

    //字符串排序
    private static String sortStr(String s) {
        // Sorts by UTF-16 character value. Whitespace and control characters sort to the front, so
        // trim removes every one of them; for example, "x y" becomes "xy".
        int len = s.length();
        char cs[] = new char[len];
        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            cs[i] = s.charAt(i);
        }
        Arrays.sort(cs);
        for (int i = 0; i < len; i++) {
            strBuilder.append(cs[i]);
        }
        return strBuilder.toString().trim();
    }
}
