package com.aldatra.weex.yktApp.Utils;

/**
 * 配置常量
 */
public class Config {
    /** 实体卡APDU：复位（选择应用）、读0015文件、选择3F01目录、读余额、PIN校验 */
    public static final String restApdu = "00A4040009A00000000386980701";
    public static final String read05Apdu = "00B0950000";
    public static final String read3F01Apdu = "00A40000023F01";
    public static final String readBalanceApdu = "805C000204";
    public static final String checkPin = "00200000021234";
}
