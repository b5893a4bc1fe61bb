/*
 * Triple-DES encryption in CBC mode with PKCS5 padding, using a fixed IV and producing Base64
 * text. decode reverses encode and only succeeds with the same key string. The key bytes come from
 * the platform default charset, and DESedeKeySpec needs at least 24 of them.
 */
package com.aldatra.weex.uitil;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DES3Util {
    // 向量
    private final static String iv = "01234567";
    // 加解密统一使用的编码方式
    private final static String encoding = "utf-8";

    /**
     * 3DES加密
     *
     * @param plain    明文
     * @param keyBytes 密钥
     */
    public static String encode(String plain, String keyBytes)
            throws Exception {
        // Only the first 24 key bytes are used, and a shorter key throws InvalidKeyException.
        DESedeKeySpec keySpec = new DESedeKeySpec(keyBytes.getBytes());
        SecretKeyFactory keyfactory = SecretKeyFactory
                .getInstance("desede");
        SecretKey deskey = keyfactory.generateSecret(keySpec);

        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, deskey, ivParameterSpec);
        // PKCS5 pads to a multiple of 8 bytes, so a 5-byte plaintext gives 8 bytes of ciphertext
        // and an 8-byte plaintext gives 16.
        byte[] encryptData = cipher.doFinal(plain.getBytes(encoding));
        return Base64Util.encode(encryptData);
    }

    /**
     * 3DES解密
     *
     * @param encryptText 加密文本
     * @param keyBytes    密钥
     */
    public static String decode(String encryptText, String keyBytes)
            throws Exception {
        DESedeKeySpec keySpec = new DESedeKeySpec(keyBytes.getBytes());
        SecretKeyFactory keyfactory = SecretKeyFactory
                .getInstance("desede");
        SecretKey deskey = keyfactory.generateSecret(keySpec);
        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
        cipher.init(Cipher.DECRYPT_MODE, deskey,ivParameterSpec);
        // A wrong key or altered text usually fails here with a padding exception, which is thrown
        // to the caller.
        byte[] decryptData = cipher.doFinal(Base64Util.decode(encryptText));
        return new String(decryptData, encoding);
    }

}
