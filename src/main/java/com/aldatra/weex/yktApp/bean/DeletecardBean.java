/*
 * Public-field holder for one refund application; every value, including the amounts, is kept as a
 * String.
 */
package com.aldatra.weex.yktApp.bean;

/**
 * 退款申请记录
 */
public class DeletecardBean {
    public String mobileno;
    public String refundstatus;
    public String refundamt;
    public String applyamt;
    public String refundtype;
    public String refundaccno;
    public String refundbank;
    public String refundidno;
    public String refundapplytime;
}
