/*
 * Byte helpers for card data: hex, BCD and binary string conversion, an 8-byte block XOR, and
 * character padding. hexStringToBytes upper-cases its input first, so charToByte only ever meets
 * upper-case digits. numberStringToBCD and bytesToBinaryString build on the padding helpers.
 */
package com.aldatra.weex.uitil;

import java.math.BigInteger;
import java.util.Arrays;

public class ByteUtils {
    /**
     * 字节数组转十六进制字符串
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder("");
        if (bytes == null || bytes.length <= 0)
            return null;
        for (int i = 0; i < bytes.length; i++) {
            // Masking maps negative bytes to 0..255, so (byte)0xFF is printed as "ff" and not as a
            // sign-extended value.
            int v = bytes[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv);
        }
        return sb.toString().toUpperCase();
    }

    private static byte charToByte(char c) {
        // Returns the position in the upper-case table; any character outside it becomes (byte)-1.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * 十六进制字符表示的字节数组转成byte[]
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null || hex.equals("")) {
            return null;
        }
        hex = hex.toUpperCase();
        // An odd length drops the last character, so "ABC" yields the single byte 0xAB.
        int length = hex.length() / 2;
        char[] hexChars = hex.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // For "1f", upper-casing gives "1F", and 1<<4 | 15 is 0x1F.
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * 数字字符串转BCD码
     */
    public static byte[] numberStringToBCD(String numberString, int byteLength, char alignType) {

        if (alignType == 'L') {
            return hexStringToBytes(padStart(numberString, byteLength * 2, '0'));
        }
        return hexStringToBytes(padEnd(numberString, byteLength * 2, '0'));
    }

    /**
     * xor异或
     */
    public static byte[] xor(byte[] arr) {
        // Zero-pads to a multiple of 8 and XORs the 8-byte blocks together. A 10-byte input
        // becomes 16 bytes, so the result is bytes 0–7 XOR (bytes 8–9 followed by six zeros). An
        // empty array gives 8 zero bytes.
        int len = arr.length;
        int blocks = (len + 7) / 8;
        byte[] endArr = Arrays.copyOf(arr, blocks * 8);
        // init xor str
        byte[] xor = new byte[8];

        // xori
        for (int i = 0; i < endArr.length; i += 8) {
            for (int j = 0; j < 8; j++) {
                xor[j] ^= endArr[i + j];
            }
        }
        return xor;
    }

    /**
     * 前补字符
     * <p>
     * padStart('1', 2, '0') => '01'
     */
    public static String padStart(String origin, int length, char padChar) {
        origin = origin == null ? "" : origin;
        // The length is counted in bytes of the platform default charset, so multi-byte characters
        // count more than once. padEnd measures the same way.
        while (origin.getBytes().length < length) {
            origin = padChar + origin;
        }
        return origin;
    }

    /**
     * 后补字符
     * <p>
     * padEnd('a', 2, 'b') => 'ab'
     */
    public static String padEnd(String origin, int length, char padChar) {
        origin = origin == null ? "" : origin;
        while (origin.getBytes().length < length) {
            origin += padChar;
        }
        return origin;
    }

    /**
     * 二进制字符串
     */
    public static String bytesToBinaryString(byte[] bytes) {
        // Signum 1 reads the bytes as unsigned. toString(2) drops leading zeros, so padStart
        // restores the full width: {0x05} gives "101", which becomes "00000101".
        BigInteger bi = new BigInteger(1, bytes);
        return padStart(bi.toString(2), bytes.length * 8, '0');
    }

    /**
     * 格式化为16进制字符串，每16个字节进行换行
     */
    public static String bytesToFormatHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            String hex = Integer.toHexString(data[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            // Puts CRLF before every 16th byte and a space between the others, with no trailing
            // separator. Seventeen bytes give sixteen space-separated pairs, a line break, then
            // the last pair.
            if (i != 0 && i % 16 == 0) {
                sb.append("\r\n");
            } else if (i != 0) {
                sb.append(" ");
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }
    /**
     * The second line prints "[  14]", because padStart fills with spaces up to 4 characters.
     */
    public static void main(String[] args){
        System.out.println(bytesToHexString("1002    10270003629300000000000007526000000000000001000000008027110338888308172E40671103    102700036293201707131345038B3E1B16   112     9  14    2000   131701B84254C0E6B13DB590A3480A        ".getBytes()));
        System.out.println(String.format("[%s]", padStart("14", 4, ' ')));
    }
}
