/*
 * Loads an RSA private key, signs the UTF-8 bytes of the input with the default SHA1WithRSA
 * algorithm, and returns the signature as hex.
 */
package com.aldatra.weex.uitil;

import java.security.interfaces.RSAPrivateKey;

public class SignUtil {
    public static String signParam(String data,String mKeyStorePath,String mKeyStorePassword) throws Exception{
        // 加载私钥
        RSAPrivateKey privateKey = RsaUtil.loadPrivateKey(mKeyStorePath, mKeyStorePassword, 16);
        // 对数据签名
        byte[] sign = SignatureUtil.signature(data.getBytes("utf-8"), privateKey, "");
        return ByteUtils.bytesToHexString(sign);
    }
}
