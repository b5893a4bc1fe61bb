/*
 * Encrypts UTF-8 text with AES in ECB mode with PKCS5 padding and returns URL-safe Base64 on one
 * line without '=' padding. The key's UTF-8 bytes are used directly, so they must be 16, 24 or 32
 * bytes long.
 */
package com.aldatra.weex.yktApp.Utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密（ECB/PKCS5Padding），结果为 URL 安全的 Base64
 */
public class AesUtil {
    public static String encryptAESUrlSafe(String content, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
