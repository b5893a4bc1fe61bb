package com.welrator.bsitblesdk.utils;

import java.util.Locale;

/**
 * Hex helpers for the reader frames.
 */
public class ByteUtil {

    /**
     * Left-pads with '0' to the given length; a longer value is returned as it is.
     */
    public static String appendLengthForMessage(String value, int length) {
        StringBuilder sb = new StringBuilder();
        // Pads only when shorter: "3E8" to length 8 gives "000003E8".
        for (int i = value.length(); i < length; i++) {
            sb.append('0');
        }
        return sb.append(value).toString();
    }

    /**
     * Normalises a hex string for sending: blanks removed, upper case. Throws on a character that
     * is not a hex digit or on an odd length.
     */
    public static String hexStr(String hex) {
        String s = hex.replaceAll("\\s", "").toUpperCase(Locale.ROOT);
        if (s.length() % 2 != 0 || !s.matches("[0-9A-F]*")) {
            throw new IllegalArgumentException("not a hex string: " + hex);
        }
        return s;
    }

    /**
     * Hex digits to their value, e.g. "000003E8" gives 1000.
     */
    public static long pasLong(String hex) {
        // Throws NumberFormatException on empty or non-hex input and on values past
        // Long.MAX_VALUE, e.g. 16 digits starting at "8".
        return Long.parseLong(hex, 16);
    }

    public static String byte2HexStr(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Two upper-case digits per byte: {0x0A, -1} gives "0AFF".
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
