/*
 * Builds an RSA private key from a modulus and a private exponent written in the given radix. Text
 * that is invalid in that radix throws NumberFormatException.
 */
package com.aldatra.weex.uitil;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.RSAPrivateKeySpec;

/**
 * RSA 密钥工具：由模数和指数载入私钥
 */
public class RsaUtil {
    public static RSAPrivateKey loadPrivateKey(String modulus, String exponent, int radix) throws Exception {
        RSAPrivateKeySpec spec = new RSAPrivateKeySpec(new BigInteger(modulus, radix), new BigInteger(exponent, radix));
        return (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(spec);
    }
}
