/*
 * Constants used across the app: identifiers and keys for the merchant, the wallet services and
 * the card issuers, a guide page address, and the APDU command strings for the physical card.
 */
package com.aldatra.weex.yktApp.Utils;

/**
 * 配置：商户、钱包与发卡机构的标识和密钥；实体卡 APDU
 */
public class Config {
    // 手机钱包交通卡
    public static final String merchantCode = "YOUR_MERCHANT_CODE";
    /**
     * All fields are public static final strings, so they are compile-time constants copied into
     * their callers; changing one requires rebuilding those callers.
     */
    public static final String Md5Key = "YOUR_MD5_KEY";
    public static final String walletId = "YOUR_WALLET_ID";
    public static final String walletId_xiaomi = "YOUR_XIAOMI_WALLET_ID";
    public static final String issueid = "YOUR_HUAWEI_ISSUER_ID";
    public static final String SPid = "YOUR_HUAWEI_SP_ID";
    public static final String oppoIssueid = "YOUR_OPPO_ISSUER_ID";
    public static final String oppoSpid = "YOUR_OPPO_SP_ID";
    public static final String xiaomi_cardType = "YOUR_XIAOMI_CARD_TYPE";
    public static final String xiaomi_spId = "YOUR_XIAOMI_SP_ID";
    public static final String WxApp_Id = "YOUR_WX_APP_ID";
    public static final String huaweiUrl = "http://app.card-service.example:52001/proxy/guide/huawei.html";

    /** vivo 钱包 */
    public static class vivo {
        /**
         * These two identifiers live in a nested class, so callers reach them as
         * Config.vivo.issuerID and Config.vivo.spID.
         */
        public static final String issuerID = "YOUR_VIVO_ISSUER_ID";
        public static final String spID = "YOUR_VIVO_SP_ID";
    }

    /** 实体卡APDU：复位（选择应用）、读0015文件、选择3F01目录、读余额、PIN校验 */
    public static final String restApdu = "00A4040009A00000000386980701";
    /**
     * The APDUs are hex text with two digits per byte, so an edited command must keep an even
     * number of digits.
     */
    public static final String read05Apdu = "00B0950000";
    public static final String read3F01Apdu = "00A40000023F01";
    public static final String readBalanceApdu = "805C000204";
    public static final String checkPin = "00200000021234";
}
