/*
 * Signs value's UTF-8 bytes with an RSA private key loaded from mod and exp with base 16, using
 * SignatureUtil's default algorithm, and returns ByteUtils.bytesToHexString of the signature.
 */
package io.dcloud.uniplugin.utils;

import java.security.interfaces.RSAPrivateKey;

public class SignUtil {
    public static String signParam(String value, String mod, String exp) throws Exception {
        RSAPrivateKey key = RsaUtil.loadPrivateKey(mod, exp, 16);
        byte[] sign = SignatureUtil.signature(value.getBytes("utf-8"), key, "");
        return ByteUtils.bytesToHexString(sign);
    }
}
