package com.aldatra.weex.yktApp.bean;

/**
 * 钱包卡交易记录：金额、类型（10 充值，11 消费）、时间 yyyyMMddHHmmss
 */
public class OrderBean {
    public String transAmount;
    /**
     * Numeric, unlike the other fields: 10 is a recharge, 11 a spend.
     */
    public int transType;
    public String transDate;
}
