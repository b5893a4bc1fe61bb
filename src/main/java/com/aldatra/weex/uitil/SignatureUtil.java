/*
 * Signs and verifies byte arrays with RSA keys through java.security.Signature, using SHA1WithRSA
 * when no algorithm name is given. The key-based methods build a new Signature object on each
 * call, so no state is shared between calls. The key-store overload loads a private key through
 * RsaUtil and then hands it to the key-based signer.
 */
package com.aldatra.weex.uitil;

import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

public abstract class SignatureUtil {

    private static final String SIGNATURE_ALGORITHM = "SHA1WithRSA";

    /**
     *
     * @param data
     *            待签名的字节数组
     * @param privateKey
     *            私钥
     * @param algorithm
     *            算法名称
     * @return 签名后的字节数组
     * @throws Exception
     */
    public static byte[] signature(byte[] data, RSAPrivateKey privateKey,
                                   String algorithm) throws Exception {
        // A null or empty name falls back to SHA1WithRSA; any other name goes to
        // Signature.getInstance, which throws if no provider supports it.
        if (algorithm == null || algorithm.equals("")) {
            algorithm = SIGNATURE_ALGORITHM;
        }
        Signature signature = Signature.getInstance(algorithm);
        // initSign has to come before update and sign, or Signature rejects those calls.
        signature.initSign(privateKey);
        signature.update(data);
        return signature.sign();
    }

    /**
     *
     * @param data
     *            待验签的字节数组
     * @param sign
     *            签名后的字节数组
     * @param publicKey
     *            公钥
     * @param algorithm
     *            算法名称
     * @return 验签结果
     * @throws Exception
     */
    public static boolean signVerified(byte[] data, byte[] sign,
                                       RSAPublicKey publicKey, String algorithm) throws Exception {
        if (algorithm == null || algorithm.equals("")) {
            algorithm = SIGNATURE_ALGORITHM;
        }
        Signature signature = Signature.getInstance(algorithm);
        signature.initVerify(publicKey);
        signature.update(data);
        // A signature that does not match the data gives false; malformed signature bytes can make
        // verify throw instead.
        return signature.verify(sign);
    }

    /**
     * Unlike the key-based overload, this one catches every exception, prints its stack trace and
     * returns null, so callers must check the result for null.
     */
    public static byte[] signature(byte[] data, String keyStorePath,
                                   String alias, int number, String algorithm) {
        if (algorithm != null) {
            algorithm.equals("");
        }
        try {
            // 加载私钥
            RSAPrivateKey privateKey = RsaUtil.loadPrivateKey(keyStorePath, alias, number);
            // 对数据签名
            byte[] sign = signature(data, privateKey, algorithm);
            return sign;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
