/*
 * Wraps java.security.Signature for RSA signing and verification, and each method falls back to
 * SHA1WithRSA when the algorithm is null or empty. The overload that takes modulus and exponent
 * strings loads a private key through RsaUtil and then delegates to the overload that takes a key.
 */
package io.dcloud.uniplugin.utils;

import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

public abstract class SignatureUtil {

    /**
     * Default used whenever a caller passes a null or empty algorithm name.
     */
    private static final String SIGNATURE_ALGORITHM = "SHA1WithRSA";

    public static byte[] signature(byte[] content, RSAPrivateKey priKey, String algorithm) throws Exception {
        if (algorithm == null || algorithm.equals(""))
            algorithm = SIGNATURE_ALGORITHM;
        Signature signature = Signature.getInstance(algorithm);
        signature.initSign(priKey);
        signature.update(content);
        byte[] signed = signature.sign();
        return signed;
    }

    /**
     * Unlike the other overload, this one logs any failure, including key loading, and returns
     * null instead of throwing.
     */
    public static byte[] signature(byte[] content, String mod, String exp, int base, String algorithm) {
        if (algorithm == null || algorithm.equals("")) {
            algorithm = SIGNATURE_ALGORITHM;
        }
        byte[] signature = null;
        try {
            RSAPrivateKey priKey = RsaUtil.loadPrivateKey(mod, exp, base);
            // signs with the requested algorithm, or the default when none is given
            signature = SignatureUtil.signature(content, priKey, algorithm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signature;
    }
    /**
     * Returns false for a signature that does not match; an unknown algorithm or unusable key
     * throws instead.
     */
    public static boolean signVerified(byte[] content, byte[] sign, RSAPublicKey publicKeyRSA, String algorithm) throws Exception {
        if (algorithm == null || algorithm.equals("")) {
            algorithm = SIGNATURE_ALGORITHM;
        }
        Signature signature = Signature.getInstance(algorithm);
        signature.initVerify(publicKeyRSA);
        signature.update(content);
        return signature.verify(sign);
    }
}
