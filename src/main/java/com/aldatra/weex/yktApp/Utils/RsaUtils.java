/*
 * Signs text with RSA private keys given as Base64 PKCS#8 strings, and returns the signature in
 * Base64. sign uses SHA256withRSA and sign2 uses SHA1withRSA. Both decode the key, sign the UTF-8
 * bytes of content and encode the result with java.util.Base64, which needs API 26, as the
 * TargetApi annotation marks. Each call parses the key again. Any failure in decoding, key parsing
 * or signing is thrown to the caller.
 */
package com.aldatra.weex.yktApp.Utils;

import android.annotation.TargetApi;
import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

/**
 * RSA 签名（删卡请求）：sign 为华为、vivo 钱包的 SHA256withRSA，sign2 为 OPPO 钱包的 SHA1withRSA，结果 Base64
 */
@TargetApi(Build.VERSION_CODES.O)
public class RsaUtils {
    /** 商户私钥（PKCS8，Base64） */
    public static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgGFEvEDTDN0Xs2ovm4zwYlw/aBufYYMDDdgSVqh6rVDAa/0LSjk23SKIb5v3kOXOrxLgwdcTIlCTSCKrlPvFZ2eZd8qS2GYAsdyaMvn5jzPoKdLibImOSUntKix8Q28I9HE4mlnsulhEwXn9/B40UZV9lmDwbkmN+PSP4xxZJJs5Vk1IW5WCnGTUTEJwZBZWzSFBqei67ZobHLKOjVoYwSSDCFkOn5bR9gD799S2wbpS1BDeNf4mFo2M7rvWs4Ey3MhUaUcc5WVEaL/lWqQFIWV875oKwUOHpxnFewA38m+FYkKl5Yl0XR+deS5bZiO0PlriVjhT5sAUyccdkb3/ufxF+sgEufA60wOSvXNBGCNVQeJRL32G8/wZA8XYLrS4rp6RiN8GeVKQXq/xEKqFRMOdFyLSY4IWL4C9BoLPwPhhFUvdfjDsHxMOfuobqGvLlFNUAXFFn0nYX/jpD1ciZZCRiMcsj3Uechmy4DgR2die6DopM7yQgo8dMgivDyr+PYYBONv3YhrpBd9geERJdanHYw8ZbSOki7dqBWdKi4SKKogJRKARfplaPXcVeX48q98PB1BCxQ3NOoppCcKww7d46HBcbh+CY67zRNZzj+zqI+0YPquZRRHUzwKA/2IkrE6ygBO/FwzHOUtc5SPDq4rRm7X7hyuknNWk6c+4Hzv61ABqVSlruL7kpr3I3L1ihLrDJADHf/k2bBIEYe9t1YiLHYYpKlJAPug+WLsoVhQJA5AfVMPsiUk2IkyUeT66cvTfSPu8VGAjjkm2NsTLAMVY52G25Vl9wOI/r==";
    /**
     * Another Base64 PKCS#8 key string; nothing in this class binds it to sign2, so the caller
     * passes whichever key it needs.
     */
    public static final String OPPO_PRIVATE_KEY = "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgOBToEFBPedkhD/CPkhIUVAXehZe7Qdpp+Qp7KaacACHngDx4sQKOpQDTHjrxRbQNxND1JE5KOcLklEmZZFIwjKyrU0WuXp6siZZLGQI3U01q03/ii+4EflwbliZJA44jZN2q/QSa8ugExp1NXmVwOUBct/t28Jda9ew0dbWfm3GImXtrmhRgVXFKCZeNMssaCW3tZAWlwoJEa+x5xEfBfCXc6jsvoxF2sjUn2vyBqkPqLOTs7LDAXRjgZRq0lMEhXKSZ/7d6F/+jxKmIU/+CqJwHSOsVt45CcuMqvWSLpv5JOoeS+pEsqd3NZomJOG0nDMUIPVbYGAv6no0ZdLVE/KD+jm48cxrcpdDYX2UQHQOTsfn+LIBkxgGEp/ZNWS8aOsg03zTB03EGo3GA+pS91N/5s4D8krDCViExapOi1tNf29CjlCNFpNiGYaGQ+ynbfQSIEI1INbePWXLPcbKOrRcPAZDYssNENjSUSR5ECGwG7pDhPQQSL5p2FXYecNZqS2w0KlsLQT0gTrGFCaLuj91gGMNvS3JSFRBqpwvN5nvyhTCffDQrFyJvdEskJqmTItrtbLD7fVcPBD+5rg0fOdRFds3cvlA/jZsbFQa1uT8KqNH6AIBaU6Z1OHYWP8N5W95CovJfEQ1OYVZHJZEB+0XV64cxBQPpNWhO6lJBRUwK179KnNvHpcq4Hr89SOYOu9v94S9YITMpZPdkJqV+xrW/91St8JkE24mux9dQpUxUjbR5+yJH2Nz4VtyYX3+ukCbubA8M8ryG4JD9rLDEcY1+wWhuCDTipd";

    /**
     * Produces a PKCS#1 v1.5 signature over a SHA-256 digest. This padding has no randomness, so
     * the same key and content always give the same output.
     */
    public static String sign(String privateKey, String content) throws Exception {
        return sign("SHA256withRSA", privateKey, content);
    }

    /**
     * Same steps with SHA-1 as the digest. The output length depends only on key size, e.g. a
     * 1024-bit key gives 128 bytes, which is 172 Base64 characters.
     */
    public static String sign2(String privateKey, String content) throws Exception {
        return sign("SHA1withRSA", privateKey, content);
    }

    private static String sign(String algorithm, String privateKey, String content) throws Exception {
        // getDecoder is the basic decoder, so the key string must have no line breaks or PEM
        // header lines; otherwise decode throws IllegalArgumentException.
        PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey)));
        Signature signature = Signature.getInstance(algorithm);
        signature.initSign(key);
        // Content is always signed as UTF-8 bytes, so the verifier must hash the same encoding.
        signature.update(content.getBytes(StandardCharsets.UTF_8));
        // Standard Base64 alphabet with padding and no line breaks.
        return Base64.getEncoder().encodeToString(signature.sign());
    }
}
