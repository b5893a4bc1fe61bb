/*
 * Holds one card return; the refund type is an int and the amount a long in fen.
 */
package com.aldatra.weex.yktApp.bean;

/**
 * 退卡订单：卡号、退卡类型（0 好卡退卡，1 维修退卡）、退款金额（分）、申请时间 yyyyMMddHHmmss
 */
public class KwDeleteCardBean {
    public String cardNo;
    public int refundType;
    public long refundMoney;
    public String applyTime;
}
