/*
 * Converts between byte arrays and hex text, with two encoders and two decoders that accept
 * different input.
 */
package com.mellebex.cmisdk.util;

public class DataConvertUtil {
    /**
     * Bytes2HexString
     */
    public static String bytesToHexString(byte[] b) {
        // Returns lowercase hex, or null for null or empty input. Masking with 0xFF keeps each
        // value in 0..255, and single digits are padded with a leading zero, so byte 10 gives "a",
        // written as "0a".
        StringBuilder ret = new StringBuilder("");

        if (b == null || b.length <= 0) {
            return null;
        }

        String hex;
        for (int i = 0; i < b.length; i++) {
            hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() < 2) {
                ret.append(0);
            }
            ret.append(hex);
        }

        return ret.toString();
    }

    /**
     * 将hex字符串转换成字节数组
     */
    public static byte[] hexStringToBytes(String hex) {

        if (hex == null || hex.equals("")) {
            return null;
        }

        // Uppercasing lets lowercase digits match the charToByte table. An odd-length string drops
        // its last character because len rounds down, so "abc" gives the single byte 0xAB.
        hex = hex.toUpperCase();
        int len = (hex.length() / 2);
        char[] hexChars = hex.toCharArray();
        byte[] b = new byte[len];

        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            b[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }

        return b;
    }

    /**
     * There is no null check. Each character pair is parsed with Integer.decode("0x" + pair), so
     * "7f" gives 127 and "ff" gives 255, which is stored as (byte) -1.
     */
    public static byte[] hexStr2Bytes(String src) {
        int m = 0, n = 0;
        int l = src.length() / 2;
        byte[] ret = new byte[l];

        for (int i = 0; i < l; i++) {
            m = i * 2; //读取单元的始起位置。
            n = m + 1;
            ret[i] = (byte) (Integer.decode("0x" + src.substring(m, m + 1) + src.substring(n, n + 1)) & 0xFF);
        }
        return ret;
    }

    /**
     * 获取字符0-9和A-F所对应16进制数据
     */
    private final static char[] mChars = "0123456789ABCDEF".toCharArray();

    /**
     * byte转换成十六进制字符串
     */
    public static String byte2HexStr(byte temp[], int length) {
        // Writes uppercase hex for the first length bytes; the high nibble comes from the masked
        // value shifted right by 4 and the low nibble from masking with 0xF.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(mChars[(temp[i] & 0xFF) >> 4]);
            sb.append(mChars[temp[i] & 0xF]);
        }
        return sb.toString();
    }

    /**
     * 字符转字节
     */
    private static byte charToByte(char c) {
        // indexOf gives -1 for any character outside the table.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }
}
