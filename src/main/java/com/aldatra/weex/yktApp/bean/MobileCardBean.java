/*
 * Wallet card fields, all strings; transRecords needs its own JSON parse.
 */
package com.aldatra.weex.yktApp.bean;

/**
 * 手机钱包交通卡信息
 */
public class MobileCardBean {
    public String cardNo;
    public String balance;
    public String cardValidity;
    /** 交易记录（JSON 数组，见 OrderBean） */
    public String transRecords;
    public String isDefault;
}
